/*
 * Describes a table with one column, UserId, which is a unique string column with no links.
 * Queries use a lazily created singleton, while the insert and delete classes build rows on their
 * own instances through the protected constructor.
 */
package com.quadaza.scade.database.table;

import android.database.Cursor;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.interfaces.lEnumField;

public class SqlUsersTry2 extends lTable {
    private static SqlUsersTry2 instance = null;

    protected SqlUsersTry2(){
        // The table name is the simple class name, so renaming the class changes the table name.
        super(SqlUsersTry2.class.getSimpleName(), Field.values());
    }

    public static SqlUsersTry2 getInstance() {
        if (instance == null) {
            instance = new SqlUsersTry2();
        }
        return instance;
    }

    public enum Field implements lEnumField {
        /**
         * Unique and string-typed, with no links because the varargs are left empty.
         */
        UserId(true, Cursor.FIELD_TYPE_STRING);

        final boolean isUnique;
        final int type;
        final lField[] links;

        private Field(boolean isUnique, int type, lField... links) {
            this.isUnique = isUnique;
            this.type = type;
            this.links = links;
        }

        @Override
        public boolean isUnique() { return isUnique; }
        @Override
        public int getType() { return type; }
        @Override
        public lField[] getLinks() { return links; }
    }

}
