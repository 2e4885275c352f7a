/*
 * Prepares one temporary-message row holding message id, contact id and status, starting from a
 * cleared table so only this row is queued.
 */
package me.quadaza.lib.database.replace;

import java.util.ArrayList;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.database.table.Table_Tmp_Message;

public class Replace_Tmp_Messages extends Table_Tmp_Message {

    public Replace_Tmp_Messages(String contactId, String messageId, TmpMessageStatus status) {
        clear();

        ArrayList<lField> fields = new ArrayList<>();

        fields.add(findAndFillFieldByName(Field.MessageId.name(), messageId));
        fields.add(findAndFillFieldByName(Field.ContactId.name(), contactId));
        // Stores the enum ordinal, so Unread is 0 and Viewed is 1; reordering the constants would
        // change what stored numbers mean.
        fields.add(findAndFillFieldByName(Field.Status.name(), status.ordinal()));

        addDataRow(fields);
    }

}
