package com.quadaza.scade.ui.view.TextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.consts.CustomTypeface;

/**
 * TextView drawn with one of the app's fonts (CustomTypeface), chosen in XML with the
 * customTypeface attribute or in code with setupNewTypeface. Without either it keeps the
 * default font.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        try {
            // The enum values of the attribute are the CustomTypeface ordinals.
            final int index = a.getInt(R.styleable.CustomTextView_customTypeface, -1);
            if (index >= 0 && index < CustomTypeface.values().length) {
                setupNewTypeface(CustomTypeface.values()[index]);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * The fonts are loaded in QuadaZaApplication.onCreate; a font that is not loaded leaves the
     * current one.
     */
    public void setupNewTypeface(CustomTypeface typeface) {
        final Typeface font = QuadaZaApplication.getTypefaceByIndex(typeface.ordinal());
        if (font != null) {
            setTypeface(font);
        }
    }
}
