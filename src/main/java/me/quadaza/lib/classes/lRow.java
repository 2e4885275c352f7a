/*
 * One pending change to a table: its kind is fixed at construction, and its fields and optional
 * selection feed the ContentValues and where text that lDataBase uses.
 */
package me.quadaza.lib.classes;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

@Keep
public final class lRow extends __lBase {

    private final lRowType type;

    @Keep
    @KeepClassMemberNames
    public static enum lRowType {INSERT, UPDATE, DELETE, DROP, RAW}

    @Keep
    public lRow(lRowType type, lField... column) {
        super(column);
        this.type = type;
    }

    @Keep
    public lRow addSelection(lWhere where) {
        // Only INSERT is refused; DROP and RAW rows accept a selection, though lDataBase does not
        // read it for them.
        if (type == lRowType.INSERT) {
            throw new IllegalArgumentException("Type must be UPDATE or DELETE");
        }
        super.setSelection(where);
        return this;
    }

    @Keep
    public lRow addField(lField item) {
        super.row.add(item);
        return this;
    }

    @Keep
    public lRowType getType() {
        return type;
    }

}
