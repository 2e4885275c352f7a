/*
 * Builds a Table_Photo_v2 whose only queued row is a DELETE selecting the records whose PhotoId
 * field equals the given value.
 */
package me.quadaza.lib.database.delete;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Delete_Photo_v2_by_Id extends Table_Photo_v2 {
    public Delete_Photo_v2_by_Id(Object value) {
        setOneRow(new lRow(lRow.lRowType.DELETE).addSelection(lWhere.equal(getInstance().findFieldByEnum(Table_Photo_v2.Field.PhotoId), value)));
    }
}
