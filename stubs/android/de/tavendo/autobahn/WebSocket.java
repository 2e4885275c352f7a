// Stand-in for the autobahn WebSocket library's WebSocket interface (de.tavendo.autobahn, not
// served by Maven Central): only the event handler interface the app implements.
package de.tavendo.autobahn;

public interface WebSocket {

    /**
     * Connection events. WebSocketConnection delivers them on the main thread.
     */
    interface ConnectionHandler {

        void onOpen();

        /**
         * @param code 1 closed normally, 2 could not connect, 3 connection lost, 4 protocol error
         */
        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
