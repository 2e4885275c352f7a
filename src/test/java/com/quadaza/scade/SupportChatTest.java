/*
 * Checks that in the support chat a tap on the avatar uploads the log file and posts a logs
 * message. The test notes the log file's size and taps the avatar. It then finds the System
 * contact over REST and polls that contact's history until the newest entry is a logs message
 * whose body holds a /files/ path. Last, it checks that the log file shrank.
 */
package com.quadaza.scade;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import me.quadaza.custom.utils.ApiLogWriter;

import static org.junit.Assert.assertTrue;

/** J18: in the support chat a tap on the avatar uploads the logs and sends a LOGS message with their URL. */
public class SupportChatTest extends ChatJobTest {

    @Test
    public void avatarSendsTheLogs() throws Exception {
        friendsAndLogin();
        openContacts();
        openChat("Support");
        long logs = ApiLogWriter.getLogFile().length();
        assertTrue(logs > 0);
        assertTrue(host.tap("avatar"));
        String supportContact = null;
        JSONArray contacts = new JSONArray(me.rest("/contacts/list.php"));
        for (int i = 0; i < contacts.length(); i++) {
            if ("System".equals(contacts.getJSONObject(i).getString("type"))) {
                // If several contacts have type System, the last one in the list is used.
                supportContact = contacts.getJSONObject(i).getString("contact_id");
            }
        }
        // A copy the polling lambda can capture, since the loop variable is reassigned.
        String id = supportContact;
        assertTrue("no LOGS message", host.runUntil(5000, () -> {
            // Entry 0 of the history is taken as the latest message.
            JSONObject last = new JSONArray(me.rest("/contacts/history.php?contact_id=" + id)).getJSONObject(0);
            return "logs".equals(last.getString("msg_type")) && last.getString("msg_body").contains("/files/");
        }));
        assertTrue("logs kept", ApiLogWriter.getLogFile().length() < logs);
    }
}
