/*
 * Loading indicator made of a FrameLayout holding one ImageView that spins without end while the
 * window is visible. The dark or light drawable comes from the loaderDark attribute, which
 * defaults to true, and changeTheme can switch it later. show and dismiss hand the visibility
 * change to UiMain.workInMainThread.
 */
package com.quadaza.scade.ui.view.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadaza.scade.R;

import me.quadaza.custom.utils.UiMain;

public final class WaitingLoaderSpinner extends FrameLayout
{
    private ImageView
                image;
    private final Animation
                rotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private boolean
                isDarkTheme = true;

    public WaitingLoaderSpinner(Context context)
    {
        super(context);
        init(context, null);
    }

    public WaitingLoaderSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public WaitingLoaderSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE)
        {
            // The rotation restarts whenever the window becomes visible and is cleared otherwise,
            // so it does not run while the window is hidden.
            image.setAnimation(rotation);
            image.startAnimation(rotation);
        }
        else
            image.clearAnimation();
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoaderAttrs);
            if (ta != null)
            {
                isDarkTheme = ta.getBoolean(R.styleable.LoaderAttrs_loaderDark, true);
                ta.recycle();
            }
        }

        // The child gets the same attributes as the layout, so XML attributes set on the spinner
        // also apply to the image.
        image = new ImageView(context, attrs);
        image.setScaleType(ImageView.ScaleType.CENTER);
        // This passes the inverse of isDarkTheme, which changeTheme inverts back, so the flag
        // keeps its attribute value and only the drawable is set.
        changeTheme(isDarkTheme ? false : true);
        addView(image);
        // One full turn every 750 ms at constant speed, repeated without end, around the image
        // centre.
        rotation.setDuration(750);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
    }

    public void show()
    {
        UiMain.workInMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                setVisibility(VISIBLE);
            }
        });
    }

    public void dismiss()
    {
        UiMain.workInMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                setVisibility(GONE);
            }
        });
    }

    public void changeTheme(boolean isLight)
    {
        isDarkTheme = !isLight;
        image.setImageResource(isDarkTheme ? R.drawable.spinner_dark : R.drawable.spinner);
    }
}
