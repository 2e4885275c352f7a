/*
 * Builds a Table_Photo_v2 whose one queued row is a DROP with no selection.
 */
package me.quadaza.lib.database.drop;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Drop_PhotoV2 extends Table_Photo_v2 {
    public Drop_PhotoV2() {
        setOneRow(new lRow(lRow.lRowType.DROP));
    }
}
