/*
 * Queries the Photo_v2 table for every photo of one user whose Activated field equals 1, and turns
 * each returned row map into an ApiObjectPhoto.
 */
package me.quadaza.lib.database.query;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Query_Photo_by_userId extends lQuery {

    public static final lField[] fields = new lField[]{Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.PhotoId), Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.PhotoUrl), Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.DefaultFlag)};

    public Query_Photo_by_userId(String _userId) {
        super(fields);
        // Chaining and on the first equality builds an lWhere whose text is the first condition,
        // then AND, then the second, with no parentheses.
        setWhere(lWhere.equal(Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.UserId), _userId).and(lWhere.equal(Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.Activated), 1)));
    }

    @Override
    public Object getResponseAfterRecompile() {
        // The list keeps response order, and an empty response gives an empty list, not null.
        ArrayList<ApiObjectPhoto> array = new ArrayList<>(response.size());
        for (HashMap<lField, Object> x : response) {
            array.add(new ApiObjectPhoto(fields, x));
        }
        return array;
    }
}
