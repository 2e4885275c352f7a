// Stand-in for the autobahn WebSocket library's WebSocketOptions (de.tavendo.autobahn, not served
// by Maven Central): the options WebSocketConnection reads.
package de.tavendo.autobahn;

public class WebSocketOptions {

    private int socketConnectTimeout = 6000;

    public WebSocketOptions() {
    }

    /**
     * @param timeout TCP connect timeout in milliseconds
     */
    public void setSocketConnectTimeout(int timeout) {
        socketConnectTimeout = timeout;
    }

    int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }
}
