/*
 * Base for SELECT queries: the column set names the fields to read, and subclasses may add where,
 * group and order parts. getQuery() derives FROM and INNER JOIN clauses from the tables those
 * fields belong to and the links between them. fillFromCursor() then stores each cursor row as a
 * map from field to value, which subclasses turn into their own result through
 * getResponseAfterRecompile().
 */
package me.quadaza.lib.classes;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import proguard.annotation.Keep;

@Keep
public abstract class lQuery extends __lBase {

    @Keep
    protected lQuery(lField... column) {
        super(column);
    }

    @Keep
    protected final void setGroupBy(lField... column) {
        if ((column == null) || (column.length == 0)) {
            throw new IllegalArgumentException("Empty group fields are set. Not use if no need.");
        }
        Collections.addAll(this.groupBy, column);
    }

    @Keep
    protected final void setOrderBy(Pair<lField,String>... column) {
        if ((column == null) || (column.length == 0)) {
            throw new IllegalArgumentException("Empty order pair is set. Not use if no need.");
        }
        Collections.addAll(this.orderBy, column);
    }

    @Keep
    protected final void setWhere(lWhere data) {
        if (data == null) {
            throw new IllegalArgumentException("Empty where object is set. Not use if no need.");
        }
        // Replaces any earlier where; it is kept apart from the inherited selection, which
        // getQuery() does not read.
        this.where = data;
    }

    public static final String OrderByAsc = "ASC";
    public static final String OrderByDesc = "DESC";
    private lWhere where = null;
    private HashSet<lField> groupBy = new HashSet<lField>();
    /**
     * A LinkedHashSet, so ORDER BY terms are emitted in call order, and equal pairs collapse.
     */
    private HashSet<Pair<lField,String>> orderBy = new LinkedHashSet<Pair<lField, String>>();
    /**
     * Null until fillFromCursor() runs; then one map per cursor row.
     */
    protected ArrayList<HashMap<lField, Object>> response;

    public final void fillFromCursor(Cursor cursor) {
        response = new ArrayList<HashMap<lField, Object>>(cursor.getCount());
        HashMap<lField, Object> map;
        // The column index follows iteration over row, the same order getQuery() used for the
        // SELECT list, so row must not change between building the query and reading the cursor.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            map = new HashMap<lField, Object>(row.size());
            int count = -1;
            for (lField field : row) {
                count++;
                Object value;
                switch (field.getType()) {
                    case 1:
                        value = cursor.getInt(count);
                        break;
                    case 2:
                        value = cursor.getFloat(count);
                        break;
                    case 3:
                        value = cursor.getString(count);
                        break;
                    // Type 4 is read back as a byte array.
                    case 4:
                        value = cursor.getBlob(count);
                        break;
                    default:
                        // Unknown type codes store null instead of failing.
                        value = null;
                }
                map.put(field, value);
            }
            response.add(map);
        }
    }

    public abstract Object getResponseAfterRecompile();

    public final String getQuery() {
        StringBuilder sb = new StringBuilder("SELECT ");
        StringBuilder sb_tmp = new StringBuilder();
        int count = 0;
        HashSet<lTable> tables = new HashSet<lTable>();
        // Each column adds its table; count puts a comma after every column but the last.
        for (lField field : row) {
            tables.add(field.getTable());
            sb.append(field.getFullPath());
            if (++count < row.size()) {
                sb.append(",");
            }
            sb.append(" ");
        }
        // Example: columns A.x and A.y give SELECT A.x, A.y FROM A.
        if (tables.size() == 1) {
            lTable tab = (lTable) tables.toArray()[0];
            sb.append("FROM ").append(tab.getName());
        } else {
            // Each table that another selected table links to is joined once, with the field pair
            // from findFieldLinkedTo; e.g. if A links to B through A.f and B.g, this yields INNER
            // JOIN B ON A.f = B.g.
            HashSet<lTable> joined = new HashSet<lTable>();
            for (lTable t : tables) {
                for (lTable t1 : tables) {
                    if (t.isLinkedTo(t1) && !joined.contains(t1)) {
                        joined.add(t1);
                        Pair<lField, lField> linkedFields = t.findFieldLinkedTo(t1);
                        sb_tmp.append(" INNER JOIN ").append(t1.getName()).append(" ON ").append(t.getName()).append(".").append(linkedFields.first.getName()).append(" = ").append(t1.getName()).append(".").append(linkedFields.second.getName());
                    }
                }
            }
            // Exactly one table must stay unjoined to serve as FROM; with no columns at all, zero
            // tables fail this check too.
            if (tables.size() == joined.size() + 1) {
                for (lTable t : tables) {
                    if (!joined.contains(t)) {
                        sb.append(" FROM ").append(t.getName());
                    }
                }
                sb.append(sb_tmp);
                sb_tmp.delete(0, sb_tmp.length());
            } else {
                throw new IllegalArgumentException("Must be only 1 unique tables with no links to it. Now are " + (Math.abs(tables.size() - joined.size())));
            }
        }
        if (where != null) {
            sb.append(" WHERE ").append(where.toString());
        }
        if (!groupBy.isEmpty()) {
            sb.append(" GROUP BY ");
            count = 0;
            for (lField g : groupBy) {
                // A group field whose table has no selected column throws.
                if (!tables.contains(g.getTable())) {
                    throw new IllegalArgumentException("Fields for group must be added to selected fields. Not exist " + g.getTable() + "." + g.getName());
                }
                sb.append(g.getTable().getName()).append(".").append(g.getName());
                if (++count < groupBy.size()) {
                    sb.append(",");
                }
                sb.append(" ");
            }
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ");
            count = 0;
            for (Pair<lField, String> g : orderBy) {
                // The same rule holds for order fields; the direction, such as OrderByAsc, is
                // appended as given.
                if (!tables.contains(g.first.getTable())) {
                    throw new IllegalArgumentException("Fields for group must be added to selected fields. Not exist " + g.first.getTable() + "." + g.first.getName());
                }
                sb.append(g.first.getTable().getName()).append(".").append(g.first.getName()).append(" ").append(g.second);
                if (++count < orderBy.size()) {
                    sb.append(",");
                }
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public String toString() {
        // Rebuilds the query on every call, so it can throw just as getQuery() does.
        return getQuery() + "\n" + (this.response == null ? "No data" : "Answer size=" + response.size());
    }

}
