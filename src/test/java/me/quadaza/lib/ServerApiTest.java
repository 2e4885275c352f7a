/*
 * Runs the library's REST requests and WebSocket against backend.Server, which starts before each
 * test on the manifest's loopback hosts and stops after the library's socket is closed. call
 * builds a request and polls its callback for the answer. await scans the income list that the
 * socket listener fills. Both idle the main looper between polls, so work the library posts there
 * gets to run. RawClient plays a second user, logging in over plain HTTP and exchanging JSON
 * frames of type and data on its own socket. The tests cover uuid login and restore, an unknown
 * session, calls and messages in both directions, likes, file uploads and fetching a user missing
 * from the database.
 */
package me.quadaza.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.SignedInstall;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.PartnerFullParsingCallback;
import me.quadaza.lib.interfaces.WebSocketListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's requests and socket against the backend stand-in (backend.Server) started in this
 * process on the manifest's hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignedInstall.class) // an installed app is signed; the uuid login encodes the account with the certificate's digest
public class ServerApiTest {

    /**
     * Bound on every wait in this class, RawClient's connect included.
     */
    private static final long WAIT_MS = 15000;
    /** Each wait step idles the main looper and moves the clock on as much (posted-delayed work runs). */
    private static final Duration STEP = Duration.ofMillis(10);

    /** What the library's socket delivered, in order. */
    private final CopyOnWriteArrayList<__ApiObjectBase> income = new CopyOnWriteArrayList<>();

    @Before
    public void startServerAndLibrary() throws Exception {
        // A fresh server runs for each test, stopped again in stopServer.
        backend.Server.start();
        Application app = RuntimeEnvironment.getApplication();
        CoreApiManager.init(app, new WebSocketListener() {
            @Override
            public void opened() {
            }

            @Override
            public void income(__ApiObjectBase object) {
                // Objects are added in arrival order. await removes the one it returns, so a later
                // await of the same type sees only newer arrivals.
                income.add(object);
            }

            @Override
            public void closed() {
            }

            @Override
            public void error(WsErrorType type) {
            }
        }, null, new PartnerFullParsingCallback() {
            @Override
            public __ApiObjectBase work(Api api, JSONObject jObject) {
                return null;
            }

            @Override
            public void informationAboutMeWasChanged(JSONObject jCurrentObject) {
            }
        });
        // Each test starts with a com.google account on the device; one test removes it to log in
        // without any account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
    }

    @After
    public void stopServer() {
        // The library's socket is closed and the looper idled for 300 ms before the server stops,
        // so the close runs while the server is still up.
        CoreApiManager.closeWebSocket();
        idle(300);
        backend.Server.stop();
    }

    @Test
    public void uuidLoginStoresSessionAndRestoreKeepsIt() throws Exception {
        // tryViaRandomUuid returns the request to run, and call hands back its answer object.
        Object login = call(new ApiRestAuthorization().tryViaRandomUuid());
        assertTrue(String.valueOf(login), login instanceof ApiRestAuthorization.AuthorizationAnswer);
        String session = CoreApiManager.getSession();
        String me = ApiPref.ME.getStr();
        assertNotNull(session);
        assertNotNull(CoreApiManager.getSecret());
        assertNotNull(me);
        // The auth answer carries the sticker config URL on the REST host.
        assertEquals("http://127.0.0.1:8090/stickers/config.json", ((ApiRestAuthorization.AuthorizationAnswer) login).stickerUrl);
        // a new account lacks everything the NotFoundData pages ask for
        assertTrue(WrapperInformationAboutMe.isNoName() && WrapperInformationAboutMe.isNoPhoto());

        // A restore with the stored session must keep both the session and the user id unchanged.
        Object restored = call(new ApiRestAuthorization().tryToRestore());
        assertTrue(String.valueOf(restored), restored instanceof ApiRestAuthorization.AuthorizationAnswer);
        assertEquals(session, CoreApiManager.getSession());
        assertEquals(me, ApiPref.ME.getStr());
    }

