/*
 * Static helpers for display and notifications: distance conversion, name, time and byte-size
 * formatting, posting and cancelling system notifications with an optional downloaded avatar,
 * square-cropping bitmaps, and folding long ids into notification ids. The distance unit and the
 * notification sound and vibration follow ScadePref values that are read on each call. Resources
 * and system services are reached through QuadaZaApplication's context.
 */
package com.quadaza.scade.application.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.Calendar;

public final class ApplicationUtils {

    /**
     * Sentinel width for scaleImage that means "keep the shorter side"; nothing in this class
     * reassigns it.
     */
    private static int SCALE_BY_MOST = -1;

    /**
     * The input is in miles. It is returned unchanged when the miles setting is on, otherwise
     * converted to kilometres, e.g. 10 becomes 16.1.
     */
    public static double convertDistance(final double distanceMi) {
        return ScadePref.DISTANCE_IN_MI.getBool(false) ?
                distanceMi :
                distanceMi * 1.61;
    }

    /**
     * Appends the age after a comma unless skipAge is set, e.g. ("X", 25, false) gives "X, 25".
     */
    public static String compileName(String name, Object age, boolean skipAge) {
        if (!skipAge) name = name + ", " + age;
        return name;
    }

    /**
     * Pads values below 10 with one zero for clock display: 7 gives "07" and 12 gives "12".
     */
    public static String formatIntToStringIf10(int time) {
        return String.valueOf(
                (time < 10 ? ("0" + time) : Integer.valueOf(time))
        );
    }

    /**
     * A null header falls back to the application display name. Posting with an id that is already
     * showing replaces that notification.
     */
    public static void showNotification(final int id,
                                        final String header,
                                        final String message,
                                        final String avatarUrl,
                                        final PendingIntent pendingIntent) {
        final NotificationCompat.Builder notification = createNotification((header == null ?
                        QuadaZaApplication.getContext().getResources().getString(R.string.application_display_name) :
                        header),
                message,
                avatarUrl
        );
        // Without a pending intent the notification has no tap action.
        if (pendingIntent != null) notification.setContentIntent(pendingIntent);

        // Gets an instance of the NotificationManager service
        final NotificationManager notificationManager = (NotificationManager)
                QuadaZaApplication.getContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        notificationManager.notify(id, notification.build());
    }

    /**
     * Takes the same id that was given to showNotification; cancelling an id that is not showing
     * does nothing.
     */
    public static void removeNotification(final int notificationId) {
        ((NotificationManager)
                QuadaZaApplication.getContext().
                        getSystemService(Context.NOTIFICATION_SERVICE)
        ).cancel(notificationId);
    }

