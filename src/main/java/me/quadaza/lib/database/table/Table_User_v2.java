/*
 * Describes the user table: the Field enum lists its twelve columns, each with a uniqueness flag,
 * a type code and an empty links array, and Field.values() hands them to lMultiTable in
 * declaration order. getInstance lazily creates one shared object that update classes use to look
 * up column definitions, while replace and update subclasses use the protected constructor.
 */
package me.quadaza.lib.database.table;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lMultiTable;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.interfaces.lEnumField;

public class Table_User_v2 extends lMultiTable {

    private static lTable instance = null;

    public enum Field implements lEnumField {
        Name(false, 3),
        UserType(false, 3),
        /**
         * UserId is the only unique column, and the online-status updates select rows by it.
         */
        UserId(true, 3),
        ContactId(false, 3),
        LocationValue(false, 3),
        Badges(false, 3),
        TimeStump(false, 3),
        Female(false, 3),
        OnlineStatus(false, 3),
        VerifiedStatus(false, 3),
        Distance(false, 2),
        Age(false, 1);

        final boolean isUnique;
        final int type;
        final lField[] links;

        Field(boolean isUnique, int type, lField... links) {
            this.isUnique = isUnique;
            this.type = type;
            this.links = links;
        }

        @Override
        public boolean isUnique() {
            return isUnique;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public lField[] getLinks() {
            return links;
        }
    }

    protected Table_User_v2() {
        super(Table_User_v2.class.getSimpleName(), Field.values());
    }

    public static Table_User_v2 getInstance() {
        if (instance == null) {
            instance = new Table_User_v2();
        }
        return (Table_User_v2) instance;
    }

}
