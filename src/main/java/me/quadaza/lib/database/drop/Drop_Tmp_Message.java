/*
 * Builds a Table_Tmp_Message whose one queued row is a DROP with no selection attached.
 */
package me.quadaza.lib.database.drop;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.database.table.Table_Tmp_Message;

public class Drop_Tmp_Message extends Table_Tmp_Message {
    public Drop_Tmp_Message() {
        setOneRow(new lRow(lRow.lRowType.DROP));
    }
}
