// Backend stand-in (not the app's real server): starts the REST server (com.sun.net.httpserver) and
// the WebSocket server (Java-WebSocket), both on 127.0.0.1 only, holds the settings, and routes HTTP
// requests to the REST endpoints (Rest), the uploaded files, the sticker images, the plain pages and
// the Instagram stand-in (Media).
//
// Run: java -cp <classes>:<Java-WebSocket>:<slf4j-api>:<android-all> backend.Server [restPort [wsPort]] [imageFolder]
// Settings (system properties): backend.restPort (8090), backend.wsPort (8091), backend.images (folder
// of image files for the Instagram stand-in; none: the photos uploaded so far), backend.ringSeconds
// (30, ring time of a call), backend.chatSeconds (180, length of a timed chat), backend.decisionSeconds
// (30, keep-or-drop time after it), backend.pageSize (20, photo board page).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Server {

    static int restPort, wsPort, ringSeconds, chatSeconds, decisionSeconds, pageSize;
    static File images;
    static Store store;
    private static Ws ws;
    private static HttpServer http;
    private static ExecutorService pool;
    private static ScheduledExecutorService timers;

    public static void main(String[] args) throws Exception {
        List<Integer> ports = new ArrayList<>();
        String dir = System.getProperty("backend.images");
        for (String a : args) {
            if (a.matches("\\d+"))
                ports.add(Integer.valueOf(a));
            else
                dir = a;
        }
        start(ports.size() > 0 ? ports.get(0) : Integer.getInteger("backend.restPort", 8090),
                ports.size() > 1 ? ports.get(1) : Integer.getInteger("backend.wsPort", 8091),
                dir == null ? null : new File(dir));
        System.out.println("REST http://127.0.0.1:" + restPort + "  WebSocket ws://127.0.0.1:" + ws.getPort()
                + (images != null ? "  Instagram images: " + images : ""));
        // The servers' own threads keep the process running.
    }

    /** Starts both servers with the ports and image folder of the system properties. */
    public static void start() throws IOException, InterruptedException {
        String dir = System.getProperty("backend.images");
        start(Integer.getInteger("backend.restPort", 8090), Integer.getInteger("backend.wsPort", 8091),
                dir == null ? null : new File(dir));
    }

    /** Starts both servers with empty records; imageDir may be null. */
    public static synchronized void start(int restPort, int wsPort, File imageDir) throws IOException, InterruptedException {
        stop();
        Server.restPort = restPort;
        ringSeconds = Integer.getInteger("backend.ringSeconds", 30);
        chatSeconds = Integer.getInteger("backend.chatSeconds", 180);
        decisionSeconds = Integer.getInteger("backend.decisionSeconds", 30);
        pageSize = Integer.getInteger("backend.pageSize", 20);
        images = imageDir != null && imageDir.isDirectory() ? imageDir : null;
        store = new Store();
        open(wsPort);
    }

    /** Starts both servers again after stop(), on the same ports, with the records they had. */
    public static synchronized void restart() throws IOException, InterruptedException {
        stop();
        open(wsPort);
    }

    private static void open(int wsPort) throws IOException, InterruptedException {
        Server.wsPort = wsPort;
        timers = Executors.newSingleThreadScheduledExecutor();
        pool = Executors.newFixedThreadPool(4);
        ws = new Ws(wsPort, store);
        ws.start();
        if (!ws.awaitStart())
            throw new IOException("WebSocket server did not start on port " + wsPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 32);
        http.createContext("/", Server::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null)
            http.stop(0);
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (pool != null)
            pool.shutdownNow();
        if (timers != null)
            timers.shutdownNow();
        http = null;
        ws = null;
        pool = null;
        timers = null;
    }

    /** For tests only: every account's record as its owner's app reads it (the "me" object). */
    public static JSONArray users() throws JSONException {
        synchronized (store) {
            JSONArray a = new JSONArray();
            for (Store.User u : store.users.values())
                a.put(store.meJson(u));
            return a;
        }
    }

    /** For tests only: the ids of the users this user swiped away in the deck. */
    public static List<String> skipped(String userId) {
        List<String> out = new ArrayList<>();
        synchronized (store) {
            Store.User u = store.users.get(Long.valueOf(userId));
            if (u != null)
                for (Long id : u.skipped)
                    out.add(String.valueOf(id));
        }
        return out;
    }

    /** For tests only: the complaints received so far ("<from> reports <whom>: <reason>"). */
    public static List<String> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    /** With -Dbackend.log=true, what reaches the server is printed (a start command's run shows it). */
    static void log(String line) {
        if (Boolean.getBoolean("backend.log"))
            System.out.println("backend: " + line);
    }

    static String base() {
        return "http://127.0.0.1:" + restPort;
    }

    static Ws ws() {
        return ws;
    }

    /** Runs the task after the delay, under the store's lock. */
    static ScheduledFuture<?> later(int seconds, Runnable task) {
        final Store st = store;
        return timers.schedule(() -> {
            synchronized (st) {
                task.run();
            }
        }, seconds, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith(".php")) {
                log("rest " + ex.getRequestURI() + (body.length == 0 ? "" : " (" + body.length + " bytes sent)"));
                Object answer;
                int status = 200;
                try {
                    synchronized (store) {
                        answer = Rest.handle(store, path, q, body);
                    }
                } catch (Rest.Failure f) {
                    answer = new JSONObject().put("code", f.code).put("error", f.getMessage());
                    status = f.status;
                }
                send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (store) {
                    data = store.files.get(path.substring(7));
                }
                if (data != null) {
                    send(ex, 200, Media.contentType(path), data);
                    return;
                }
            } else if (path.equals("/oauth/authorize/") || path.equals("/oauth/authorize")) {
                String login = one(q, "login");
                if (login == null) {
                    send(ex, 200, "text/html; charset=utf-8", Media.instagramLoginPage(one(q, "redirect_uri")));
                } else {
                    ex.getResponseHeaders().set("Location", "scade://?insToken=" + Media.instagramToken(login));
                    send(ex, 302, "text/plain", new byte[0]);
                }
                return;
            } else if (path.equals("/v1/users/self/media/recent")) {
                JSONObject media;
                synchronized (store) {
                    media = Media.instagramMedia(store, one(q, "access_token"), one(q, "count"), one(q, "offset"));
                }
                send(ex, 200, "application/json; charset=utf-8", media.toString().getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                byte[] data = Media.file(path);
                if (data != null) {
                    send(ex, 200, Media.contentType(path), data);
                    return;
                }
            }
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"code\":\"500\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** PHP-style query: every key keeps all its values ("uid[]=a&uid[]=b"). */
    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty())
                    continue;
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
                q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The first value of a parameter; absent, empty and the text "null" give null. */
    static String one(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        String s = v == null || v.isEmpty() ? null : v.get(0);
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }
}
