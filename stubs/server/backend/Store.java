// Backend stand-in (not the app's real server): the in-memory records (users, sessions, photos,
// likes, contacts, messages, calls, uploaded files) and their JSON views, in the shapes the app's
// parsers read (ApiObjectUser, ApiObjectPhoto, ApiObjectContact, ApiObjectMessage,
// WrapperInformationAboutMe, WrapperSearchFilters). Callers hold the Store's monitor.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

final class Store {

    static final class Photo {
        final long id;
        final String file;

        Photo(long id, String file) {
            this.id = id;
            this.file = file;
        }
    }

    static final class User {
        final long id;
        String type = "User";
        String name, gender, birthday; // gender "Female"/"Male", birthday "M/D/YYYY"
        final List<Photo> photos = new ArrayList<>();
        long defaultPhoto;
        boolean premium, hidden;
        long lastOnline;
        Double lat, lon;
        final LinkedHashSet<Long> likers = new LinkedHashSet<>(); // who liked me, oldest first
        final Set<Long> liked = new HashSet<>();                   // whom I liked
        int likesDelta;
        final Set<Long> skipped = new HashSet<>();  // swiped away in the deck
        final Set<Long> offered = new HashSet<>();  // sent in the current deck
        final Set<Long> missedCalls = new HashSet<>(); // users who missed my call
        final Set<String> filterGender = new LinkedHashSet<>(Arrays.asList("Female", "Male"));
        double filterDistance = 100;
        int ageFrom = 18, ageTo = 60;

        User(long id) {
            this.id = id;
        }

        int age() {
            LocalDate b = parseBirthday(birthday);
            return b == null ? -1 : Period.between(b, LocalDate.now()).getYears();
        }
    }

    static final class Message {
        long id, contact, from, to, time, viewer; // viewer: 0 = both sides, else the one user who sees it
        String uid, body, type;
        boolean read;
    }

    static final class Contact {
        final long id, a, b;
        String state = "call";   // call, decision, approved, one_message, declined
        long initiator;          // who opened a one_message chat
        final Set<Long> requested = new HashSet<>();
        final Set<Long> deletedBy = new HashSet<>();
        final List<Message> messages = new ArrayList<>();
        ScheduledFuture<?> timer;
        long endsAt;             // ms, end of the running call or decision phase

        Contact(long id, long a, long b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }

        long peer(long me) {
            return me == a ? b : a;
        }

        boolean has(long user) {
            return user == a || user == b;
        }

        boolean live() {
            return !"declined".equals(state);
        }
    }

    static final class Call {
        final long id, caller, callee;
        ScheduledFuture<?> timer;
        long endsAt;

