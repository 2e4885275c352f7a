/*
 * Base for row and query objects: holds a set of lField columns plus an optional lWhere, turns the
 * columns into ContentValues keyed by field name according to each field's type code, and renders
 * the selection as text. The static converters cast raw field data and are shared with the
 * multi-row REPLACE builder.
 */
package me.quadaza.lib.classes;

import android.content.ContentValues;

import java.util.Collections;
import java.util.HashSet;

/**
 * @hide
 */
abstract class __lBase {

    /**
     * Null until setSelection() is called; getSelection then returns null.
     */
    protected lWhere selection;

    /**
     * lField keeps identity equality, so the same field object added twice is stored once;
     * iteration follows hash order, not the order given.
     */
    protected final HashSet<lField> row = new HashSet<lField>();

    protected __lBase(lField... column) {
        Collections.addAll(row, column);
    }

    protected void setSelection(lWhere where) {
        selection = where;
    }

    public static byte convertByte(Object data) {
        return (Byte) data;
    }

    public static int convertInt(Object data) {
        return (Integer) data;
    }

    public static float convertFloat(Object data) {
        // A Double is narrowed, e.g. 2.5 becomes 2.5f; any type other than Double or Float fails
        // the cast.
        return data instanceof Double ? (float) (double) (Double) data : (Float) data;
    }

    public static String convertString(Object data) {
        // Boolean, Long and Double come out bare, e.g. true gives true; anything else is wrapped
        // in double quotes, e.g. abc gives "abc".
        return (data instanceof Boolean || data instanceof Long || data instanceof Double) ? data.toString() : "\"" + data + "\"";
    }

    public final ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        for (lField item : row) {
            Object data = item.getData();
            // Type codes: 1 int, 2 float, 3 text, 4 byte; any other code aborts the whole build.
            switch (item.getType()) {
                case 1:
                    cv.put(item.getName(), convertInt(data));
                    break;
                case 2:
                    cv.put(item.getName(), convertFloat(data));
                    break;
                case 3:
                    cv.put(item.getName(), String.valueOf(data));
                    break;
                case 4:
                    cv.put(item.getName(), convertByte(data));
                    break;
                default:
                    throw new IllegalArgumentException("incorrect type field in table: " + item.getName() + " type_id=" + item.getType());
            }
        }
        return cv;
    }

    public final String getSelection() {
        return selection == null ? null : selection.toString();
    }

}
