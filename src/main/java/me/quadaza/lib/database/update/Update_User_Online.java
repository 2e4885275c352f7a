/*
 * Builds single UPDATE rows on the user table, matched by UserId equality: one marks a user
 * online, the other marks the user offline and records the given time in TimeStump.
 */
package me.quadaza.lib.database.update;

import me.quadaza.lib.classes.lRow;
import me.quadaza.lib.classes.lWhere;
import me.quadaza.lib.database.table.Table_User_v2;

/**
 * Update online status
 */
public class Update_User_Online extends Table_User_v2 {

    public Update_User_Online(String userId) {
        lRow row = new lRow(lRow.lRowType.UPDATE, findAndFillFieldByName(Field.OnlineStatus.name(), true));

        row.addSelection(lWhere.equal(Table_User_v2.getInstance().findFieldByEnum(Field.UserId), userId));

        setOneRow(row);
    }

    /**
     * Takes dateTime as a preformatted string and writes it to TimeStump alongside OnlineStatus
     * false.
     */
    public Update_User_Online(String userId, String dateTime) {
        lRow row = new lRow(lRow.lRowType.UPDATE,
                findAndFillFieldByName(Field.OnlineStatus.name(), false),
                findAndFillFieldByName(Field.TimeStump.name(), dateTime));

        row.addSelection(lWhere.equal(Table_User_v2.getInstance().findFieldByEnum(Field.UserId), userId));

        setOneRow(row);
    }

}
