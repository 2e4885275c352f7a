/*
 * Queries the SqlUsersTry2 table for its UserId column and turns the response rows into a list of
 * user id strings.
 */
package com.quadaza.scade.database.query;

import com.quadaza.scade.database.table.SqlUsersTry2;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lQuery;

public final class lQ_UserTry2_all extends lQuery{
    /**
     * Resolved once from the table singleton; index 0 is the UserId field read back from each row.
     */
    private final static lField[] fields;
    static {
        final SqlUsersTry2 table = SqlUsersTry2.getInstance();
        fields = new lField[]{table.findFieldByEnum(SqlUsersTry2.Field.UserId)};
    }

    public lQ_UserTry2_all(){
        super(fields);
    }

    @Override
    public Object getResponseAfterRecompile() {
        ArrayList<String> result = new ArrayList<>();
        // An absent or empty response yields null rather than an empty list.
        if (response == null || response.size() == 0) return null;
        for(HashMap<lField, Object> row: response){
            result.add((String)row.get(fields[0]));
        }
        return result;
    }
}
