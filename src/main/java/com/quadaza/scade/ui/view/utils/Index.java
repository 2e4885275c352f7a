/*
 * Draws a count badge: a bitmap oval with the number centred over it, right-aligned to a given x.
 * init sets up the text paint and must run before setData or setVioletColor, since both measure
 * the text with that paint. setData or setVioletColor then loads the background and the text
 * bounds, and draw paints them onto a canvas. setData and draw are synchronized on the instance,
 * so draw cannot run while setData swaps the bitmap.
 */
package com.quadaza.scade.ui.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.consts.CustomTypeface;

import me.quadaza.custom.utils.ImageUtils;

public final class Index {

    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String value = null;
    private Bitmap textBackground;
    private int leftOffsetBackground;
    private Rect rectForText = new Rect();

    public void init(Context context) {
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.notice_text_size));
        try {
            // If the typeface lookup throws, the paint keeps its default typeface and the text is
            // still drawn.
            paintText.setTypeface(QuadaZaApplication.getTypefaceByIndex(CustomTypeface.Lato_Regular.ordinal()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVioletColor(int data, int right) {
        if (data == 0) {
            this.value = null;
        } else {
            this.value = String.valueOf(data);
            paintText.getTextBounds(value, 0, value.length(), rectForText);
        }

        // Loaded even when data is 0, so a violet badge still shows an empty oval.
        textBackground = ImageUtils.drawableToBitmap(R.drawable.shape_oval_violet_2);
        // Aligns the badge's right edge with right: right 200 and a 40 px bitmap give a left
        // offset of 160.
        this.leftOffsetBackground = right - textBackground.getWidth();
    }


    public synchronized void setData(int data, int right) {
        if (textBackground != null) {
            // The old bitmap is freed before a new one is loaded; for a count of 0 it stays null
            // and draw paints nothing.
            textBackground.recycle();
            textBackground = null;
        }

        if (data == 0) {
            this.value = null;
        } else {
            // Counts of 100 or more show as "99+". Counts below 10 use the small oval and larger
            // counts the wider one.
            this.value = String.valueOf(data < 100 ? data : "99+");
            textBackground = ImageUtils.drawableToBitmap(data < 10 ? R.drawable.shape_oval_red_2 : R.drawable.shape_oval_red_2_10);
            this.leftOffsetBackground = right - textBackground.getWidth();
            paintText.getTextBounds(value, 0, value.length(), rectForText);
        }
    }


    public synchronized void draw(Canvas canvas) {
        if (textBackground != null) {
            canvas.drawBitmap(textBackground, leftOffsetBackground, 0, paintBackground);
            if (this.value != null) {
                // Text x is the left offset plus 0.45 of the width gap, and y is the baseline:
                // text height plus half the height gap. A 40x40 bitmap with 14x20 text bounds
                // gives x = left + 11.7 and y = 30.
                canvas.drawText(this.value, (float) (this.leftOffsetBackground + 0.45 * Math.abs(textBackground.getWidth() - rectForText.width())), (float) (rectForText.height() + 0.5 * Math.abs(textBackground.getHeight() - rectForText.height())), paintText);
            }
        }
    }
}