    /**
     * The avatar is downloaded on the calling thread before the builder is returned, so posting
     * waits for the network; called from GcmIntentService, this runs on its worker thread.
     */
    private static NotificationCompat.Builder createNotification(final String title,
                                                                 final String text,
                                                                 final String avatarUrl) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(QuadaZaApplication.getContext())
                .setSmallIcon(R.mipmap.push_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // when photo is not null - add avatar
        if (avatarUrl != null)
            try {
                InputStream avatar = (InputStream) new URL(avatarUrl).getContent();
                // SCALE_BY_MOST crops the avatar to a centred square at its shorter side without
                // resizing it. An IOException during the download leaves the notification without
                // a large icon.
                builder.setLargeIcon(scaleImage(SCALE_BY_MOST,
                        BitmapFactory.decodeStream(avatar)
                ));
                avatar.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // check for "vibration" and "sound" state in settings
        int defaults = Notification.DEFAULT_LIGHTS;

        // Lights are always included; vibration and sound are added when their settings allow, and
        // both settings default to true.
        if (ScadePref.PUSH_VIBRATION.getBool(true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (ScadePref.PUSH_SOUND.getBool(true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        return builder;
    }

    /**
     * seconds holds an epoch time in seconds, possibly wrapped in quotes, and the label shows how
     * long ago that was, after the useOnly prefix. With no time and no useOnly the view is hidden;
     * with only useOnly the view shows just that text.
     */
    public static void convertSecondsToString(final TextView textView,
                                              String useOnly,
                                              final String seconds,
                                              final boolean isFullVersion) {
        final Resources resources = QuadaZaApplication.getContext().getResources();
        final StringBuilder resultTime = new StringBuilder(useOnly != null ? useOnly : "");

        boolean skipD = false;
        // check status of online
        if (seconds != null && seconds.length() != 0) {
            final long nowDate = (Calendar.getInstance().getTimeInMillis() / 1000);
            // A non-numeric value throws NumberFormatException here. A future time gives a
            // negative age, which lands in the "now" branch.
            final long lastConnect = nowDate - Long.valueOf(seconds.replace("\"", ""));

            // Picks the largest unit that stays under its limit: 5400 seconds ago is 90 minutes,
            // which becomes 1 hour, so the label is "1" plus letter_h, with a space between them
            // in the full version.
            if (lastConnect < 60) {
                resultTime.append(resources.getString(R.string.letter_now));
                skipD = true;
            } else {
                final long minutes = lastConnect / 60;
                if (minutes < 60) {
                    resultTime.append(minutes);
                    if (isFullVersion) resultTime.append(" ");
                    resultTime.append(resources.getString(R.string.letter_m));
                } else {
                    final long hours = minutes / 60;
                    if (hours < 24) {
                        resultTime.append(hours);
                        if (isFullVersion) resultTime.append(" ");
                        resultTime.append(resources.getString(R.string.letter_h));
                    } else {
                        final long days = hours / 24;
                        if (days < 7) {
                            resultTime.append(days);
                            if (isFullVersion) resultTime.append(" ");
                            resultTime.append(resources.getString(R.string.letter_d));
                        } else {
                            final long weeks = days / 7;
                            resultTime.append(weeks);
                            if (isFullVersion) resultTime.append(" ");
                            resultTime.append(resources.getString(R.string.letter_w));
                        }
                    }
                }
            }

            // The full version adds letter_old after the unit, except for "now".
            if (isFullVersion && !skipD)
                resultTime.append(" ").append(resources.getString(R.string.letter_old));
        } else if (useOnly == null) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(resultTime.toString());
    }

    /**
     * Up to 1024 bytes, the value is shown as a double, e.g. 500 gives "500.0 B". Above that it is
     * divided into KB or MB, scaled by 100 and truncated to two decimals: 1536 gives 150, so "1.5
     * KB", and 3145728 gives "3.0 MB". MB is the largest unit.
     */
    public static String convertBytes(final long bytes) {
        final StringBuilder builder = new StringBuilder();

        double result = bytes;
        double before;

        if (result > 1024) {
            before = result / 1024;
            result = before;

            if (result > 1024) before = before / 1024 * 100;
            else before *= 100;

            if (result > 1024) {
                builder.append((int) before / 100.0).append(" MB");
            } else {
                builder.append((int) before / 100.0).append(" KB");
            }
        } else builder.append(result).append(" B");

        return builder.toString();
    }

    /**
     * Crops the bitmap to a centered square and scales it to the given width.
     * SCALE_BY_MOST keeps the size of the shorter side, 0 returns the source unchanged.
     *
     * @param src  Bitmap which will be scaled
     * @param dstW destination width
     * @return Scaled bitmap, or null on failure
     */
    public static Bitmap scaleImage(int dstW, Bitmap src) {
        Bitmap retBitmap;

        if (dstW == 0)
            return src;

        try {
            final int widthImage = src.getWidth();
            final int heightImage = src.getHeight();

            final boolean isLandscape = widthImage > heightImage;
            // With SCALE_BY_MOST the target is the shorter side, so the scale is 1.0. A 400x300
            // bitmap is cropped from x 50 to a 300x300 square, and a dstW of 150 would scale it by
            // 0.5.
            dstW = SCALE_BY_MOST == dstW ?
                    (isLandscape ? heightImage : widthImage) : dstW;

            final int sizeImage = isLandscape ? heightImage : widthImage;
            final float scaleValue = (float) dstW / sizeImage;

            // create the matrix object
            final Matrix matrix = new Matrix();

            // resize the bit map
            matrix.postScale(scaleValue, scaleValue);

            // create the cropped and scaled Bitmap
            if (isLandscape) {
                retBitmap = Bitmap.createBitmap(src, (widthImage - heightImage) / 2, 0, heightImage, heightImage, matrix, true);
            } else {
                retBitmap = Bitmap.createBitmap(src, 0, (heightImage - widthImage) / 2, widthImage, widthImage, matrix, true);
            }

        } catch (Exception e) {
            // Any failure, including a null source from a failed decode, returns null instead of
            // throwing.
            e.printStackTrace();
            retBitmap = null;
        }

        return retBitmap;
    }

    public static String getDisplayDistanceWithCurrency(final String distanceMi) {
        // A null input returns null. Adding 0.5 before rounding pushes values up: 3.2 miles in km
        // is 5.152, plus 0.5 is 5.652, so 6; a whole 5.0 becomes 5.5 and also rounds to 6.
        return distanceMi == null ? null :
                (((int) Math.round(convertDistance(Double.valueOf(distanceMi)) + 0.5)) +
                        " " +
                        QuadaZaApplication.getContext().getResources().getString(
                                ScadePref.DISTANCE_IN_MI.getBool(false) ?
                                        R.string.letter_mi :
                                        R.string.letter_km
                        )
                );
    }

    public static int getIntFromLong(final long value) {
        // Keeps the low 32 bits and drops the sign: -5 gives 5, and 4294967301 (2^32 + 5) also
        // gives 5.
        return Math.abs(new BigInteger(value + "").intValue());
    }

    /**
     * Parses a decimal string to long first; a null or non-numeric value throws
     * NumberFormatException.
     */
    public static int getIntFromString(final String value) {
        return getIntFromLong(Long.valueOf(value));
    }
}
