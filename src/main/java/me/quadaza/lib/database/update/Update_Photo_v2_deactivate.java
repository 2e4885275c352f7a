/*
 * Builds UPDATE rows that set Activated to 0 on photo rows whose UserId matches the given values,
 * attaching the condition before passing the row to setOneRow.
 */
package me.quadaza.lib.database.update;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Update_Photo_v2_deactivate extends Table_Photo_v2 {

    /**
     * Deactivate current user photo
     * @param ids
     */
    public Update_Photo_v2_deactivate(String... ids) {

        lRow row = new lRow(lRow.lRowType.UPDATE, findAndFillFieldByName(Field.Activated.name(), 0));

        // The varargs ids are joined by createStringFromArrayForInOperation into one string for
        // the IN condition.
        lWhere where =  lWhere.in(Table_Photo_v2.getInstance().findFieldByEnum(Field.UserId), lWhere.createStringFromArrayForInOperation(ids));

        row.addSelection(where);

        setOneRow(row);
    }

    /**
     * Deactivate current user photo
     * @param photoId
     */
    public Update_Photo_v2_deactivate(String photoId) {

        // A call with exactly one String argument resolves to this overload rather than the
        // varargs one, so that value goes into the UserId condition without joining.
        lRow row = new lRow(lRow.lRowType.UPDATE, findAndFillFieldByName(Field.Activated.name(), 0));

        lWhere where =  lWhere.in(Table_Photo_v2.getInstance().findFieldByEnum(Field.UserId), photoId);

        row.addSelection(where);

        setOneRow(row);
    }
}
