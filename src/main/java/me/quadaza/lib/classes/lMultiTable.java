/*
 * Table that pools full rows of field values and writes them as one REPLACE statement.
 * addDataRow() queues a list of fields; lDataBase checks isNeedWork() and, when true, calls
 * createMultiInsertRaw(), which builds the statement and empties the pool.
 */
package me.quadaza.lib.classes;

import android.database.DatabaseUtils;

import java.util.ArrayList;

import me.quadaza.lib.interfaces.lEnumField;

import proguard.annotation.Keep;

@Keep
public abstract class lMultiTable extends lTable {

    /**
     * Each inner list is one row; every row is expected to list the same fields in the same order
     * as the first.
     */
    private ArrayList<ArrayList<lField>> data;

    @Keep
    public lMultiTable(String name, lEnumField... values) {
        super(name, values);
        data = new ArrayList<ArrayList<lField>>();
    }

    @Keep
    public void addDataRow(ArrayList<lField> fields) {
        data.add(fields);
    }

    @Keep
    public void clear() {
        data.clear();
    }

    @Keep
    public boolean isNeedWork() {
        return !data.isEmpty();
    }

    @Keep
    public int getCurrentPool() {
        return data.size();
    }

    /**
     * Requires a non-empty pool, or data.get(0) throws. Example: rows (1,"a") and (2,"b") over
     * fields id,name give REPLACE INTO t(id,name) VALUES (1,'a'),(2,'b').
     */
    public final String createMultiInsertRaw() {
        StringBuilder sb = new StringBuilder();
        sb.append("REPLACE INTO ").append(getName()).append("(");
        int count = 0;
        for (lField field : data.get(0)) {
            sb.append(field.getName());
            // Commas go between items only, never after the last.
            if (count < data.get(0).size() - 1) {
                sb.append(",");
            }
            count++;
        }
        sb.append(") VALUES ");
        count = 0;
        for (ArrayList<lField> fields : data) {
            sb.append("(");
            int inCount = 0;
            for (lField field : fields) {
                Object data = field.getData();
                switch (field.getType()) {
                    case 1:
                        sb.append(__lBase.convertInt(data));
                        break;
                    case 2:
                        sb.append(__lBase.convertFloat(data));
                        break;
                    case 3:
                        // text values go in as escaped SQL literals
                        sb.append((data instanceof Boolean || data instanceof Long || data instanceof Double)
                                ? __lBase.convertString(data) : DatabaseUtils.sqlEscapeString(String.valueOf(data)));
                        break;
                    case 4:
                        sb.append(__lBase.convertByte(data));
                        break;
                    default:
                        throw new IllegalArgumentException("incorrect type field in table: " + field.getName() + " type_id=" + field.getType());
                }
                if (inCount < fields.size() - 1) {
                    sb.append(",");
                }
                inCount++;
            }
            sb.append(")");
            if (count < data.size() - 1) {
                sb.append(",");
            }
            count++;
        }
        // The pool is emptied before returning, so a second call without new rows fails.
        clear();
        return sb.toString();
    }

}
