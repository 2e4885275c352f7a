// Part of the Facebook and VK SDK stand-ins (their photo APIs can't be had here): the stand-in accounts'
// albums are the device's own pictures. Every folder under the public Pictures directory is an
// album, and its image files are the album's photos, newest first.
package com.facebook.internal;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class DevicePhotos
{
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    private DevicePhotos()
    {
    }

    /** The album folders, by name. */
    public static List<File> albums()
    {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] dirs = root == null ? null : root.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.isDirectory() && !file.isHidden();
            }
        });
        List<File> list = dirs == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(dirs));
        Collections.sort(list, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    /** The image files of one album folder, newest first. */
    public static List<File> photos(File album)
    {
        File[] files = album.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                return file.isFile() && !file.isHidden() && dot > 0
                        && IMAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
            }
        });
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return list;
    }

    /** A stable positive id of a file or folder (FNV-1a over its path). */
    public static long id(File file)
    {
        long hash = 0xcbf29ce484222325L;
        for (char c : file.getAbsolutePath().toCharArray())
        {
            hash ^= c;
            hash *= 0x100000001b3L;
        }
        return hash & Long.MAX_VALUE;
    }

    public static String url(File file)
    {
        return Uri.fromFile(file).toString();
    }

    /** Width and height of an image file; zeros when it can't be read. */
    public static int[] size(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
