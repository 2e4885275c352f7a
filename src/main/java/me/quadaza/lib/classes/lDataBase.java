/*
 * SQLite helper that applies lTable changes and runs lQuery text. processing() walks a table's
 * pending rows, or a pooled multi-table's single REPLACE statement, and hands each to work(),
 * which makes the SQL call. Tables are never made in onCreate; when a statement fails with "no
 * such table", work() runs the table's createTable() script and then repeats the same operation.
 * Schema upgrades go to the supplied DataBaseUpgrade, if any.
 */
package me.quadaza.lib.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import me.quadaza.lib.interfaces.DataBaseUpgrade;

final class lDataBase extends SQLiteOpenHelper {

    private static final String TAG = lDataBase.class.getSimpleName();

    /**
     * May be null, in which case a version change is only logged.
     */
    private final DataBaseUpgrade upgrade;

    protected final String nameDB;

    public lDataBase(Context context, int version, String nameDB, DataBaseUpgrade upgrade) {
        super(context, nameDB, null, version);
        this.nameDB = nameDB;
        this.upgrade = upgrade;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing is created here; each table appears on its first failing write.
        lFactory.writeToLog("onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        lFactory.writeToLog("onUpgrade from " + oldVersion + " to " + newVersion);
        if (upgrade != null) {
            upgrade.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Synchronized, so only one table is processed at a time on this helper; work() takes the same
     * lock and re-enters it.
     */
    public synchronized void processing(lTable table) {
        if (table == null) {
            throw new IllegalArgumentException("table data cannot be null");
        }
        ArrayList<lRow> data = table.getRows();
        // A multi-table with pooled rows is written as one REPLACE statement, and its getRows()
        // are ignored. The pool is already cleared by then, so an SQLException here is passed on
        // to the caller, as for the other operations.
        if ((table instanceof lMultiTable) && (((lMultiTable) table).isNeedWork())) {
            String raw = ((lMultiTable) table).createMultiInsertRaw();
            try {
                work(lRow.lRowType.RAW, table, raw);
            } catch (SQLException e) {
                throw e;
            }
        } else {
            for (lRow row : data) {
                // Only INSERT, UPDATE, DELETE and DROP rows act; a RAW row matches no case and is
                // skipped. A DROP row ignores its fields and drops the whole table.
                switch (row.getType()) {
                    case INSERT:
                        work(lRow.lRowType.INSERT, table, row);
                        break;
                    case UPDATE:
                        work(lRow.lRowType.UPDATE, table, row);
                        break;
                    case DELETE:
                        work(lRow.lRowType.DELETE, table, row);
                        break;
                    case DROP:
                        work(lRow.lRowType.RAW, table, "DROP TABLE " + table.getName());
                        break;
                }
            }
        }
    }

    /**
     * Not synchronized; the caller owns the returned cursor and must close it.
     */
    public Cursor query(lQuery lq) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(lq.getQuery(), null);
        lFactory.writeToLog("QUERY " + lq.getQuery() + "\nCursor count=" + c.getCount());
        return c;
    }

    /**
     * payload is the SQL string for RAW and an lRow for the other kinds; a null table leaves
     * nameTable null and disables the create-and-retry step.
     */
    private synchronized void work(lRow.lRowType type, lTable table, Object payload) throws SQLException {
        String nameTable = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (table != null) {
            nameTable = table.getName();
        }
        boolean createTable = false;
        switch (type) {
            case RAW:
                try {
                    db.execSQL((String) payload);
                    lFactory.writeToLog((String) payload);
                } catch (SQLException e) {
                    // Only this message text triggers table creation; every other SQLException
                    // reaches the caller.
                    if (e.getMessage().contains("no such table")) {
                        createTable = true;
                    } else {
                        throw e;
                    }
                }
                break;
            case DELETE: {
                lRow row = (lRow) payload;
                try {
                    // whereArgs is null, so the selection text must carry its values inline; a
                    // null selection deletes every row.
                    int affected = db.delete(nameTable, row.getSelection(), null);
                    lFactory.writeToLog("DELETE " + table + " :: " + row.getSelection() + "\nDeleted rows=" + affected);
                } catch (SQLException e) {
                    if (e.getMessage().contains("no such table")) {
                        createTable = true;
                    } else {
                        throw e;
                    }
                }
                break;
            }
            case UPDATE:
                try {
                    lRow row = (lRow) payload;
                    ContentValues cv = row.getContentValues();
                    // Likewise a null selection here updates every row.
                    int affected = db.update(nameTable, cv, row.getSelection(), null);
                    lFactory.writeToLog("UPDATE " + table + " :: " + row.getSelection() + " :: " + cv.toString() + "\nUpdated rows=" + affected);
                } catch (SQLException e) {
                    if (e.getMessage().contains("no such table")) {
                        createTable = true;
                    } else {
                        throw e;
                    }
                }
                break;
            case INSERT: {
                lRow row = (lRow) payload;
                ContentValues cv = row.getContentValues();
                try {
                    // insertOrThrow makes a missing table surface as an SQLException the retry can
                    // catch, rather than a -1 return.
                    long id = db.insertOrThrow(nameTable, null, cv);
                    lFactory.writeToLog("INSERT " + table + " :: " + cv.toString() + "\nInserted Id=" + id);
                } catch (SQLException e) {
                    if (e.getMessage().contains("no such table")) {
                        createTable = true;
                    } else {
                        throw e;
                    }
                }
                break;
            }
        }
        // Example: an insert into a table that does not exist yet fails, runs createTable(), then
        // inserts again; the lock is re-entrant, so the nested calls don't block.
        if ((table != null) && (createTable)) {
            work(lRow.lRowType.RAW, table, table.createTable());
            work(type, table, payload);
        }
    }

}
