// Stand-in for the WebSocket client library (not served): hands on to Java-WebSocket, events on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import java.net.URI;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {
    private final Handler h = new Handler(Looper.getMainLooper());
    private WebSocketClient c;

    public void connect(String url, WebSocketHandler w) throws WebSocketException {
        try {
            c = new WebSocketClient(new URI(url)) {
                public void onOpen(ServerHandshake s) {
                    h.post(w::onOpen);
                }

                public void onMessage(String m) {
                    h.post(() -> w.onTextMessage(m));
                }

                public void onClose(int i, String r, boolean b) {
                    h.post(() -> w.onClose(i, r));
                }

                public void onError(Exception e) {}
            };
        } catch (Exception e) {
            throw new WebSocketException(e);
        }
        c.connect();
    }

    public boolean isConnected() {
        return c != null && c.isOpen();
    }

    public void sendTextMessage(String m) {
        if (isConnected()) c.send(m);
    }

    public void disconnect() {
        if (c != null) c.close();
    }
}
