/*
 * Runs Blur.apply on the given bitmap and blur value off the main thread, then passes the result
 * to the listener when the task finishes.
 */
package me.quadaza.custom.blurbehind;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class CacheBlurBehindAndExecuteTask extends AsyncTask<Void, Void, Bitmap> {

	private final int blurValue;
	private final OnBlurCompleteListener onBlurCompleteListener;
	private Bitmap image;

	public CacheBlurBehindAndExecuteTask(Bitmap image, int blurValue, OnBlurCompleteListener onBlurCompleteListener) {
		this.image = image;
		this.blurValue = blurValue;
		this.onBlurCompleteListener = onBlurCompleteListener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return Blur.apply(image, blurValue);
	}


	@Override
	protected void onPostExecute(Bitmap b) {
		super.onPostExecute(b);
		// AsyncTask calls onPostExecute on the main thread, so the listener receives the bitmap
		// where it can update views.
		onBlurCompleteListener.onBlurComplete(b);
	}
}
