/*
 * Shows a photo count in a child TextView and stays hidden until a count is first set. The count
 * can be set directly, lowered by one, or taken from an lQuery result delivered through
 * operationDone. That result is posted onto the view's UI thread before the text changes.
 */
package com.quadaza.scade.ui.view.layout.cards.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadaza.scade.R;

import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

public final class PhotoCount extends FrameLayout implements lFactoryOperationCallback {
	private TextView photoCount;
	private int count = 0;

	public PhotoCount(final Context context) {
		super(context);
	}

	public PhotoCount(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoCount(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// show uses this field, so it must not be called before inflation finishes.
		photoCount = (TextView) findViewById(R.id.photoCount);

		setVisibility(GONE);
	}

	public void show(final int count) {
		this.count = count;

		photoCount.setText(this.count + "");
		setVisibility(VISIBLE);
	}

	public void decCount() {
		// There is no lower bound, so a count of 0 becomes -1.
		show(count - 1);
	}

	@Override
	public void operationDone(final Object data) {

		post(new Runnable() {

			@Override
			public void run() {
				// The lQuery response is expected to be an Integer; any other type fails the cast
				// inside the posted Runnable.
				show((Integer) (((lQuery) data).getResponseAfterRecompile()));
			}
		});
	}
}
