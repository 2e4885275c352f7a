package me.quadaza.lib.database.replace;

import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.database.table.Table_User_v2;

/**
 * Replace values inner table User
 */
public final class Replace_User extends Table_User_v2 {

    public Replace_User() {
        clear();
    }

    /**
     * Prepare values for replace information about user
     *
     * @param user user object
     */
    public Replace_User(ApiObjectUser user) {
        // Calls clear() before adding this user's values as a single data row.
        clear();
        addDataRow(user.createListValues(this));
    }

}
