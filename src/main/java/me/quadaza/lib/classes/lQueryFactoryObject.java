/*
 * Runs an lQuery against the shared database, fills it from the cursor, and hands the query object
 * itself to the callback.
 */
package me.quadaza.lib.classes;

import android.database.Cursor;

import me.quadaza.lib.interfaces.lFactoryOperationCallback;

public class lQueryFactoryObject extends __lFactoryObject {

    public final lQuery lq;

    public lQueryFactoryObject(lQuery lq, lFactoryOperationCallback callback) {
        super(callback);
        this.lq = lq;
    }

    @Override
    public void run() {
        try {
            Cursor cursor = lFactory.getDataBase().query(lq);
            try {
                lq.fillFromCursor(cursor);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            lFactory.writeToLog(e.getMessage());
        }
        super.run();
    }

    @Override
    public Object getData() {
        return lq;
    }

}
