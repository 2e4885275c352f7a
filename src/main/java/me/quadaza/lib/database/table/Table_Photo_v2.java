/*
 * Describes the photo table: the Field enum lists its columns, each with a uniqueness flag, a type
 * code and links, and hands them to lMultiTable in declaration order. A lazily created shared
 * instance serves column lookups for the update classes, while subclasses call the protected
 * constructor to get their own table objects.
 */
package me.quadaza.lib.database.table;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lMultiTable;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.interfaces.lEnumField;

public class Table_Photo_v2 extends lMultiTable {

    private static lTable instance = null;

    public enum Field implements lEnumField {
        /**
         * PhotoId is the only column marked unique.
         */
        PhotoId(true, 3),
        UserId(false, 3),
        PhotoUrl(false, 3),
        DefaultFlag(false, 3),
        Activated(false, 1);

        final boolean isUnique;
        final int type;
        final lField[] links;

        /**
         * No constant passes links, so each links array is empty.
         */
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

    protected Table_Photo_v2() {
        super(Table_Photo_v2.class.getSimpleName(), Field.values());
    }

    public static Table_Photo_v2 getInstance() {
        if (instance == null) {
            instance = new Table_Photo_v2();
        }
        return (Table_Photo_v2) instance;
    }
}
