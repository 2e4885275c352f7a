/*
 * Builds single UPDATE rows that set the DefaultFlag column of photos to the text "true" or
 * "false", selecting photos either by owning user or by photo id. Each constructor attaches one
 * condition to the row and hands that row to setOneRow.
 */
package me.quadaza.lib.database.update;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Update_Photo_v2_changeDefault extends Table_Photo_v2 {

    public Update_Photo_v2_changeDefault(Boolean value, String userId) {
        // Boolean.toString gives "true" or "false"; a null value throws NullPointerException here.
        lRow row = new lRow(lRow.lRowType.UPDATE, findAndFillFieldByName(Field.DefaultFlag.name(), value.toString()));

        lWhere where =  lWhere.in(Table_Photo_v2.getInstance().findFieldByEnum(Field.UserId), userId);

        row.addSelection(where);

        setOneRow(row);
    }

    /**
     * Set value default to new photoId
     * @param photoId
     */
    public Update_Photo_v2_changeDefault(String photoId) {
        lRow row = new lRow(lRow.lRowType.UPDATE, findAndFillFieldByName(Field.DefaultFlag.name(), "true"));

        lWhere where =  lWhere.in(Table_Photo_v2.getInstance().findFieldByEnum(Field.PhotoId), photoId);

        row.addSelection(where);

        setOneRow(row);
    }
}
