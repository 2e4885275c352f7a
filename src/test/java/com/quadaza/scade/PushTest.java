/*
 * Drives push payloads through the same route a real push takes under Robolectric: the receive
 * broadcast carries the JSON, the receiver starts GcmIntentService, and the test then runs that
 * service's command. After each push, the test checks the notifications posted to the shadow
 * NotificationManager. The push helper is the single entry point for every test. It also checks
 * that the receiver holds a wake lock at the handoff and that the service releases it for every
 * payload. Notifications pile up within one test, so counts and lookups by id depend on which
 * pushes came before.
 */
package com.quadaza.scade;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.push.GcmIntentService;
import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.SuperX;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: pushes become notifications; the settings apply; payloads that fail show nothing. */
public class PushTest extends MapJobTest {

    /**
     * Wraps the app's NotificationManager in its Robolectric shadow so tests can look up posted
     * notifications by id, list them all and count them.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as the push service does: the broadcast, then the service the receiver starts. */
    private void push(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The raw JSON travels unparsed in the "message" extra, so the receiver and service do all
        // the parsing, including for the bad payloads below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", json));
        // The broadcast is delivered on the main looper, so the looper must be idled first;
        // otherwise no service would have been started yet and started would be null.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent from the shadow's queue, so each push sees only
        // the service that its own broadcast started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The lock must be held at the handoff; the wait below then proves that the service, not
        // the receiver, lets it go.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Passing the receiver's own intent gives onStartCommand the same extras the receiver
        // received, including the payload.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // the service releases the receiver's wake lock when it is done, whatever the payload
        assertTrue("wake lock held: " + json, host.runUntil(5000, () -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
    }

    /**
     * Returns "title | text" for one id, or null when nothing is posted under it; that null lets
     * the cancel and bad-payload checks use assertNull. A missing title or text shows up as the
     * word null in the string.
     */
    private String notificationText(int id) {
        Notification n = notifications().getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void eachPushTypeShowsItsNotification() throws Exception {
        loginNewUser();
        // The message is posted under its contact_id, so 12 here becomes notification 12.
        push("{\"push_type\":\"MSG\",\"contact_id\":\"12\",\"user_name\":\"Bob\",\"body\":\"hi\",\"message_id\":\"5\",\"type\":\"TEXT\"}");
        assertEquals("Bob | New message from Bob", notificationText(12));
        push("{\"push_type\":\"CALL\",\"call_id\":\"34\",\"user_name\":\"Eve\"}");
        assertEquals("Eve | Someone is calling you", notificationText(34));
        // Likes and favorites both carry contact_id 1 but are read under 900 and 700, so neither
        // replaces the other.
        push("{\"push_type\":\"LIKES\",\"contact_id\":\"1\",\"count\":3}");
        assertEquals("Scade | 3 people liked you", notificationText(900));
        push("{\"push_type\":\"FAVORITE\",\"contact_id\":\"1\",\"count\":1}");
        assertEquals("Scade | Someone you like is online", notificationText(700));
        push("{\"push_type\":\"NEWS\",\"custom\":\"A new season\"}");
        // The news payload carries no id to look up, so the test counts instead: message, call,
        // likes and favorite make four, and news makes five.
        assertEquals(5, notifications().size());
        assertTrue(notifications().getAllNotifications().stream().anyMatch(
                n -> "A new season".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

        // the call is cancelled: its notification goes
        push("{\"push_type\":\"CALL_CANCEL\",\"call_id\":\"34\"}");
        // Cancelling uses only the call_id, so message 12 posted earlier stays.
        assertNull(notificationText(34));
        assertNotNull(notificationText(12));
    }

    @Test
    public void aTappedNotificationOpensItsScreenAfterLogin() throws Exception {
        loginToMap("Oleg");
        // a message, then likes: each notification keeps its own extras
        push("{\"push_type\":\"MSG\",\"contact_id\":\"12\",\"user_name\":\"Bob\",\"type\":\"TEXT\"}");
        push("{\"push_type\":\"LIKES\",\"contact_id\":\"1\",\"count\":3}");
        // The message's intent is taken before anything is tapped, so the later send opens the
        // message and not the likes.
        PendingIntent message = notifications().getNotification(12).contentIntent;
        // likes, for a user without premium: Start signs in again, then the premium offer over Map
        host.home();
        // The likes intent is sent while the app is in the background, which exercises the
        // sign-in-again path before SuperX.
        notifications().getNotification(900).contentIntent.send();
        await(SuperX.class);
        // the message: Contacts over Map
        host.home();
        message.send();
        await(Contacts.class);
    }

    @Test
    public void theSettingsApplyAndBadPayloadsShowNothing() throws Exception {
        loginNewUser();
        push("{\"push_type\":\"MSG\",\"contact_id\":\"12\",\"user_name\":\"Bob\",\"type\":\"TEXT\"}");
        // defaults is a bit mask, so a non-zero AND with DEFAULT_SOUND means this notification
        // plays the default sound.
        assertTrue((notifications().getNotification(12).defaults & Notification.DEFAULT_SOUND) != 0);
        // Only pushes built after this call lose the sound; notification 12 was already posted
        // with it.
        ScadePref.PUSH_SOUND.set(false);
        push("{\"push_type\":\"MSG\",\"contact_id\":\"13\",\"user_name\":\"Bob\",\"type\":\"TEXT\"}");
        assertEquals(0, notifications().getNotification(13).defaults & Notification.DEFAULT_SOUND);
        // Turning sound off leaves the vibrate bit set, so the two settings are independent.
        assertTrue((notifications().getNotification(13).defaults & Notification.DEFAULT_VIBRATE) != 0);

        // payloads that fail, and any push while pushes are off: no notification, the wake lock released
        push("{\"push_type\":\"EMPTY\"}");
        push("{\"push_type\":\"MSG\",\"contact_id\":\"14\",\"user_name\":\"Bob\"}");
        push("{\"push_type\":\"CALL\",\"call_id\":\"x-1\",\"user_name\":\"Eve\"}");
        push("{\"user_name\":\"Eve\"}");
        ScadePref.PUSH_DISABLE.set(true);
        push("{\"push_type\":\"CALL\",\"call_id\":\"35\",\"user_name\":\"Eve\"}");
        // The count stays at the two messages, 12 and 13, so none of the five pushes before this
        // line added a notification.
        assertEquals(2, notifications().size());
    }
}
