/*
 * Callback that receives the bitmap produced by a finished blur task.
 */
package me.quadaza.custom.blurbehind;

import android.graphics.Bitmap;

public interface OnBlurCompleteListener {
	public void onBlurComplete(Bitmap bitmap);
}
