/*
 * Queries the Photo_v2 table for one photo by id, limited to rows whose Activated field equals 1,
 * and wraps the match as an ApiObjectPhoto.
 */
package me.quadaza.lib.database.query;

import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_Photo_v2;

public class Query_Photo_by_Id extends lQuery {

    /**
     * These are the columns selected, and they are handed to ApiObjectPhoto together with the row
     * map.
     */
    public static final lField[] fields = new lField[]{Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.PhotoId), Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.PhotoUrl), Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.DefaultFlag)};

    public Query_Photo_by_Id(String _photoId) {
        super(fields);
        setWhere(lWhere.equal(Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.PhotoId), _photoId).and(lWhere.equal(Table_Photo_v2.getInstance().findFieldByEnum(Table_Photo_v2.Field.Activated), 1)));
    }

    @Override
    public Object getResponseAfterRecompile() {
        // Zero or several matches, or a null response, yield null rather than a photo.
        return (response != null && response.size() == 1) ? new ApiObjectPhoto(fields, response.get(0)) : null;
    }
}
