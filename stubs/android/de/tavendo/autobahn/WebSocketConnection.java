// Stand-in for the autobahn WebSocket library's WebSocketConnection (de.tavendo.autobahn, not
// served by Maven Central). It hands on to the Java-WebSocket client
// (org.java_websocket.client.WebSocketClient) and, like autobahn, delivers the handler's events
// on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection {

    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;
    private static final int CLOSE_PROTOCOL_ERROR = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The current client. A client that was replaced delivers no more events.
     */
    private volatile Client client;
    private URI uri;
    private WebSocket.ConnectionHandler handler;
    private WebSocketOptions options;

    public WebSocketConnection() {
    }

    public boolean isConnected() {
        Client c = client;
        return c != null && c.isOpen();
    }

    /**
     * Starts connecting and returns at once; the handler hears onOpen, or onClose if it fails.
     */
    public synchronized void connect(String wsUri, WebSocket.ConnectionHandler wsHandler, WebSocketOptions wsOptions) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI u;
        try {
            u = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSocket URI " + wsUri + ": " + e.getMessage());
        }
        if (!"ws".equals(u.getScheme()) && !"wss".equals(u.getScheme())) {
            throw new WebSocketException("unsupported scheme in WebSocket URI " + wsUri);
        }
        uri = u;
        handler = wsHandler;
        options = wsOptions != null ? wsOptions : new WebSocketOptions();
        open();
    }

    /**
     * Connects again to the last URI unless a connection is open or under way.
     *
     * @return false when it was never connected or a connection is open or under way
     */
    public synchronized boolean reconnect() {
        Client c = client;
        if (uri == null || (c != null && !c.isClosed())) {
            return false;
        }
        open();
        return true;
    }

    /**
     * Closes the connection with the normal close code; the handler hears onClose.
     */
    public synchronized void disconnect() {
        Client c = client;
        if (c != null && !c.isClosed()) {
            c.closeRequested = true;
            c.close(CloseFrame.NORMAL);
        }
    }

    /**
     * @throws org.java_websocket.exceptions.WebsocketNotConnectedException when not connected
     */
    public void sendTextMessage(String payload) {
        Client c = client;
        if (c == null) {
            throw new IllegalStateException("not connected");
        }
        c.send(payload);
    }

    private void open() {
        Client old = client;
        client = new Client(uri, handler, options.getSocketConnectTimeout());
        if (old != null && !old.isClosed()) {
            old.closeRequested = true;
            old.close();
        }
        client.connect();
    }

    private final class Client extends WebSocketClient {

        private final WebSocket.ConnectionHandler events;
        private volatile boolean opened = false;
        private volatile boolean closeRequested = false;
        private volatile String error = null;

        Client(URI uri, WebSocket.ConnectionHandler events, int connectTimeout) {
            super(uri, new Draft_6455(), null, connectTimeout);
            this.events = events;
        }

        private void deliver(final Runnable event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (client == Client.this) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    events.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    events.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            deliver(new Runnable() {
                @Override
                public void run() {
                    events.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            final int closeCode;
            if (closeRequested || code == CloseFrame.NORMAL) {
                closeCode = CLOSE_NORMAL;
            } else if (!opened) {
                closeCode = CLOSE_CANNOT_CONNECT;
            } else if (code == CloseFrame.PROTOCOL_ERROR) {
                closeCode = CLOSE_PROTOCOL_ERROR;
            } else {
                closeCode = CLOSE_CONNECTION_LOST;
            }
            final String closeReason = (reason == null || reason.isEmpty()) && error != null ? error : reason;
            deliver(new Runnable() {
                @Override
                public void run() {
                    events.onClose(closeCode, closeReason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // Java-WebSocket calls onClose after an error that ends the connection.
            error = String.valueOf(ex.getMessage());
        }
    }
}
