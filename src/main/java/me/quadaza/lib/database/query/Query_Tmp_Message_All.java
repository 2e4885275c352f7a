/*
 * Reads every row of the temporary message table with no where clause and converts each into an
 * UnreadObject pairing a status with message and contact ids.
 */
package me.quadaza.lib.database.query;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.database.table.Table_Tmp_Message;

public class Query_Tmp_Message_All extends lQuery {
    /**
     * Order matters: the response reader takes index 0 as message id, 1 as contact id and 2 as
     * status.
     */
    public static final lField[] fields = new lField[]{Table_Tmp_Message.getInstance().findFieldByEnum(Table_Tmp_Message.Field.MessageId), Table_Tmp_Message.getInstance().findFieldByEnum(Table_Tmp_Message.Field.ContactId), Table_Tmp_Message.getInstance().findFieldByEnum(Table_Tmp_Message.Field.Status)};

    public Query_Tmp_Message_All() {
        super(fields);
    }

    @Override
    public Object getResponseAfterRecompile() {
        // A null response is treated as empty, so an empty list is returned.
        int size = (response == null) ? 0 : response.size();
        ArrayList<UnreadObject> array = new ArrayList<>(size);
        if (size > 0) {
            for (HashMap<lField, Object> q : response) {
                // The stored status is an Integer used as an ordinal into TmpMessageStatus, so a
                // value of 2 maps to the third constant.
                array.add(new UnreadObject(Table_Tmp_Message.TmpMessageStatus.values()[((Integer) q.get(fields[2]))], (String) q.get(fields[0]), (String) q.get(fields[1])));
            }
        }
        return array;
    }


    public static class UnreadObject {
        public final Table_Tmp_Message.TmpMessageStatus state;
        public final String messageId;
        public final String contactId;

        UnreadObject(Table_Tmp_Message.TmpMessageStatus _state, String _messageId, String _contactId) {
            messageId = _messageId;
            contactId = _contactId;
            state = _state;
        }
    }
}
