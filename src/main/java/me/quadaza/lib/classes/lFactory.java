/*
 * Process-wide entry point: init() builds the single instance, which reads the database name and
 * version from application meta-data and opens an lDataBase with them. Table changes and queries
 * are wrapped in factory objects that either run on the caller's thread or start a new thread and
 * report through a callback. Every other static call reads instance, so init() must come first; a
 * second init() replaces it with a new helper.
 */
package me.quadaza.lib.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.quadaza.lib.R;
import me.quadaza.lib.interfaces.DataBaseLogCallback;
import me.quadaza.lib.interfaces.DataBaseUpgrade;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;
import me.quadaza.lib.logger.lLogger;

import proguard.annotation.Keep;

@Keep
public final class lFactory {
    private final lDataBase db;
    private final Context context;
    private final DataBaseLogCallback logCallback;
    private static lFactory instance;

    private lFactory(Context context, DataBaseLogCallback logCallback, DataBaseUpgrade upgrade) {
        this.context = context;
        this.logCallback = logCallback;
        int version = 0;
        String name = null;
        try {
            // The meta-data keys are themselves string resources of the library.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Resources res = context.getResources();
            // Inside the try, so a failed package lookup skips logger setup as well.
            lLogger.init(logCallback);
            version = bundle.getInt(res.getString(R.string.lib_version));
            name = bundle.getString(res.getString(R.string.lib_name));
        } catch (PackageManager.NameNotFoundException e) {
            writeToLog("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            // With no meta-data bundle, ai.metaData is null and the read above throws; version
            // then stays 0 and name null.
            writeToLog("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        db = new lDataBase(context, version, name, upgrade);
    }

    static lDataBase getDataBase() {
        // Throws NullPointerException if init() has not run.
        return instance.db;
    }

    @Keep
    public static void init(Context context, DataBaseUpgrade upgrade, DataBaseLogCallback logCallback) {
        instance = new lFactory(context, logCallback, upgrade);
    }

    @Keep
    public static void asyncProcessing(lFactoryOperationCallback callback, lTable... tables) {
        // Runs on a new thread; the callback is called from that thread.
        new lProcessingFactoryObject(callback, tables).start();
    }

    @Keep
    public static void syncProcessing(lTable... tables) {
        // run() is called directly, so the work happens on the calling thread and its exceptions
        // reach the caller; no callback is made.
        new lProcessingFactoryObject(null, tables).run();
    }

    @Keep
    public static void query(lQuery lq, lFactoryOperationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("lFactoryOperationCallback does not set");
        }
        // The result only comes back through the callback, hence the required check.
        new lQueryFactoryObject(lq, callback).start();
    }

    @Keep
    public static void query(lQuery lq) {
        // Runs on the caller's thread; results are left in lq's response.
        new lQueryFactoryObject(lq, null).run();
    }

    @Keep
    public static void cloneBaseToExternalStorage() {
        try {
            File dbDest = new File(Environment.getExternalStorageDirectory() + "/" + instance.db.nameDB);
            File dbSrc = getFileForDataBase();
            dbDest.deleteOnExit();
            try (InputStream in = new FileInputStream(dbSrc); OutputStream out = new FileOutputStream(dbDest)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                out.flush();
            }
            writeToLog("data base was cloned to " + dbDest.getAbsolutePath());
        } catch (IOException e) {
            // I/O errors are only printed; the caller is not told the copy failed.
            e.printStackTrace();
        }
    }

    public static void writeToLog(String message) {
        // instance is still unset while the first constructor runs
        if (instance != null && instance.logCallback != null) {
            instance.logCallback.write(message);
        }
    }

    private static File getFileForDataBase() {
        return new File("/data/data/" + instance.context.getApplicationContext().getPackageName() + "/databases/" + instance.db.nameDB);
    }
}
