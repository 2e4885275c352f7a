/*
 * Hook called with the open SQLiteDatabase and the old and new schema versions during an upgrade.
 */
package me.quadaza.lib.interfaces;

import android.database.sqlite.SQLiteDatabase;

public interface DataBaseUpgrade {

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
