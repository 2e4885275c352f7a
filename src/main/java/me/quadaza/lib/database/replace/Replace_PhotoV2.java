/*
 * Builds one photo row for replacement: the photo supplies its own column values, and the owning
 * user id is then appended as the UserId column.
 */
package me.quadaza.lib.database.replace;

import java.util.ArrayList;

import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Replace_PhotoV2 extends Table_Photo_v2 {

    public Replace_PhotoV2() {
        // Empties any queued rows first, so the object starts with none.
        clear();
    }

    public void addObject(String userId, ApiObjectPhoto photo) {
        ArrayList<lField> fields = photo.createListValues(this);

        fields.add(findAndFillFieldByName(Field.UserId.name(), userId));

        addDataRow(fields);
    }

}