    @Test
    public void uuidLoginWithoutGoogleAccountGivesEachDeviceItsOwnUser() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        call(new ApiRestAuthorization().tryViaRandomUuid());
        String first = ApiPref.ME.getStr();
        // Resetting UNICAL_STR makes the next uuid login look like a new device; with no Google
        // account, it must produce a different user.
        ApiPref.UNICAL_STR.reset(); // a second device, without an account either
        call(new ApiRestAuthorization().tryViaRandomUuid());
        assertNotNull(first);
        assertNotEquals(first, ApiPref.ME.getStr());
    }

    @Test
    public void unknownSessionGives105_0021AndDropsIt() throws Exception {
        // A session and secret that this server never issued.
        ApiPref.SESSION.set("0123456789abcdef");
        ApiPref.SECRET.set("fedcba9876543210");

        Object answer = call(new ApiRestAuthorization().tryToRestore());

        assertTrue(String.valueOf(answer), answer instanceof ApiObjectError);
        assertEquals("105-0021", ((ApiObjectError) answer).getCode());
        // After error 105-0021, the library no longer holds a session.
        assertNull(CoreApiManager.getSession());
    }

    @Test
    public void secondClientsMessageReachesFirstOverSocketWithEcho() throws Exception {
        call(new ApiRestAuthorization().tryViaRandomUuid());
        String me = ApiPref.ME.getStr();
        CoreApiManager.openWebSocket();
        // The socket's first user list is awaited before the second client starts calling.
        await(WsServerDrnUserList.class);

        // the second client: another account on its own socket
        RawClient bob = RawClient.login("bob-device");
        // The second client likewise waits for its own drn_users_list first.
        bob.next("drn_users_list");

        // bob calls, the library accepts: both get the new contact
        bob.say("call", new JSONObject().put("id", me));
        // call_out gives the caller the call_id that the library must then see in its call_in.
        String callId = bob.next("call_out").getString("call_id");
        WsServerCallIn callIn = await(WsServerCallIn.class);
        assertEquals(callId, callIn.getCallId());
        assertEquals(bob.userId, callIn.getCallUser());
        // The library accepts over its socket, and both sides then learn the new contact id.
        new ApiWsClientCallAccept(callId).send();
        String contactId = bob.next("call_accepted").getString("contact_id");
        assertEquals(contactId, await(WsServerCallAccepted.class).getCall().getContact_id());

        bob.say("message", new JSONObject().put("contact_id", contactId).put("msg_body", "Hello from Bob")
                .put("msg_type", "text").put("UID", "tmp=42"));
        // The sender gets its message back with its temporary UID and the server's msg_id; that
        // msg_id must match the library's copy.
        JSONObject echo = bob.next("message");
        ApiObjectMessage got = await(ApiObjectMessage.class);
        assertEquals("Hello from Bob", got.getBody());
        assertEquals(contactId, got.getContact_id());
        assertTrue(got.isMessageToMe());
        assertEquals("tmp=42", echo.getString("UID"));
        assertEquals(echo.getString("msg_id"), got.getMessage_id());

        // and the other way: the library's message reaches bob and comes back to the library
        income.clear();
        // A message the library sends reaches the second client and also comes back to the
        // library, marked as from me.
        WrapperInformationAboutMe.createMessageFromMe(contactId, "Hi Bob", ApiObjectMessage.MessageType.TEXT);
        assertEquals("Hi Bob", bob.next("message").getString("msg_body"));
        ApiObjectMessage mine = await(ApiObjectMessage.class);
        assertEquals("Hi Bob", mine.getBody());
        assertTrue(mine.isMessageFromMe());
        bob.close();
    }

    @Test
    public void likeAndTakenBackLikeReachNonPremiumUserOverSocket() throws Exception {
        call(new ApiRestAuthorization().tryViaRandomUuid());
        String me = ApiPref.ME.getStr();
        CoreApiManager.openWebSocket();
        await(WsServerDrnUserList.class);
        RawClient bob = RawClient.login("bob-tablet");

        // The like goes out as the second client over plain HTTP, and the library learns of it
        // only through its socket.
        RawClient.http("/rating/like.php?s=" + bob.session + "&user_id=" + me, null);
        WsServerServerEvent like = await(WsServerServerEvent.class);
        assertEquals(WsServerServerEvent.ServerEvent.ChangeLikesForMe, like.getEventType());
        assertEquals(Arrays.asList(bob.userId), like.getLikesData().getUserWhoLiked());
        // One like sets both the likes count and the new likes count to 1.
        assertEquals(1, (int) ApiPref.LIKES.getInt());
        assertEquals(1, (int) ApiPref.NEW_LIKES.getInt());
        assertEquals(Arrays.asList(bob.userId), WrapperLikes.getNonPremiumUsers());

        // skipping me in his deck takes bob's like back
        bob.say("drn_dislike", new JSONObject().put("id", me));
        // The dislike event takes the like back: the count returns to 0, and the non-premium list
        // becomes null rather than empty.
        WsServerServerEvent dislike = await(WsServerServerEvent.class);
        assertTrue(dislike.getLikesData().isDislike());
        assertEquals(0, (int) ApiPref.LIKES.getInt());
        assertNull(WrapperLikes.getNonPremiumUsers());
        bob.close();
    }

    @Test
    public void uploadedChatPhotoComesBackAsUrl() throws Exception {
        call(new ApiRestAuthorization().tryViaRandomUuid());
        // Arbitrary bytes written as the upload; the download must return them byte for byte.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xd9};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        Files.write(file.toPath(), jpeg);

        ApiRestSendFile upload = new ApiRestSendFile(ApiObjectMessage.MessageType.PHOTO, file.getAbsolutePath());
        // A PHOTO upload carries the UPLOAD_PHOTO id, and its answer is the URL of the stored
        // file.
        assertEquals(Api.UPLOAD_PHOTO, upload.getId());
        String url = String.valueOf(call(upload));

        assertTrue(url, url.startsWith("http://127.0.0.1:8090/") && url.endsWith(".jpg"));
        assertArrayEquals(jpeg, get(url));
    }

    @Test
    public void uploadedLogsComeBackAsUrl() throws Exception {
        call(new ApiRestAuthorization().tryViaRandomUuid());

        // A LOGS upload takes no path. The uploaded content must hold the login request's
        // /user/android.php, as checked below.
        ApiRestSendFile upload = new ApiRestSendFile(ApiObjectMessage.MessageType.LOGS, null);
        assertEquals(Api.UPLOAD_LOGS, upload.getId());
        String url = String.valueOf(call(upload));

        assertTrue(url, url.startsWith("http://127.0.0.1:8090/"));
        assertTrue(new String(get(url), "UTF-8").contains("/user/android.php"));
    }

    @Test
    public void userMissingFromDatabaseIsFetchedFromServer() throws Exception {
        call(new ApiRestAuthorization().tryViaRandomUuid());
        RawClient bob = RawClient.login("bob-phone");
        // The second user sets a name and gender, so the fetched profile can be checked against
        // them.
        RawClient.http("/user/update.php?s=" + bob.session + "&name=Bob&gender=male", null);

        // getUser blocks while the profile is fetched; bounded here on another thread
        ExecutorService ex = Executors.newSingleThreadExecutor();
        // This user has no local row, so getUser has to fetch the profile from the server.
        Future<ApiObjectUser> user = ex.submit((Callable<ApiObjectUser>) () -> CoreApiManager.getUser(bob.userId, null));
        ApiObjectUser found = user.get(WAIT_MS, TimeUnit.MILLISECONDS);
        // shutdown lets the executor's thread end once its single task is done.
        ex.shutdown();

        assertNotNull(found);
        assertEquals("Bob", found.getUserName());
        assertFalse(found.isUserFemale());
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the request and waits (bounded, idling the main looper) for its answer. */
    private static Object call(ApiRestBase request) throws InterruptedException {
        // The callback may run off the test thread, so answers pass through a blocking queue.
        BlockingQueue<ApiRestAnswer> answers = new LinkedBlockingQueue<>();
        // Each loop polls for 10 ms, then idles the main looper by one STEP, so callbacks the
        // library posts there can run.
        request.build((type, answer) -> answers.add(answer));
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            ApiRestAnswer a = answers.poll(10, TimeUnit.MILLISECONDS);
            if (a != null)
                return a.answer;
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
        }
        // A timeout fails the test and names the request's id.
        throw new AssertionError("no answer to " + request.getId());
    }

    /** Waits (bounded, idling the main looper) for the socket to deliver an object of the type. */
    private <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            // The first match in arrival order is taken and removed; objects of other types stay
            // in the list.
            for (__ApiObjectBase o : income)
                if (type.isInstance(o)) {
                    income.remove(o);
                    return type.cast(o);
                }
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            // The sleep gives the socket's threads time to add objects between scans.
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " came; got " + income);
    }

    /**
     * Runs posted main-looper work for about ms of wall time, and stops early if the thread is
     * interrupted.
     */
    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static byte[] get(String url) throws Exception {
        return RawClient.read((HttpURLConnection) new URL(url).openConnection());
    }

    /** A second user of the backend: plain HTTP and a plain WebSocket client, not the library. */
    private static final class RawClient extends WebSocketClient {
        final String session, userId;
        /**
         * Every frame the server sends, parsed and kept in arrival order; next consumes from it.
         */
        private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        private RawClient(String session, String userId) throws Exception {
            // The session is passed to the socket in the s query parameter of its URL.
            super(new URI("ws://127.0.0.1:8091/?s=" + session));
            this.session = session;
            this.userId = userId;
        }

        static RawClient login(String uuid) throws Exception {
            // A uuid login over HTTP returns the user JSON, and this client keeps its session.id
            // and user_id.
            JSONObject me = new JSONObject(new String(http("/user/android.php?uuid=" + uuid, null), "UTF-8"));
            RawClient c = new RawClient(me.getJSONObject("session").getString("id"), me.getString("user_id"));
            // The test fails if the socket does not connect within WAIT_MS.
            assertTrue(c.connectBlocking(WAIT_MS, TimeUnit.MILLISECONDS));
            return c;
        }

        static byte[] http(String path, byte[] body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
            // With a body the request becomes a POST; without one it is sent as a plain GET.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            return read(c);
        }

        static byte[] read(HttpURLConnection c) throws Exception {
            // Any status other than 200 fails the test before the body is read.
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies in 4096-byte chunks until read signals the end of the stream.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                return out.toByteArray();
            }
        }

        void say(String type, JSONObject data) throws Exception {
            // Every frame is one JSON object holding type and data.
            send(new JSONObject().put("type", type).put("data", data).toString());
        }

        /** The data of the next message of the type (others are skipped), waiting at most WAIT_MS. */
        JSONObject next(String type) throws Exception {
            long end = System.currentTimeMillis() + WAIT_MS;
            while (System.currentTimeMillis() < end) {
                JSONObject o = received.poll(10, TimeUnit.MILLISECONDS);
                // Frames of other types are dropped for good, not kept for a later call.
                if (o != null && o.getString("type").equals(type))
                    return o.getJSONObject("data");
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
            }
            throw new AssertionError("no " + type + " came to " + userId);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                received.add(new JSONObject(message));
            } catch (Exception e) {
                // A frame that is not JSON is rethrown as an unchecked exception from the
                // receiving callback.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
