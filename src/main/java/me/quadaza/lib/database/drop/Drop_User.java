/*
 * Builds a Table_User_v2 whose one queued row is a DROP with no selection.
 */
package me.quadaza.lib.database.drop;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.database.table.Table_User_v2;

public class Drop_User extends Table_User_v2 {
    public Drop_User() {
        setOneRow(new lRow(lRow.lRowType.DROP));
    }
}