        Call(long id, long caller, long callee) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
        }
    }

    final Map<Long, User> users = new HashMap<>();
    final Map<String, Long> identities = new HashMap<>();   // "provider:token" -> user
    final Map<String, Long> sessions = new HashMap<>();     // session -> user
    final Map<String, String> secrets = new HashMap<>();    // session -> restore secret
    final Map<Long, Contact> contacts = new HashMap<>();
    final Map<Long, Call> calls = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();      // name under /files/ -> bytes
    final List<String> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUser = 1000, lastSeen;
    // Not reset by a restart in the same process, so an app that outlives one server (tests) never meets an old id again.
    private static long nextPhoto = 1, nextContact = 1, nextMessage = 1, nextCall = 1, nextFile = 1;
    /** The support account (type System): every new user gets a chat with it, where the app sends its logs. */
    final User support = new User(nextUser);

    Store() {
        support.type = "System";
        support.name = "Support";
        support.lastOnline = touch();
        users.put(support.id, support);
    }

    // ---------------------------------------------------------------- records

    User userFor(String identity) {
        Long id = identities.get(identity);
        if (id != null)
            return users.get(id);
        User u = new User(++nextUser);
        u.lastOnline = touch();
        users.put(u.id, u);
        identities.put(identity, u.id);
        addMessage(openContact(support.id, u.id, "approved"), support.id, "text",
                "Hello! This is the support chat. Tap the clip to send us the app's logs.", null);
        return u;
    }

    String newSession(User u) {
        String s = token();
        sessions.put(s, u.id);
        secrets.put(s, token());
        return s;
    }

    User bySession(String s) {
        Long id = s == null ? null : sessions.get(s);
        return id == null ? null : users.get(id);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Unix seconds, unique and rising, so last_online can serve as the photo board's cursor. */
    long touch() {
        lastSeen = Math.max(System.currentTimeMillis() / 1000, lastSeen + 1);
        return lastSeen;
    }

    String newFile(String ext, byte[] data) {
        String name = (nextFile++) + "." + ext;
        files.put(name, data);
        return name;
    }

    Photo addPhoto(User u, byte[] data) {
        Photo p = new Photo(nextPhoto++, newFile("jpg", data));
        u.photos.add(p);
        if (u.photos.size() == 1)
            u.defaultPhoto = p.id;
        return p;
    }

    Photo photo(User u, long id) {
        for (Photo p : u.photos)
            if (p.id == id)
                return p;
        return null;
    }

    Contact contactOf(long x, long y) {
        if (x == y)
            return null;
        for (Contact c : contacts.values())
            if (c.has(x) && c.has(y))
                return c;
        return null;
    }

    /** The pair's contact, reused (state reset) when it exists. */
    Contact openContact(long x, long y, String state) {
        Contact c = contactOf(x, y);
        if (c == null) {
            c = new Contact(nextContact++, x, y);
            contacts.put(c.id, c);
        }
        c.state = state;
        c.requested.clear();
        c.deletedBy.clear();
        return c;
    }

    Message addMessage(Contact c, long from, String type, String body, String uid) {
        Message m = new Message();
        m.id = nextMessage++;
        m.contact = c.id;
        m.from = from;
        m.to = from == 0 ? 0 : c.peer(from);
        m.time = System.currentTimeMillis() / 1000;
        m.type = type;
        m.body = body;
        m.uid = uid;
        c.messages.add(m);
        c.deletedBy.clear();
        return m;
    }

    /** A tip for one side only (the two sides of a one-message chat see different tips). */
    Message addTip(Contact c, long viewer, String key) {
        Message m = addMessage(c, 0, "system", key, null);
        m.viewer = viewer;
        return m;
    }

    List<Message> history(Contact c, long viewer) {
        List<Message> out = new ArrayList<>();
        for (int i = c.messages.size() - 1; i >= 0; i--) {
            Message m = c.messages.get(i);
            if (m.viewer == 0 || m.viewer == viewer)
                out.add(m);
        }
        return out;
    }

    int unread(Contact c, long viewer) {
        int n = 0;
        for (Message m : c.messages)
            if (m.to == viewer && !m.read)
                n++;
        return n;
    }

    List<Contact> contactsOf(User u) {
        List<Contact> out = new ArrayList<>();
        for (Contact c : contacts.values())
            if (c.has(u.id) && !c.deletedBy.contains(u.id) && !c.messages.isEmpty())
                out.add(c);
        out.sort(Comparator.comparingLong((Contact c) -> c.messages.get(c.messages.size() - 1).id).reversed());
        return out;
    }

    Call newCall(long caller, long callee) {
        return new Call(nextCall++, caller, callee);
    }

    Call callOf(long user) {
        for (Call c : calls.values())
            if (c.caller == user || c.callee == user)
                return c;
        return null;
    }

    boolean busy(long user) {
        if (callOf(user) != null)
            return true;
        for (Contact c : contacts.values())
            if (c.has(user) && ("call".equals(c.state) || "decision".equals(c.state)))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- queries

    /** Search deck: other users with a whole profile that fit the filter, online first, then by last seen. */
    List<User> deck(User me, int max) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || !"User".equals(u.type) || u.hidden || me.skipped.contains(u.id))
                continue;
            if (missing(u).length() > 0)
                continue; // a profile still being completed is not offered
            Contact c = contactOf(me.id, u.id);
            if (c != null && c.live())
                continue;
            int age = u.age();
            double d = distance(me, u);
            if (u.gender != null && !me.filterGender.contains(u.gender))
                continue;
            if (age >= 0 && (age < me.ageFrom || age > me.ageTo))
                continue;
            if (d >= 0 && d > me.filterDistance)
                continue;
            out.add(u);
        }
        out.sort(Comparator.comparing((User u) -> !Server.ws().online(u.id)).thenComparing(u -> -u.lastOnline));
        return out.size() > max ? out.subList(0, max) : out;
    }

    /** Photo board: users with photos, newest last_online first, strictly after/before the cursor. */
    List<User> board(User me, Long newerThan, Long olderThan, int page) {
        List<User> out = new ArrayList<>();
        for (User u : users.values())
            if (u != me && "User".equals(u.type) && !u.hidden && !u.photos.isEmpty()
                    && (newerThan == null || u.lastOnline > newerThan) && (olderThan == null || u.lastOnline < olderThan))
                out.add(u);
        out.sort(Comparator.comparingLong((User u) -> u.lastOnline).reversed());
        return out.size() > page ? out.subList(0, page) : out;
    }

    static double distance(User a, User b) {
        if (a.lat == null || b.lat == null)
            return -1;
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static LocalDate parseBirthday(String s) {
        try {
            String[] p = s.split("/");
            return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON views

    JSONObject photoJson(User owner, Photo p) throws JSONException {
        return new JSONObject().put("photo_id", String.valueOf(p.id)).put("url", Server.base() + "/files/" + p.file)
                .put("default", p.id == owner.defaultPhoto);
    }

    /** A user as the viewer sees it (contact, distance, badges). */
    JSONObject userJson(User u, User viewer) throws JSONException {
        JSONObject o = new JSONObject().put("user_id", String.valueOf(u.id)).put("type", u.type)
                .put("online", Server.ws().online(u.id)).put("verified", false)
                .put("last_online", String.valueOf(u.lastOnline));
        if (u.name != null)
            o.put("name", u.name);
        if (u.gender != null)
            o.put("gender", u.gender);
        if (u.age() >= 0)
            o.put("age", u.age());
        o.put("location", new JSONObject().put("value", u.lat == null ? "" : String.format("%.2f, %.2f", u.lat, u.lon)));
        double d = distance(u, viewer);
        o.put("distance", d < 0 ? 0 : Math.round(d * 10) / 10.0);
        Contact c = contactOf(u.id, viewer.id);
        boolean inContacts = c != null && ("approved".equals(c.state) || "one_message".equals(c.state))
                && !c.deletedBy.contains(viewer.id);
        o.put("contact_id", inContacts ? String.valueOf(c.id) : "0");
        JSONArray badges = new JSONArray();
        if (viewer.liked.contains(u.id))
            badges.put("I_LIKED");
        if (viewer.premium && viewer.likers.contains(u.id))
            badges.put("LIKES_ME");
        if (c != null && "approved".equals(c.state))
            badges.put("FRIEND");
        if (u.premium)
            badges.put("MEMBER");
        o.put("badge", badges);
        JSONArray photos = new JSONArray();
        for (Photo p : u.photos)
            photos.put(photoJson(u, p));
        return o.put("photos", photos);
    }

    JSONArray usersJson(List<User> list, User viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (User u : list)
            a.put(userJson(u, viewer));
        return a;
    }

    /** The "me" object: my user fields plus what WrapperInformationAboutMe.install reads. */
    JSONObject meJson(User u) throws JSONException {
        JSONObject o = userJson(u, u)
                .put("premium", u.premium ? System.currentTimeMillis() / 1000 + 30L * 24 * 3600 : 0)
                .put("hidden", u.hidden).put("likes", u.likers.size()).put("likes_delta", u.likesDelta);
        if (u.lat != null)
            o.put("geo", new JSONObject().put("latitude", String.valueOf(u.lat)).put("longitude", String.valueOf(u.lon)));
        return o.put("not_found", missing(u));
    }

    /** What the user's profile still lacks (NotFoundData asks for each). */
    static JSONArray missing(User u) {
        JSONArray missing = new JSONArray();
        if (u.name == null || u.name.trim().isEmpty())
            missing.put("name");
        if (u.birthday == null)
            missing.put("birthdate");
        if (u.gender == null)
            missing.put("gender");
        if (u.photos.isEmpty())
            missing.put("photo");
        return missing;
    }

    JSONObject filterJson(User u) throws JSONException {
        return new JSONObject().put("exist", new JSONArray().put("gender")).put("gender", new JSONArray(u.filterGender))
                .put("distance", u.filterDistance).put("age_from", u.ageFrom).put("age_to", u.ageTo);
    }

    JSONObject messageJson(Message m) throws JSONException {
        JSONObject o = new JSONObject().put("msg_id", String.format("%012d", m.id)).put("contact_id", String.valueOf(m.contact))
                .put("user_id_from", String.valueOf(m.from)).put("user_id_to", String.valueOf(m.to))
                .put("timestamp", m.time).put("msg_body", m.body).put("msg_type", m.type)
                .put("read_status", m.read ? "Read" : "Unread");
        if (m.uid != null)
            o.put("UID", m.uid);
        return o;
    }

    /** A contact as the viewer sees it: the peer's user fields plus the contact fields. */
    JSONObject contactJson(Contact c, User viewer, boolean withHistory) throws JSONException {
        JSONObject o = userJson(users.get(c.peer(viewer.id)), viewer)
                .put("contact_id", String.valueOf(c.id)).put("from_like", "one_message".equals(c.state))
                .put("unread_counter", unread(c, viewer.id))
                .put("invisible", !("approved".equals(c.state) || "one_message".equals(c.state)));
        List<Message> h = history(c, viewer.id);
        if (!h.isEmpty())
            o.put("last_message", messageJson(h.get(0)));
        if (withHistory) {
            JSONArray a = new JSONArray();
            for (Message m : h)
                a.put(messageJson(m));
            o.put("history", a);
        }
        return o;
    }
}
