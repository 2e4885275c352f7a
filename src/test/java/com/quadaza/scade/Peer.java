package com.quadaza.scade;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second user of the backend stand-in, as another phone would be: its own REST requests and its own
 * WebSocket, speaking the app's protocol. Tests use it as the other side of calls, chats and likes.
 */
public class Peer {

    private static final String REST = "http://127.0.0.1:8090";

    public final String session;
    public final String userId;
    public final BlockingQueue<JSONObject> income = new LinkedBlockingQueue<>();
    private WebSocketClient socket;

    private Peer(JSONObject me) throws Exception {
        session = me.getJSONObject("session").getString("id");
        userId = me.getString("user_id");
    }

    /** A new account with a whole profile (name, birthday, gender, one photo). */
    public static Peer create(String name, boolean female) throws Exception {
        return create("/user/android.php?uuid=" + UUID.randomUUID(), name, female);
    }

    /** The same, signed in through the given login path (e.g. a Facebook token that the app will present later). */
    public static Peer create(String loginPath, String name, boolean female) throws Exception {
        return new Peer(new JSONObject(request(loginPath, null))).complete(name, female);
    }

    /** The account signed in with that session elsewhere (e.g. by the app), as a peer of its own. */
    public static Peer withSession(String session) throws Exception {
        JSONObject me = new JSONObject(request("/user/update.php?s=" + session, null));
        return new Peer(me.put("session", new JSONObject().put("id", session)));
    }

    /** Completes this account's profile as the app's NotFoundData pages would. */
    public Peer complete(String name, boolean female) throws Exception {
        rest("/user/update.php?name=" + name + "&birthday=1%2F2%2F1995&gender=" + (female ? "female" : "male"));
        post("/photo/upload.php?raw=1", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return this;
    }

    /** The account a Facebook sign-in with that token reaches, with a whole profile and that photo. */
    public static Peer facebook(String token, String name, boolean female, byte[] photo) throws Exception {
        Peer peer = new Peer(new JSONObject(request("/user/facebook.php?access_token=" + token, null)));
        peer.rest("/user/update.php?name=" + name + "&birthday=1%2F2%2F1995&gender=" + (female ? "female" : "male"));
        peer.post("/photo/upload.php?raw=1", photo);
        return peer;
    }

    /** A GET with this peer's session; the answer's text. */
    public String rest(String pathAndQuery) throws Exception {
        return request(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "s=" + session, null);
    }

    public String post(String pathAndQuery, byte[] body) throws Exception {
        return request(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "s=" + session, body);
    }

    /** A request without a session (sign-in, restore); the answer's text. */
    static String request(String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(REST + pathAndQuery).openConnection();
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    /** Opens this peer's socket and waits until it is open. */
    public Peer connect() throws Exception {
        socket = new WebSocketClient(new URI("ws://127.0.0.1:8091/?s=" + session)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                try {
                    income.add(new JSONObject(message));
                } catch (Exception e) {
                    throw new IllegalStateException(message, e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        if (!socket.connectBlocking(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the peer's socket did not open");
        }
        return this;
    }

    public void send(String type, JSONObject data) throws Exception {
        socket.send(new JSONObject().put("type", type).put("data", data).toString());
    }

    /** The next message of that type (others are skipped), or null after the time. */
    public JSONObject await(String type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            JSONObject next = income.poll(left, TimeUnit.MILLISECONDS);
            if (next != null && type.equals(next.optString("type"))) {
                return next.getJSONObject("data");
            }
        }
        return null;
    }

    public void close() throws Exception {
        if (socket != null) {
            socket.closeBlocking();
        }
    }
}
