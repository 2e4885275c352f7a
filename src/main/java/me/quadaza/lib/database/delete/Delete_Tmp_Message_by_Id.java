/*
 * Builds a Table_Tmp_Message holding a single DELETE row that selects the record whose MessageId
 * equals the given string, with double quotes in it doubled by lWhere.
 */
package me.quadaza.lib.database.delete;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_Tmp_Message;

public class Delete_Tmp_Message_by_Id extends Table_Tmp_Message {
    public Delete_Tmp_Message_by_Id(String MessageId) {
        setOneRow(new lRow(lRow.lRowType.DELETE).addSelection(lWhere.equal(getInstance().findFieldByEnum(Table_Tmp_Message.Field.MessageId), MessageId)));
    }
}
