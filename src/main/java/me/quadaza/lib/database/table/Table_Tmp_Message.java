/*
 * Describes the temporary-message table: the Field enum lists its three columns with a uniqueness
 * flag and a type code, and TmpMessageStatus gives the status values, which are stored by ordinal.
 * getInstance lazily creates one shared instance; subclasses build separate objects through the
 * protected constructor.
 */
package me.quadaza.lib.database.table;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lMultiTable;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.interfaces.lEnumField;

public class Table_Tmp_Message extends lMultiTable {

    public enum TmpMessageStatus {
        Unread,
        Viewed
    }

    private static lTable instance = null;

    public enum Field implements lEnumField {
        Status (false, 1),
        ContactId(false, 3),
        /**
         * MessageId is the only unique column.
         */
        MessageId (true, 3);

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

    protected Table_Tmp_Message() {
        // Passes the simple class name, so renaming this class changes the name handed to
        // lMultiTable.
        super(Table_Tmp_Message.class.getSimpleName(), Field.values());
    }

    public static Table_Tmp_Message getInstance() {
        if (instance == null) {
            instance = new Table_Tmp_Message();
        }
        return (Table_Tmp_Message) instance;
    }

}
