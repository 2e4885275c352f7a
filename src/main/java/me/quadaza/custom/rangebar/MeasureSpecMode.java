/*
 * Wraps the three View.MeasureSpec mode constants in an enum, so a packed measure spec can be
 * turned into a typed mode and the mode back into its raw int value.
 */
package me.quadaza.custom.rangebar;

import android.view.View;

public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public static MeasureSpecMode getMode(int measureSpec) {
        final int modeValue = View.MeasureSpec.getMode(measureSpec);
        for (MeasureSpecMode mode : values()) {
            if (mode.getModeValue() == modeValue) {
                return mode;
            }
        }
        // Reached only if the extracted mode bits match none of the three constants.
        return null;
    }

    public int getModeValue() {
        return mModeValue;
    }
}
