/*
 * Fetches a single user from the User_v2 table by UserId and wraps the lone matching row as an
 * ApiObjectUser; Query_User_by_Ids reuses the same column list.
 */
package me.quadaza.lib.database.query;

import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_User_v2;

public class Query_User_by_Id extends lQuery {


    /**
     * These twelve columns, in this order, are both selected and handed to ApiObjectUser with each
     * result row map; changing them also changes what Query_User_by_Ids selects.
     */
    public static final lField[] fields = new lField[]{Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.UserId), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.Name), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.LocationValue), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.Badges), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.TimeStump), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.Female), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.OnlineStatus), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.VerifiedStatus), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.Distance), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.Age), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.UserType), Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.ContactId)};

    public Query_User_by_Id(String _userId) {
        super(fields);
        // No Activated filter applies here, unlike the photo queries.
        setWhere(lWhere.equal(Table_User_v2.getInstance().findFieldByEnum(Table_User_v2.Field.UserId), _userId));
    }

    @Override
    public Object getResponseAfterRecompile() {
        // A null response, no match or more than one match all yield null.
        return (response != null && response.size() == 1) ? new ApiObjectUser(fields, response.get(0)) : null;
    }
}
