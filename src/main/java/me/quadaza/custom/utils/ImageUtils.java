/*
 * Image and file helpers that resolve a color across API levels and locate files under an images
 * folder in internal storage. They also copy a cached image into a shared tmp.jpg, save bitmaps
 * there as JPEG and turn drawables into bitmaps. getFile maps a URL to a cache file in that
 * folder. The copy and save paths both use getTmpFile, so each overwrites the same file.
 */
package me.quadaza.custom.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.quadaza.lib.CoreApiManager;

public final class ImageUtils {

    public static int getColorWrapper (Context context, int id) {
        // Context.getColor exists from API 23; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static File getParentDir () {
        File dir = new File(CoreApiManager.getContext().getFilesDir().getAbsolutePath(), "images");
        // The mkdirs result is ignored, so the directory is returned whether or not creation
        // succeeded.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public static File getTmpFile () {
        File mediaFile = null;
        try {
            // A fixed name, so every caller shares one file; if createNewFile throws, the File
            // object is still returned.
            mediaFile = new File(getParentDir(), "tmp.jpg");
            if (!mediaFile.exists())
                mediaFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    public static File getRandomFile () {
        File mediaFile = null;
        try {
            // Named by the current millisecond, so two calls within the same millisecond return
            // the same file.
            mediaFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            if (!mediaFile.exists())
                mediaFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    public static File getTmpFileFromSaved (String url) {
        File mediaFile = getTmpFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(getFile(url, false));
            out = new FileOutputStream(mediaFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            ApiLogWriter.exceptionToFile("ImagesCache:getTmpFileFromSaved", e);
            try {
                if (in != null) in.close();
                if (out != null) out.close();
                // On failure the partial copy is deleted, yet the File is still returned.
                mediaFile.delete();
            } catch (Exception e1) {
                ApiLogWriter.exceptionToFile("ImagesCache:getTmpFileFromSaved", e1);
            }
        }
        return mediaFile;
    }

    public static boolean saveTmpFileIfSquare (ContentResolver cr, Uri source) {
        Bitmap bm = null;
        boolean isNeedCrop = true;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            InputStream in = cr.openInputStream(source);
            bm = BitmapFactory.decodeStream(in, null, opt);
            // The whole image is decoded just to read its size. If decoding fails, outWidth and
            // outHeight are both -1, so the result is false and nothing is saved.
            isNeedCrop = opt.outWidth != opt.outHeight;
            if (in != null) in.close();
        } catch (IOException e) {
            ApiLogWriter.exceptionToFile("ImagesCache:saveTmpFileIfSquare", e);
        }
        if (!isNeedCrop && bm != null) {
            saveTmpFile(cr, bm);
        }
        // True means the image is not square, or could not be opened, and still needs cropping.
        return isNeedCrop;
    }

    public static Uri saveTmpFile (ContentResolver cr, Bitmap bitmap) {
        OutputStream outputStream = null;
        Uri rv = Uri.fromFile(getTmpFile());
        try {
            outputStream = cr.openOutputStream(rv);
            if (outputStream != null) {
                // Writes a quality-100 JPEG into tmp.jpg; the Uri is returned even when writing
                // failed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
        } catch (IOException e) {
            ApiLogWriter.exceptionToFile("ImagesCache:saveTmpFile", e);
        } finally {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ApiLogWriter.exceptionToFile("ImagesCache:saveTmpFile", e);
                }
        }
        return rv;
    }

    public static Bitmap drawableToBitmap (int resId) {
        Drawable drawable = CoreApiManager.getContext().getResources().getDrawable(resId);
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, so each side is clamped to at least
            // one pixel.
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bmp;
    }

    static synchronized File getFile (String url, boolean notCreateIfNoExist) throws IOException, PackageManager.NameNotFoundException {
        File mediaFile;
        // Slashes are dropped to make a flat name; e.g. "a/b/c.jpg" becomes "abc.jpg".
        mediaFile = new File(getParentDir(), url.replaceAll("/", ""));
        // A missing file also has length 0, so missing and empty files are treated alike. Each is
        // deleted, then recreated empty, or replaced by null when notCreateIfNoExist is true.
        if (mediaFile.length() == 0) {
            mediaFile.delete();
            if (!notCreateIfNoExist) {
                mediaFile.createNewFile();
            } else {
                mediaFile = null;
            }
        }
        return mediaFile;
    }
}
