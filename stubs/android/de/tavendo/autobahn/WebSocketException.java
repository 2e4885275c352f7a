// Stand-in for the autobahn WebSocket library's WebSocketException (de.tavendo.autobahn, not
// served by Maven Central): thrown by WebSocketConnection.connect for a bad URI or a connection
// that is already open.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
