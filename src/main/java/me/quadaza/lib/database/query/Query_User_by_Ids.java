/*
 * Fetches several users at once with an IN condition on UserId, reusing Query_User_by_Id's
 * columns, and returns them as ApiObjectUser objects.
 */
package me.quadaza.lib.database.query;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_User_v2;

public class Query_User_by_Ids extends lQuery {
    public Query_User_by_Ids(String... _collection) {
        super(Query_User_by_Id.fields);
        // The ids are joined with "," between them, so a and b become a","b, and lWhere places
        // that inside the IN parentheses.
        setWhere(lWhere.in(Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.UserId), lWhere.createStringFromArrayForInOperation(_collection)));
    }

    @Override
    public Object getResponseAfterRecompile() {
        // An empty response gives null instead of an empty list.
        ArrayList<ApiObjectUser> users = (response.size() == 0) ? null : new ArrayList<ApiObjectUser>(response.size());
        for (HashMap<lField, Object> x : response) {
            users.add(new ApiObjectUser(Query_User_by_Id.fields, x));
        }
        return users;
    }
}
