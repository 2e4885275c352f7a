/*
 * Describes one column: its owning table, name, numeric type code (1 int, 2 float, 3 text, 4 byte,
 * as the converters read it) and current value. Optional links point to fields of other tables;
 * lQuery uses them to build INNER JOIN conditions.
 */
package me.quadaza.lib.classes;

import java.util.Collections;
import java.util.HashSet;

import proguard.annotation.Keep;

@Keep
public final class lField {

    @Keep
    public lField(lTable table, String name, int type, lField... links) {
        this.table = table;
        this.name = name;
        this.type = type;
        if (links.length > 0) {
            this.linkToAnotherTableField = new HashSet<lField>();
            Collections.addAll(linkToAnotherTableField, links);
        } else {
            this.linkToAnotherTableField = null;
        }
    }

    @Keep
    public lField(lField clone) {
        this.table = clone.getTable();
        this.name = clone.getName();
        this.data = clone.getData();
        this.type = clone.getType();
        this.linkToAnotherTableField = clone.getLinks();
    }

    private final lTable table;
    private final String name;
    private final int type;
    private Object data;

    private final HashSet<lField> linkToAnotherTableField;

    @Keep
    public lTable getTable() {
        return table;
    }

    @Keep
    public String getName() {
        return name;
    }

    @Keep
    public String getFullPath() {
        return getTable().getName() + "." + getName();
    }

    @Keep
    public int getType() {
        return type;
    }

    @Keep
    public Object getData() {
        return data;
    }

    @Keep
    public void setData(Object data) {
        this.data = data;
    }

    @Keep
    public HashSet<lField> getLinks() {
        return linkToAnotherTableField;
    }

    @Keep
    public boolean hasLinks() {
        return (linkToAnotherTableField != null) && (!linkToAnotherTableField.isEmpty());
    }

    @Keep
    public boolean isLinkedTo(lTable linked) {
        boolean ret = false;
        if (hasLinks()) {
            for (lField field : linkToAnotherTableField) {
                // Matches by table, through lTable's equals.
                if (field.table.equals(linked)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Keep
    public lField getLinkedField(lTable linked) {
        lField ret = null;
        if (hasLinks()) {
            for (lField field : linkToAnotherTableField) {
                // If several links point to the same table, which one comes back depends on hash
                // order; null when none match.
                if (field.table.equals(linked)) {
                    ret = field;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return getFullPath();
    }
}
