package com.quadaza.scade.ui.view.layout.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.quadaza.scade.application.utils.ApplicationUtils;

/**
 * Avatar shown as a circle: the picture is cropped to its centred square, scaled to the measured
 * width as AvatarSquare does, and everything outside the inscribed circle is left transparent.
 */
public class AvatarCircle extends AvatarBase {

    public AvatarCircle(Context context) {
        super(context);
    }

    public AvatarCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on a background thread. Before layout the width is 0 and the square crop is skipped
     * (scaleImage returns the source), so the circle then spans the shorter side of the source.
     */
    @Override
    protected Bitmap processing(Bitmap origin) {
        final Bitmap square = ApplicationUtils.scaleImage(getMeasuredWidth(), origin);
        if (square == null) {
            return null;
        }

        final int size = Math.min(square.getWidth(), square.getHeight());
        if (size <= 0) {
            return square;
        }

        final Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(circle);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        final BitmapShader shader = new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centres the source when it is not square (the unscaled case above).
        final Matrix shift = new Matrix();
        shift.setTranslate(-(square.getWidth() - size) / 2f, -(square.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);

        final float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return circle;
    }
}
