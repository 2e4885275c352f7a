/*
 * Marks a chat message as read. processing sets the temporary message row to Viewed, then sends a
 * mark_read websocket request with the contact and message ids. Building that request also lowers
 * the contact's unread counter.
 */
package me.quadaza.lib;

import android.os.AsyncTask;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.replace.Replace_Tmp_Messages;
import me.quadaza.lib.database.table.Table_Tmp_Message;

import org.json.JSONException;

import proguard.annotation.Keep;

public final class ApiWsClientMessageRead extends ApiWsRequest {
    final String contact_id, msg_id;

    /**
     * Both steps run on an AsyncTask background thread, and the database replace is issued before
     * the request is sent.
     */
    public static void processing(final String contact_id, final String msg_id) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                lFactory.syncProcessing(
                        new Replace_Tmp_Messages(contact_id, msg_id, Table_Tmp_Message.TmpMessageStatus.Viewed)
                );
                new ApiWsClientMessageRead(contact_id, msg_id).send();
                return null;
            }
        }.execute();
    }

    @Keep
    public ApiWsClientMessageRead(String contact_id, String msg_id) {
        this.contact_id = contact_id;
        this.msg_id = msg_id;
        // Each construction lowers the counter once, so building two requests for one message
        // lowers it twice. Any exception here is logged to file and the request is still built.
        try {
            CoreHashStore.getContact(contact_id).decrCounterUnreadMessages();
        } catch (Exception exp) {
            ApiLogWriter.exceptionToFile("ApiWsClientMessageRead", exp);
        }
    }

    @Override
    public String getType() {
        return "mark_read";
    }

    @Override
    public Object getData() throws JSONException {
        JsonParser.putObject(data, "contact_id", contact_id);
        JsonParser.putObject(data, "msg_id", msg_id);
        return data;
    }
}
