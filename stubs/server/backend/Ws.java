// Backend stand-in (not the app's real server): the WebSocket side (Java-WebSocket's WebSocketServer).
// A client connects as ws://host:port/<any path>?s=<session>; every message both ways is
// {"type", "data"}. It serves the search deck, calls (ring time, then a timed chat, then the
// keep-or-drop decision), chat messages, read marks, typing, and the online/offline and
// profile_change events. All work runs under the store's lock.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each socket carries its user id as its attachment, and conns maps a user id to that user's open
 * sockets, so a user counts as online while that list is non-empty and send(long, ...) fans one
 * envelope out to every socket of the user. A call stays in the store's calls map only while it
 * rings; accepting it opens a contact in state "call", and phase() arms that contact's timer so
 * that timeOver moves it to "decision" and decisionOver then to "declined", unless both sides
 * asked to keep it first, which cancels the timer and makes it "approved". awaitStart blocks for
 * up to ten seconds until onStart counts down the latch.
 */
final class Ws extends WebSocketServer {

    private final Store st;
    private final Map<Long, List<WebSocket>> conns = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    Ws(int port, Store st) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.st = st;
        setReuseAddr(true);
        setConnectionLostTimeout(60);
    }

    boolean awaitStart() throws InterruptedException {
        return started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("ws: " + ex);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (st) {
            String d = handshake.getResourceDescriptor();
            int i = d.indexOf('?');
            Store.User u = st.bySession(Server.one(Server.query(i < 0 ? null : d.substring(i + 1)), "s"));
            try {
                if (u == null) {
                    conn.send(envelope("error", new JSONObject().put("code", "105-0021").put("error", "The session is unknown or expired")));
                    conn.close();
                    return;
                }
                conn.setAttachment(u.id);
                Server.log("ws open for user " + u.id);
                boolean first = !online(u.id);
                conns.computeIfAbsent(u.id, k -> new ArrayList<>()).add(conn);
                if (first) {
                    u.lastOnline = st.touch();
                    presence(u, "online");
                }
                sendDeck(u, true, conn, null);
                Store.Call call = st.callOf(u.id);
                if (call != null && call.callee == u.id)
                    send(conn, "call_in", callIn(call));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (st) {
            Long id = conn.getAttachment();
            List<WebSocket> list = id == null ? null : conns.get(id);
            if (list == null || !list.remove(conn) || online(id) || !st.users.containsKey(id))
                return;
            Store.User u = st.users.get(id);
            u.lastOnline = st.touch();
            try {
                presence(u, "offline");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (st) {
            Long id = conn.getAttachment();
            if (id == null)
                return;
            try {
                JSONObject o = new JSONObject(text);
                JSONObject data = o.optJSONObject("data");
                Server.log("ws " + o.getString("type") + " from user " + id + " " + (data == null ? "" : data));
                handle(st.users.get(id), o.getString("type"), data == null ? new JSONObject() : data);
            } catch (Rest.Failure f) {
                send(conn, "error", error(f.code, f.getMessage()));
            } catch (Exception e) {
                send(conn, "error", error("114-0003", String.valueOf(e)));
            }
        }
    }

    private void handle(Store.User u, String type, JSONObject d) throws Exception {
        switch (type) {
            case "call": {
                Store.User to = st.users.get(Rest.cursor(d.optString("id")));
                if (to == null || to == u)
                    throw Rest.fail("114-0003", "No such user " + d.optString("id"));
                Store.Call call = st.newCall(u.id, to.id);
                send(u.id, "call_out", new JSONObject().put("call_id", String.valueOf(call.id)).put("time", Server.ringSeconds));
                if (st.busy(u.id) || st.busy(to.id)) {
                    send(u.id, "call_cancelled", new JSONObject().put("call_id", String.valueOf(call.id)).put("reason", "BUSY"));
                    return;
                }
                st.calls.put(call.id, call);
                call.endsAt = System.currentTimeMillis() + Server.ringSeconds * 1000L;
                send(to.id, "call_in", callIn(call));
                call.timer = Server.later(Server.ringSeconds, () -> {
                    if (st.calls.get(call.id) == call) {
                        u.missedCalls.add(to.id);
                        endCall(call, "MISSED");
                    }
                });
                return;
            }
            case "call_cancel":
                cancelCall(u, d.optString("call_id"));
                return;
            case "call_accept": {
                Store.Call call = st.calls.get(Rest.cursor(d.optString("call_id")));
                if (call == null || call.callee != u.id)
                    throw Rest.fail("114-0003", "The call is over");
                call.timer.cancel(false);
                st.calls.remove(call.id);
                Store.Contact c = st.openContact(call.caller, call.callee, "call");
                st.addTip(c, 0, "CHAT_STARTED");
                phase(c, Server.chatSeconds, this::timeOver);
                for (long side : new long[]{call.caller, call.callee})
                    send(side, "call_accepted", st.userJson(st.users.get(c.peer(side)), st.users.get(side))
                            .put("contact_id", String.valueOf(c.id)).put("call_id", String.valueOf(call.id)).put("time", Server.chatSeconds));
                return;
            }
            case "contact_request": {
                Store.Contact c = contact(u, d);
                if ("approved".equals(c.state)) {
                    send(u.id, "contact_approved", idOf(c));
                } else if (!"call".equals(c.state) && !"decision".equals(c.state)) {
                    send(u.id, "contact_declined", idOf(c));
                } else {
                    c.requested.add(u.id);
                    send(u.id, "contact_requested", idOf(c));
                    if (c.requested.size() == 2) {
                        c.timer.cancel(false);
                        c.state = "approved";
                        st.addTip(c, 0, "CHAT_ACCEPTED");
                        send(c.a, "contact_approved", idOf(c));
                        send(c.b, "contact_approved", idOf(c));
                    }
                }
                return;
            }
            case "contact_cancel": {
                Store.Contact c = contact(u, d);
                if (d.has("complaint"))
                    st.reports.add(u.id + " reports " + c.peer(u.id) + ": " + d.optString("complaint"));
                if (c.live()) {
                    if (c.timer != null)
                        c.timer.cancel(false);
                    c.state = "declined";
                    st.addTip(c, u.id, "CHAT_MY_DECLINE");
                    st.addTip(c, c.peer(u.id), "CHAT_DECLINED");
                    send(c.peer(u.id), "contact_declined", idOf(c));
                    send(u.id, "contact_declined", idOf(c)); // the dropper's chat closes on the same answer
                }
                return;
            }
            case "drn_dislike": {
                Long id = Rest.cursor(d.optString("id"));
                Store.User other = st.users.get(id);
                u.skipped.add(id);
                if (other != null && u.liked.remove(other.id)) {
                    // Skipping a user in the deck takes back an earlier like of that user.
                    other.likers.remove(u.id);
                    other.likesDelta = Math.max(0, other.likesDelta - 1);
                    profileChange(other, "Dislike", new JSONObject().put("likes", other.likers.size()).put("likes_delta", other.likesDelta));
                }
                sendDeck(u, false, null, id);
                return;
            }
            case "message": {
                Store.Contact c = contact(u, d);
                String kind = d.optString("msg_type", "text").toLowerCase();
                if (!c.live())
                    throw Rest.fail("114-0003", "This chat is closed");
                if (!Arrays.asList("text", "photo", "logs", "sticker", "video", "location").contains(kind))
                    kind = "text";
                Store.Message m = st.addMessage(c, u.id, kind, d.optString("msg_body"), d.has("UID") ? d.optString("UID") : null);
                if ("one_message".equals(c.state) && u.id != c.initiator)
                    c.state = "approved"; // an answer turns the one-message chat into a normal one
                send(m.to, "message", st.messageJson(m));
                send(u.id, "message", st.messageJson(m));
                return;
            }
            case "mark_read": {
                Store.Contact c = contact(u, d);
                Long msgId = Rest.cursor(d.optString("msg_id"));
                long from = u.id;
                for (Store.Message m : c.messages)
                    if (msgId != null && m.id == msgId) {
                        from = m.from;
                        if (m.to == u.id)
                            m.read = true;
                    }
                JSONObject mark = new JSONObject().put("contact_id", String.valueOf(c.id)).put("msg_id", d.optString("msg_id"))
                        .put("user_id_from", String.valueOf(from));
                send(u.id, "mark_read", mark);
                if (from != u.id)
                    send(from, "mark_read", mark);
                return;
            }
            case "typing_start":
            case "typing_finish": {
                Store.Contact c = contact(u, d);
                send(c.peer(u.id), type, idOf(c));
                return;
            }
            default:
                throw Rest.fail("114-0003", "Unknown message type " + type);
        }
    }

    // ---------------------------------------------------------------- calls and timed chats

    void cancelCall(Store.User u, String callId) throws JSONException {
        Store.Call call = st.calls.get(Rest.cursor(callId));
        if (call != null && (call.caller == u.id || call.callee == u.id))
            endCall(call, call.caller == u.id ? "ABORT" : "CANCEL");
    }

    private void endCall(Store.Call call, String reason) {
        call.timer.cancel(false);
        st.calls.remove(call.id);
        try {
            JSONObject d = new JSONObject().put("call_id", String.valueOf(call.id)).put("reason", reason);
            send(call.caller, "call_cancelled", d);
            send(call.callee, "call_cancelled", d);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject callIn(Store.Call call) throws JSONException {
        long left = Math.max(0, (call.endsAt - System.currentTimeMillis()) / 1000);
        return new JSONObject().put("call_id", String.valueOf(call.id)).put("time", left)
                .put("user_data", st.userJson(st.users.get(call.caller), st.users.get(call.callee)));
    }

    private interface Phase {
        void end(Store.Contact c) throws JSONException;
    }

    private void phase(Store.Contact c, int seconds, Phase next) {
        c.endsAt = System.currentTimeMillis() + seconds * 1000L;
        c.timer = Server.later(seconds, () -> {
            try {
                next.end(c);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The chat time is up: both sides now decide whether to keep the contact. */
    private void timeOver(Store.Contact c) throws JSONException {
        if (!"call".equals(c.state))
            return;
        c.state = "decision";
        phase(c, Server.decisionSeconds, this::decisionOver);
        JSONObject d = idOf(c).put("time", Server.decisionSeconds);
        send(c.a, "time_over", d);
        send(c.b, "time_over", d);
    }

    /** Not both asked to keep the contact in time: it is declined. */
    private void decisionOver(Store.Contact c) throws JSONException {
        if (!"decision".equals(c.state))
            return;
        c.state = "declined";
        for (long side : new long[]{c.a, c.b}) {
            st.addTip(c, side, c.requested.contains(side) ? "CHAT_DECLINED" : "CHAT_MY_DECLINE");
            send(side, "contact_declined", idOf(c));
        }
    }

    // ---------------------------------------------------------------- deck and events

    /** A full deck (drn_users_list), or the users not offered yet (drn_users_list_update). */
    void sendDeck(Store.User u, boolean full, WebSocket only, Long removed) throws JSONException {
        if (full)
            u.offered.clear();
        List<Store.User> list = new ArrayList<>();
        for (Store.User c : st.deck(u, full ? 20 : Integer.MAX_VALUE))
            if (list.size() < (full ? 20 : 5) && u.offered.add(c.id))
                list.add(c);
        JSONObject d = new JSONObject().put("users", st.usersJson(list, u));
        if (removed != null)
            d.put("remove", new JSONArray().put(String.valueOf(removed)));
        if (only != null)
            send(only, "drn_users_list", d);
        else
            send(u.id, full ? "drn_users_list" : "drn_users_list_update", d);
    }

    /** event profile_change: my own profile changed (Like, Dislike, Photo); extra fields go beside it. */
    void profileChange(Store.User u, String reason, JSONObject extra) throws JSONException {
        JSONObject d = extra == null ? new JSONObject() : extra;
        send(u.id, "event", d.put("type", "profile_change").put("reason", reason).put("user", st.meJson(u)));
    }

    private void presence(Store.User u, String kind) throws JSONException {
        JSONObject d = new JSONObject().put("type", kind).put("id", String.valueOf(u.id)).put("last_online", String.valueOf(u.lastOnline));
        for (Store.Contact c : st.contacts.values())
            if (c.has(u.id) && c.live())
                send(c.peer(u.id), "event", d);
    }

    boolean online(long user) {
        List<WebSocket> l = conns.get(user);
        return l != null && !l.isEmpty();
    }

    private Store.Contact contact(Store.User u, JSONObject d) throws Rest.Failure {
        Store.Contact c = st.contacts.get(Rest.cursor(d.optString("contact_id")));
        if (c == null || !c.has(u.id))
            throw Rest.fail("114-0003", "No such contact " + d.optString("contact_id"));
        return c;
    }

    private static JSONObject idOf(Store.Contact c) throws JSONException {
        return new JSONObject().put("contact_id", String.valueOf(c.id));
    }

    private static JSONObject error(String code, String text) {
        try {
            return new JSONObject().put("code", code).put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String envelope(String type, JSONObject data) {
        try {
            return new JSONObject().put("type", type).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(long user, String type, JSONObject data) {
        List<WebSocket> l = conns.get(user);
        if (l != null)
            for (WebSocket c : l)
                send(c, type, data);
    }

    private static void send(WebSocket conn, String type, JSONObject data) {
        try {
            conn.send(envelope(type, data));
        } catch (RuntimeException e) {
            System.err.println("ws: not sent to a closing socket: " + e);
        }
    }
}
