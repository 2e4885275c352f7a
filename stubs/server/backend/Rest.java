// Backend stand-in (not the app's real server): the REST endpoints the app's ApiRest* classes call
// (PHP-style paths, parameters in the query string, JSON answers). Each works on the in-memory
// records of Store; errors are {"code","error"} objects. Called under the store's lock.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Server.one;

final class Rest {

    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        final int status;

        Failure(String code, String text, int status) {
            super(text);
            this.code = code;
            this.status = status;
        }
    }

    static Failure fail(String code, String text) {
        return new Failure(code, text, 400);
    }

    static Object handle(Store st, String path, Map<String, List<String>> q, byte[] body) throws Exception {
        String session = one(q, "s");
        switch (path) {
            case "/user/facebook.php":
                return login(st, "facebook", one(q, "access_token"), q);
            case "/user/vk.php":
                return login(st, "vk", one(q, "access_token"), q);
            case "/user/instagram.php":
                return login(st, "instagram", one(q, "access_token"), q);
            case "/user/android.php":
                return login(st, "android", one(q, "uuid"), q);
            case "/user/auth.php": {
                Store.User u = st.bySession(session);
                if (u == null || !st.secrets.get(session).equals(one(q, "secret")))
                    throw expired();
                return auth(st, u, session, q);
            }
            case "/user/logout.php":
                st.sessions.remove(session);
                st.secrets.remove(session);
                return new JSONObject();
        }
        Store.User me = st.bySession(session);
        if (me == null)
            throw expired();
        switch (path) {
            case "/user/update.php":
                return update(st, me, q);
            case "/user/filter.php": {
                List<String> genders = q.get("gender[]");
                if (genders != null) {
                    Set<String> g = new LinkedHashSet<>(genders);
                    g.retainAll(Arrays.asList("Female", "Male"));
                    if (g.isEmpty())
                        throw fail("114-0003", "Choose at least one gender");
                    me.filterGender.clear();
                    me.filterGender.addAll(g);
                }
                me.filterDistance = number(one(q, "distance"), me.filterDistance);
                int from = (int) number(one(q, "age_from"), me.ageFrom), to = (int) number(one(q, "age_to"), me.ageTo);
                me.ageFrom = Math.min(from, to);
                me.ageTo = Math.max(from, to);
                Server.ws().sendDeck(me, true, null, null);
                return new JSONObject();
            }
            case "/user/set_location.php":
                location(me, q);
                return new JSONObject();
            case "/user/visibility.php":
                premium(me);
                me.hidden = "1".equals(one(q, "hidden"));
                return new JSONObject();
            case "/user/profile.php":
                return st.userJson(user(st, one(q, "user_id")), me);
            case "/user/report.php":
                st.reports.add(me.id + " reports " + one(q, "user_id") + ": " + one(q, "reason"));
                return new JSONObject();
            case "/rating/get_new.php":
                return st.usersJson(st.board(me, cursor(one(q, "ts")), null, Server.pageSize), me);
            case "/rating/get.php":
                return st.usersJson(st.board(me, null, cursor(one(q, "from")), Server.pageSize), me);
            case "/rating/like.php": {
                Store.User u = user(st, one(q, "user_id"));
                if (u == me)
                    throw fail("114-0003", "You cannot like yourself");
                if (me.liked.add(u.id)) {
                    u.likers.add(me.id);
                    u.likesDelta++;
                    Server.ws().profileChange(u, "Like", new JSONObject().put("likes", u.likers.size())
                            .put("likes_delta", u.likesDelta).put("like_user", st.userJson(me, u)));
                }
                return new JSONObject();
            }
            case "/rating/list.php":
                return st.usersJson(likers(st, me, 4), me);
            case "/rating/list_premium.php":
                premium(me);
                return st.usersJson(likers(st, me, Integer.MAX_VALUE), me);
            case "/rating/clear.php":
                me.likesDelta = 0;
                return new JSONObject();
            case "/contacts/list.php": {
                JSONArray a = new JSONArray();
                for (Store.Contact c : st.contactsOf(me))
                    a.put(st.contactJson(c, me, false));
                return a;
            }
            case "/contacts/one.php":
                return st.contactJson(contact(st, me, one(q, "contact_id")), me, false);
            case "/contacts/delete.php":
                contact(st, me, one(q, "contact_id")).deletedBy.add(me.id);
                return new JSONObject();
            case "/contacts/history.php": {
                Long before = cursor(one(q, "from"));
                JSONArray a = new JSONArray();
                for (Store.Message m : st.history(contact(st, me, one(q, "contact_id")), me.id))
                    if (before == null || m.id < before)
                        a.put(st.messageJson(m));
                return a;
            }
            case "/contacts/likes.php":
            case "/contacts/missed.php":
                return oneMessageChat(st, me, user(st, one(q, "user_id")), path.endsWith("missed.php"));
            case "/photo/upload.php": {
                if (body.length == 0)
                    throw fail("114-0003", "The file is empty");
                Store.Photo p = st.addPhoto(me, body);
                Server.ws().profileChange(me, "Photo", null);
                return st.photoJson(me, p);
            }
            case "/photo/set_default.php":
                me.defaultPhoto = photo(st, me, one(q, "photo_id")).id;
                return new JSONObject();
            case "/photo/delete.php": {
                Store.Photo p = photo(st, me, one(q, "photo_id"));
                me.photos.remove(p);
                st.files.remove(p.file);
                if (me.defaultPhoto == p.id)
                    me.defaultPhoto = me.photos.isEmpty() ? 0 : me.photos.get(0).id;
                return new JSONObject().put("default_photo_id", String.valueOf(me.defaultPhoto));
            }
            case "/chat/upload.php": {
                if (body.length == 0)
                    throw fail("114-0003", "The file is empty");
                String type = String.valueOf(one(q, "type"));
                String name = st.newFile(type.equals("photo") ? "jpg" : type.equals("logs") ? "txt" : "bin", body);
                return new JSONObject().put("url", Server.base() + "/files/" + name);
            }
            case "/search/again.php": {
                List<String> ids = q.get("uid[]");
                if (ids != null)
                    for (String id : ids)
                        me.skipped.remove(cursor(id));
                Server.ws().sendDeck(me, true, null, null);
                return new JSONObject();
            }
            case "/billing/google.php":
                // The store cannot be asked here, so no purchase can be verified.
                throw fail("114-0003", "The purchase could not be verified");
            case "/call/cancel.php":
                Server.ws().cancelCall(me, one(q, "call_id"));
                return new JSONObject();
            default:
                throw new Failure("404", "Unknown request " + path, 404);
        }
    }

    // ---------------------------------------------------------------- login

    private static JSONObject login(Store st, String provider, String token, Map<String, List<String>> q) throws JSONException, Failure {
        if (token == null)
            throw fail("114-0003", "No " + provider + " sign-in token");
        Store.User u = st.userFor(provider + ":" + token);
        u.lastOnline = st.touch();
        return auth(st, u, st.newSession(u), q);
    }

    private static JSONObject auth(Store st, Store.User u, String session, Map<String, List<String>> q) throws JSONException {
        location(u, q);
        int unread = 0;
        for (Store.Contact c : st.contactsOf(u))
            unread += st.unread(c, u.id);
        JSONObject call = new JSONObject().put("type", "no_call");
        for (Store.Contact c : st.contacts.values())
            if (c.has(u.id) && ("call".equals(c.state) || "decision".equals(c.state))) {
                long left = Math.max(0, (c.endsAt - System.currentTimeMillis()) / 1000);
                call = st.contactJson(c, u, true).put("type", "call".equals(c.state) ? "call_accepted" : "time_over")
                        .put("data", new JSONObject().put("time", left));
            }
        return st.meJson(u).put("session", new JSONObject().put("id", session)).put("restore", st.secrets.get(session))
                .put("filter", st.filterJson(u)).put("likes_list", st.usersJson(likers(st, u, 4), u))
                .put("sticker_version", Media.STICKER_VERSION).put("sticker_url", Server.base() + "/stickers/config.json")
                .put("unread_all", unread).put("call", call);
    }

    private static JSONObject update(Store st, Store.User me, Map<String, List<String>> q) throws JSONException, Failure {
        String name = one(q, "name"), birthday = one(q, "birthday"), gender = one(q, "gender");
        if (birthday != null) {
            LocalDate b = Store.parseBirthday(birthday);
            if (b == null || b.isAfter(LocalDate.now()))
                throw fail("114-0003", "Wrong birthday " + birthday);
            if (b.plusYears(18).isAfter(LocalDate.now()))
                throw fail("105-0016", "You must be 18 or older");
            me.birthday = birthday;
        }
        if (name != null)
            me.name = name.trim();
        if (gender != null)
            me.gender = gender.equalsIgnoreCase("female") ? "Female" : "Male";
        return st.meJson(me).put("filter", st.filterJson(me));
    }

    private static void location(Store.User u, Map<String, List<String>> q) {
        double lat = number(one(q, "latitude"), Double.NaN), lon = number(one(q, "longitude"), Double.NaN);
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            u.lat = lat;
            u.lon = lon;
        }
    }

    // ---------------------------------------------------------------- chats from likes / missed calls

    private static JSONObject oneMessageChat(Store st, Store.User me, Store.User to, boolean missed) throws JSONException, Failure {
        premium(me);
        if (to == me)
            throw fail("114-0003", "You cannot write to yourself");
        Store.Contact c = st.contactOf(me.id, to.id);
        if (c != null && c.live() && !c.deletedBy.contains(me.id))
            throw fail("114-0003", "You already have a chat with this user");
        if (missed && !me.missedCalls.remove(to.id))
            throw fail("114-0003", "No missed call to this user");
        c = st.openContact(me.id, to.id, "one_message");
        c.initiator = me.id;
        st.addTip(c, to.id, missed ? "CHAT_STARTED_AFTER_MISSED" : "CHAT_STARTED_FROM_LIKE");
        st.addTip(c, me.id, missed ? "CHAT_ONE_MESSAGE_FROM_MISSED" : "CHAT_ONE_MESSAGE_FROM_LIKE");
        return st.contactJson(c, me, true);
    }

    // ---------------------------------------------------------------- helpers

    private static Failure expired() {
        return new Failure("105-0021", "The session is unknown or expired", 401);
    }

    private static void premium(Store.User u) throws Failure {
        if (!u.premium)
            throw new Failure("126-0001", "This needs a premium subscription", 403);
    }

    private static List<Store.User> likers(Store st, Store.User u, int max) {
        List<Store.User> out = new ArrayList<>();
        for (Long id : u.likers)
            out.add(0, st.users.get(id));
        return out.size() > max ? out.subList(0, max) : out;
    }

    private static Store.User user(Store st, String id) throws Failure {
        Store.User u = st.users.get(cursor(id));
        if (u == null)
            throw fail("114-0003", "No such user " + id);
        return u;
    }

    private static Store.Contact contact(Store st, Store.User me, String id) throws Failure {
        Store.Contact c = st.contacts.get(cursor(id));
        if (c == null || !c.has(me.id))
            throw fail("114-0003", "No such contact " + id);
        return c;
    }

    private static Store.Photo photo(Store st, Store.User me, String id) throws Failure {
        Long pid = cursor(id);
        Store.Photo p = pid == null ? null : st.photo(me, pid);
        if (p == null)
            throw fail("107-0002", "No such photo " + id);
        return p;
    }

    /** A numeric parameter as a long, or null. */
    static Long cursor(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double number(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
