// Stand-in for the WebSocket client library's exception (not served).
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(Throwable cause) {
        super(cause);
    }
}
