/*
 * Exercises the library's core with no server running. Before each test, init runs with listeners
 * that do nothing. The tests then read the manifest's hosts and auth flags, save a user and photos
 * and read them back through the database queries, and drive a small lMultiTable and lQuery pair
 * to check unique keys, ordering and an insert error. The last test writes and clears the API log
 * file. Saves happen on another thread, so reads poll until the rows appear or WAIT_MS runs out.
 */
package me.quadaza.lib;

import android.app.Application;
import android.database.SQLException;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lMultiTable;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.database.query.Query_Photo_by_Id;
import me.quadaza.lib.interfaces.PartnerFullParsingCallback;
import me.quadaza.lib.interfaces.WebSocketListener;
import me.quadaza.lib.interfaces.lEnumField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CoreApiManagerTest {

    /**
     * Upper bound on each poll for rows written by the asynchronous saveUser.
     */
    private static final long WAIT_MS = 10000;

    @Before
    public void initLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        // as QuadaZaApplication.onCreate calls it, with the test's own listeners
        CoreApiManager.init(app, new WebSocketListener() {
            @Override
            public void opened() {
            }

            @Override
            public void income(__ApiObjectBase object) {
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
                // With null returned here, partner JSON yields no object in these tests.
                return null;
            }

            @Override
            public void informationAboutMeWasChanged(JSONObject jCurrentObject) {
            }
        });
    }

    @Test
    public void initReadsHostsAndAuthFlagsFromManifest() {
        // Both hosts come from the manifest, on loopback ports 8090 for REST and 8091 for the
        // socket.
        assertEquals("http://127.0.0.1:8090", CoreApiManager.getRestHost());
        assertEquals("ws://127.0.0.1:8091", CoreApiManager.getWsHost());
        assertTrue(CoreApiManager.isVkSupported());
        assertTrue(CoreApiManager.isFacebookSupported());
        assertTrue(CoreApiManager.isInstagramSupported());
        assertTrue(CoreApiManager.isUuidSupported());
        // four auth types configured, so none is the only one
        assertNull(CoreApiManager.getSupportedOne());
        // Nothing has logged in or opened a socket yet, so there is no connection and no session.
        assertFalse(CoreApiManager.isSocketConnected());
        assertNull(CoreApiManager.getSession());
    }

    @Test
    public void savedUserComesBackFromDatabase() throws Exception {
        // The name holds an apostrophe, which the database round trip must keep intact, as
        // asserted below.
        JSONObject json = user("0042", "Ann O'Neil", "Female");
        // badge is stored as a JSON array, and checkBadge finds each of its entries after the
        // read-back.
        json.put("badge", new JSONArray().put("TOP").put("NEW"));
        CoreApiManager.saveUser(json);

        // saveUser returns before the row is written, so the read waits first.
        waitForUser("0042");
        ApiObjectUser user = CoreApiManager.getUser("0042", null);

        assertNotNull(user);
        assertEquals("0042", user.getUserId());
        assertEquals("Ann O'Neil", user.getUserName());
        assertEquals("Riga", user.getUserLocationValue());
        // last_online comes back unchanged as the user's timestamp string.
        assertEquals("1500000000", user.getUserTimeStump());
        assertEquals(27, user.getAge());
        assertEquals(2.5, user.getDistance(), 0.001);
        assertTrue(user.isUserFemale());
        assertTrue(user.isUserOnline());
        assertFalse(user.isVerified());
        assertTrue(user.isInContacts());
        // The contact_id 77 set by user() survives the round trip.
        assertEquals("77", user.getContactId());
        assertTrue(user.checkBadge("TOP"));
        assertTrue(user.checkBadge("NEW"));
    }

    @Test
    public void storedPhotosGiveDefaultAndDefaultCanChange() throws Exception {
        JSONObject json = user("501", "Bob", "Male");
        json.put("photos", new JSONArray()
                .put(photo("p1", "http://127.0.0.1:8090/photos/p1.jpg", true))
                .put(photo("p2", "http://127.0.0.1:8090/photos/p2.jpg", false)));
        CoreApiManager.saveUser(json);

        // Same wait as waitForUser, but it ends only when both photo rows can be read.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (CoreApiManager.getAllPhotos("501").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, CoreApiManager.getAllPhotos("501").size());
        // The photo saved with default true is the one returned as default.
        ApiObjectPhoto def = CoreApiManager.getDefaultPhoto("501");
        assertNotNull(def);
        assertEquals("p1", def.getPhotoId());
        assertEquals("http://127.0.0.1:8090/photos/p1.jpg", def.getPhotoUrl());

        // the user is me; the server's answer to /photo/set_default.php updates the local photos
        ApiPref.ME.set("501");
        // parse is called directly with an empty JSON object, with no request sent, and switches
        // the local default to p2.
        new ApiRestChangeDefaultAvatar("p2").parse("{}");

        def = CoreApiManager.getDefaultPhoto("501");
        assertNotNull(def);
        assertEquals("p2", def.getPhotoId());
        ArrayList<ApiObjectPhoto> all = CoreApiManager.getAllPhotos("501");
        assertEquals(2, all.size());
        for (ApiObjectPhoto p : all) {
            // Exactly one photo is the default afterwards: p2 is true and p1 is false.
            assertEquals(p.getPhotoId().equals("p2"), p.isDefaultPhoto());
        }
        // an unknown photo id finds nothing
        Query_Photo_by_Id q = new Query_Photo_by_Id("p9");
        lFactory.query(q);
        // An id with no row gives null rather than throwing.
        assertNull(q.getResponseAfterRecompile());
        // and the queries closed their cursors
        for (Throwable t : ShadowCloseGuard.getErrors()) {
            assertFalse(t.getMessage(), t.getMessage().contains("Cursor"));
        }
    }

    @Test
    public void tablesKeepTheirKeysOrderAndErrors() {
        // a table with no unique field is created on its first row
        Rows plain = new Rows("Plain", Col.C);
        // findAndFillFieldByName sets the named column's value, and the row is an insert.
        plain.setOneRow(new lRow(lRow.lRowType.INSERT, plain.findAndFillFieldByName("C", "x")));
        // syncProcessing writes on this thread, so no wait is needed afterwards, unlike saveUser.
        lFactory.syncProcessing(plain);

        // two unique fields: only a row repeating both replaces one
        for (String[] v : new String[][]{{"1", "x"}, {"1", "y"}, {"2", "x"}, {"1", "x"}}) {
            // Each pass builds a new Rows named Keys, so all passes write into one table,
            // Test_Keys. Of the pairs 1x, 1y, 2x and 1x, only the last repeats both unique fields.
            // It replaces the first, and three rows remain.
            Rows keys = new Rows("Keys", Col.A, Col.B);
            keys.setOneRow(new lRow(lRow.lRowType.INSERT, keys.findAndFillFieldByName("A", v[0]), keys.findAndFillFieldByName("B", v[1])));
            lFactory.syncProcessing(keys);
        }
        // ordered by the terms in the order given
        Rows keys = new Rows("Keys", Col.A, Col.B);
        lField a = keys.findFieldByName("A");
        lField b = keys.findFieldByName("B");
        // A descending, then B descending: 2x comes first; the two rows with A = 1 are then
        // ordered y before x, giving 2x 1y 1x.
        assertEquals("2x 1y 1x", Sorted.rows(a, b, new Pair<>(a, lQuery.OrderByDesc), new Pair<>(b, lQuery.OrderByDesc)));
        // B descending first puts 1y ahead, then the two x rows in descending A, giving 1y 2x 1x.
        assertEquals("1y 2x 1x", Sorted.rows(a, b, new Pair<>(b, lQuery.OrderByDesc), new Pair<>(a, lQuery.OrderByDesc)));

        // a pooled row the stored table has no column for: the caller gets the error
        Rows newer = new Rows("Keys", Col.A, Col.B, Col.C);
        // Test_Keys was created with columns A and B only, so this pooled row's C has no column to
        // go into.
        newer.addDataRow(new ArrayList<>(Arrays.asList(newer.findAndFillFieldByName("A", "3"), newer.findAndFillFieldByName("B", "z"), newer.findAndFillFieldByName("C", "z"))));
        try {
            // The SQLException must reach this caller; if the call returns normally, fail ends the
            // test.
            lFactory.syncProcessing(newer);
            fail("REPLACE into a missing column passed");
        } catch (SQLException expected) {
        }
    }

    /**
     * Columns for the test tables: A and B are unique and C is not; every column has type 3 and no
     * links.
     */
    private enum Col implements lEnumField {
        A(true), B(true), C(false);

        final boolean unique;

        Col(boolean unique) {
            this.unique = unique;
        }

        @Override
        public boolean isUnique() {
            return unique;
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public lField[] getLinks() {
            return new lField[0];
        }
    }

    /**
     * Every table made here is named Test_ plus the given name, so two Rows with the same name
     * share one stored table.
     */
    private static final class Rows extends lMultiTable {
        Rows(String name, lEnumField... fields) {
            super("Test_" + name, fields);
        }
    }

    /**
     * A query over the fields a and b, with two ORDER BY terms applied in the order given.
     */
    private static final class Sorted extends lQuery {
        Sorted(lField a, lField b, Pair<lField, String> first, Pair<lField, String> second) {
            super(a, b);
            setOrderBy(first, second);
        }

        /** the rows as "AB" texts, in the order the query returns them */
        static String rows(lField a, lField b, Pair<lField, String> first, Pair<lField, String> second) {
            Sorted q = new Sorted(a, b, first, second);
            lFactory.query(q);
            StringBuilder sb = new StringBuilder();
            // response holds one map per returned row, keyed by field.
            for (HashMap<lField, Object> row : q.response) {
                // Each row prints as A's value followed by B's, with rows separated by one space,
                // for example 2x 1y 1x.
                sb.append(sb.length() == 0 ? "" : " ").append(row.get(a)).append(row.get(b));
            }
            return sb.toString();
        }

        @Override
        public Object getResponseAfterRecompile() {
            return response;
        }
    }

    @Test
    public void logLinesGoToLogFileUntilCleared() throws Exception {
        // Clearing first leaves the file holding only the two entries written here.
        ApiLogWriter.clearLogs();
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.WS_OUT, "{\"type\":\"typing_start\"}");
        // An exception is written as the tag, a colon, then the exception's class and message, as
        // asserted below.
        ApiLogWriter.exceptionToFile("CoreApiManagerTest", new IllegalStateException("boom"));

        File file = ApiLogWriter.getLogFile();
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text.contains("[WS_OUT] {\"type\":\"typing_start\"}"));
        assertTrue(text.contains("CoreApiManagerTest: java.lang.IllegalStateException: boom"));

        ApiLogWriter.clearLogs();
        // Clearing removes the file itself, not just its contents.
        assertFalse(ApiLogWriter.getLogFile().exists());
    }

    /**
     * The base user JSON for the tests: contact_id 77, age 27, distance 2.5, online, not verified,
     * location Riga and no photos.
     */
    private static JSONObject user(String id, String name, String gender) throws Exception {
        return new JSONObject()
                .put("user_id", id)
                .put("contact_id", "77")
                .put("name", name)
                .put("gender", gender)
                .put("online", true)
                .put("verified", false)
                .put("age", 27)
                .put("location", new JSONObject().put("value", "Riga"))
                .put("distance", 2.5)
                .put("type", "User")
                .put("last_online", "1500000000")
                .put("photos", new JSONArray());
    }

    private static JSONObject photo(String id, String url, boolean isDefault) throws Exception {
        return new JSONObject().put("photo_id", id).put("url", url).put("default", isDefault);
    }

    /**
     * saveUser writes on its own thread; waits until the row can be read.
     */
    private static void waitForUser(String id) throws InterruptedException {
        // On timeout the method returns quietly, and the asserts that follow then fail.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            me.quadaza.lib.database.query.Query_User_by_Id q = new me.quadaza.lib.database.query.Query_User_by_Id(id);
            me.quadaza.lib.classes.lFactory.query(q);
            // A missing table shows up as a NullPointerException here, and the loop simply tries
            // again after the sleep.
            try {
                if (q.getResponseAfterRecompile() != null) {
                    return;
                }
            } catch (NullPointerException e) {
                // the table is not created yet
            }
            Thread.sleep(20);
        }
    }
}
