// Stand-in for the WebSocket client library (not served): hands on to Java-WebSocket, events on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import java.net.URI;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public void connect(String url, WebSocketHandler handler) throws WebSocketException {
        try {
            client = new WebSocketClient(new URI(url)) {
                public void onOpen(ServerHandshake handshake) {
                    mainHandler.post(handler::onOpen);
                }

                public void onMessage(String message) {
                    mainHandler.post(() -> handler.onTextMessage(message));
                }

                public void onClose(int code, String reason, boolean remote) {
                    mainHandler.post(() -> handler.onClose(code, reason));
                }

                // Errors are dropped in this stub, unlike Autobahn, which reports a lost
                // connection to the handler through onClose.
                public void onError(Exception e) {}
            };
        } catch (Exception e) {
            throw new WebSocketException(e);
        }
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String message) {
        if (isConnected()) {
            client.send(message);
        }
    }

    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }
}
