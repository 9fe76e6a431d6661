// Stand-in for the WebSocket client library's event handler (not served).
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {}

    public void onTextMessage(String payload) {}

    public void onClose(int code, String reason) {}
}
