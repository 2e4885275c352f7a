/*
 * Square ImageView that loads an avatar with Glide, lets a subclass transform the bitmap off the
 * main thread, then shows the result. Loading from a URL or the default resource only stores the
 * bitmap in processing. The next onDraw sees it, draws nothing and starts an AvatarLoader thread,
 * which calls processing(Bitmap) and posts setImageBitmap and imageDone to the main thread.
 * imageDone clears processing and skip, marks the image as set and notifies the AvatarLoading
 * callback.
 */
package me.quadaza.custom.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.CoreApiManager;

public abstract class __AvatarBase extends ImageView implements RequestListener<String, GlideDrawable> {
	protected static final String maleDef = "Default male avatar";
	protected static final String femaleDef = "Default female avatar";
	/**
	 * Last URL requested; a repeat request for the same URL is skipped. showDefault leaves this
	 * unchanged, so asking again for a URL that failed is skipped too.
	 */
	protected String path = null;
	/**
	 * Drawable resource for the fallback image; -1 means none, and then showDefault only clears
	 * the Glide request.
	 */
	protected int defaultPhotoId = -1;
	private Bitmap processing = null;
	private boolean skip = false;
	private boolean isImageSetup = false;
	public __AvatarBase (Context context) {
		super(context);
	}

	public __AvatarBase (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public __AvatarBase (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0) {
			setMeasuredDimension(width, width);
		}
		// Passing the width spec for both dimensions makes ImageView measure a square sized by
		// width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw (Canvas canvas) {
		if (processing == null) {
			super.onDraw(canvas);
		} else if (!skip) {
			skip = true;
			new AvatarLoader().start();
		}
	}

	private AvatarLoading callback;
	/**
	 * Use to set up callback for avatar, when avatar will be drawn
*/
	public void setCallback (AvatarLoading callback) {
		this.callback = callback;
	}
	/**
	 * Use to show photo by it's user id in Default, DB
*/
	public final void showPhotoByUser (String userId) {
		ApiObjectPhoto data = CoreApiManager.getDefaultPhoto(userId);
		if (data == null) {
			showDefault();
		} else {
			showPhotoByUrl(data.getPhotoUrl());
		}
	}
	/**
	 * Use to show photo by it's object
*/
	public final void showPhotoByObject (ApiObjectPhoto data) {
		if (data == null) {
			showDefault();
		} else {
			showPhotoByUrl(data.getPhotoUrl());
		}
	}
	/**
	 * Use to show photo by it's Url
*/
	public final void showPhotoByUrl (String path) {
		if (path == null) {
			showDefault();
		} else if (!path.equals(this.path)) {
			isImageSetup = false;
			this.path = path;
			processing = null;
			if (getContext() != null) {
				Glide.with(getContext()).load(this.path).centerCrop().error(defaultPhotoId).dontAnimate().listener(this).into(this);
			}
		} else {
			ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, "SKIP for " + path);
		}
	}

	@Override
	public boolean onException (Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
		ApiLogWriter.exceptionToFile("AvatarBase:onException", e);
		showDefault();
		// Returning true tells Glide the failure is handled, so Glide does not set the error
		// drawable itself.
		return true;
	}

	@Override
	public boolean onResourceReady (GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
		ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, toString() + "\n" + model + (isFromMemoryCache ? " was get cache" : " was downloaded"));
		processing = resource instanceof GifDrawable ? ((GifDrawable) resource).getFirstFrame() : ((GlideBitmapDrawable) resource).getBitmap();
		// Returning false lets Glide set the drawable into the view as usual, and the redraw that
		// follows starts processing.
		return false;
	}

	public boolean isImageSetup () {
		return isImageSetup;
	}

	/**
	 * Use to show default photo in thread and send callback
*/
	public void showDefault () {
		// Cancels any pending Glide load so it cannot overwrite the default image.
		Glide.clear(this);
		if (defaultPhotoId > -1) {
			UiMain.workInBackgroundThread(new Runnable() {
				@Override public void run () {
					// Decoding runs off the main thread; postInvalidate then triggers onDraw,
					// which processes this bitmap like a downloaded one.
					processing = BitmapFactory.decodeResource(getResources(), defaultPhotoId);
					postInvalidate();
				}
			});
		}
	}

	protected void setDefaultPhotoId (int resId) {
		this.defaultPhotoId = resId;
	}

	/**
	 * Use to processing image. If you don't want to processing image - return source image. It called in BACKGROUND thread.
*/
	protected abstract Bitmap processing (Bitmap source);

	class AvatarLoader extends Thread {

		@Override public void run () {
			if (processing != null) {
				final Bitmap b = processing(processing);
				UiMain.workInMainThread(new Runnable() {
					@Override public void run () {
						setImageBitmap(b);
						imageDone(b);
					}
				});
			} else {
				// Falls back to the default image if a new URL cleared processing before this
				// thread ran.
				showDefault();
			}
		}
	}

	void imageDone (Bitmap b) {
		isImageSetup = true;
		processing = null;
		skip = false;
		if (callback != null) callback.done(b);
		postInvalidate();
	}
}
