package me.quadaza.custom.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import me.quadaza.lib.CoreApiManager;

/**
 * Appends timestamped log lines to a file in the app's private files folder. The file can be
 * uploaded to the support chat (getLogFile) and is cleared after that (clearLogs).
 * Every method may be called from any thread and never throws. Lines written before
 * CoreApiManager.init knows the context are kept in memory and written with the next line.
 */
public final class ApiLogWriter {

    public enum Prefix {
        MAIN, CUSTOM, ACTIVITY_STATE, DATA_BASE, PUSH, REST_OUT, WS_IN, WS_OUT
    }

    private static final String DIR_NAME = "logs";
    private static final String FILE_NAME = "api.log";
    /**
     * When the file grows past this size, only its newest half is kept.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;
    /**
     * Lines kept in memory while no context is known; the oldest are dropped first.
     */
    private static final int MAX_PENDING_LINES = 500;

    private static final Object lock = new Object();
    private static final ArrayDeque<String> pending = new ArrayDeque<String>();
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private ApiLogWriter() {
    }

    public static void writeToFile(Prefix prefix, String message) {
        write("[" + prefix + "] " + message);
    }

    public static void exceptionToFile(String tag, Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            write("[EXCEPTION] " + tag + ": " + sw.toString().trim());
        } catch (Throwable ignored) {
            // logging must never throw
        }
    }

    /**
     * Deletes the log file and the lines not written yet.
     */
    public static void clearLogs() {
        synchronized (lock) {
            pending.clear();
            File file = getFile();
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * The log file with every line written so far, or null while no context is known.
     * The file may not exist yet when nothing was logged.
     */
    public static File getLogFile() {
        synchronized (lock) {
            File file = getFile();
            if (file != null) {
                flush(file);
            }
            return file;
        }
    }

    private static void write(String text) {
        try {
            synchronized (lock) {
                pending.addLast(format.format(new Date()) + " " + text + "\n");
                while (pending.size() > MAX_PENDING_LINES) {
                    pending.removeFirst();
                }
                File file = getFile();
                if (file != null) {
                    flush(file);
                }
            }
        } catch (Throwable ignored) {
            // logging must never throw
        }
    }

    /**
     * Writes the pending lines to the file. Lines stay pending when the file can't be written.
     */
    private static void flush(File file) {
        if (pending.isEmpty()) {
            return;
        }
        Writer out = null;
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            for (String line : pending) {
                out.write(line);
            }
            out.close();
            out = null;
            pending.clear();
            if (file.length() > MAX_FILE_SIZE) {
                keepTail(file, MAX_FILE_SIZE / 2);
            }
        } catch (IOException ignored) {
            // the lines are written with the next one
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void keepTail(File file, long size) throws IOException {
        byte[] tail = new byte[(int) size];
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.seek(raf.length() - size);
            raf.readFully(tail);
            // start at the first whole line
            int start = 0;
            while (start < tail.length && tail[start] != '\n') {
                start++;
            }
            start = Math.min(start + 1, tail.length);
            raf.seek(0);
            raf.write(tail, start, tail.length - start);
            raf.setLength(tail.length - start);
        } finally {
            raf.close();
        }
    }

    private static File getFile() {
        Context context;
        try {
            context = CoreApiManager.getContext();
        } catch (NullPointerException e) {
            // CoreApiManager.init has not run yet
            return null;
        }
        if (context == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), DIR_NAME), FILE_NAME);
    }
}
