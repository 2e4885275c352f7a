/*
 * Builds a single DELETE row with no field values for the SqlUsersTry2 table.
 */
package com.quadaza.scade.database.delete;

import com.quadaza.scade.database.table.SqlUsersTry2;

import me.quadaza.lib.classes.lRow;

public final class l_UsersTry2_deleteAll extends SqlUsersTry2{

    public l_UsersTry2_deleteAll(){
        super();
        setOneRow(new lRow(lRow.lRowType.DELETE));
    }
}
