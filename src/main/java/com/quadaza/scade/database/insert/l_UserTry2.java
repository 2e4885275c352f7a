/*
 * Builds a single INSERT row for the SqlUsersTry2 table, filling its UserId field with the given
 * user id.
 */
package com.quadaza.scade.database.insert;

import com.quadaza.scade.database.table.SqlUsersTry2;

import me.quadaza.lib.classes.lRow;

public final class l_UserTry2 extends SqlUsersTry2{

    public l_UserTry2(final String userId) throws Exception {
        super();
        setOneRow(new lRow(lRow.lRowType.INSERT, findAndFillFieldByName(Field.UserId.name(), userId)));
    }
}
