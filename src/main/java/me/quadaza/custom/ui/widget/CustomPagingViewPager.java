/*
 * ViewPager whose swiping can be turned off entirely, or only in one horizontal direction. Two XML
 * attributes set both flags at inflation, and setPagingAllowed can change the first one later.
 * Each touch and intercept call reaches ViewPager only when paging is allowed and checkTouch
 * accepts the event; otherwise the method returns false, so the pager neither handles nor steals
 * the gesture.
 */
package me.quadaza.custom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.quadaza.core_api.R;
import me.quadaza.custom.utils.ApiLogWriter;

public final class CustomPagingViewPager extends ViewPager {
	private float downTouchPosition;
	private boolean isPagingAllowed;
	private boolean isPagingToLeftAllowed;
	public synchronized boolean isPagingAllowed () {
		return isPagingAllowed;
	}

	public synchronized void setPagingAllowed (boolean isAllowed) {
		isPagingAllowed = isAllowed;
	}
	public CustomPagingViewPager (Context context) {
		super(context);
		init(context, null);
	}

	public CustomPagingViewPager (Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init (Context context, AttributeSet attrs) {
		// Both flags default to true, and any failure while reading them also falls back to true.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerLimitation);
		try {
			isPagingAllowed = ta.getBoolean(R.styleable.ViewPagerLimitation_padding_enable, true);
			isPagingToLeftAllowed = ta.getBoolean(R.styleable.ViewPagerLimitation_padding_to_left_enable, true);
		} catch (Exception e) {
			ApiLogWriter.exceptionToFile("CustomPagingViewPager:init", e);
			isPagingAllowed = true;
			isPagingToLeftAllowed = true;
		} finally {
			if (ta != null)
				ta.recycle();
		}
	}

	private boolean checkTouch (MotionEvent ev) {
		boolean result = true;
		if (!isPagingToLeftAllowed) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downTouchPosition = ev.getRawX();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// Compares the raw screen X saved on down with the move's view-local X; e.g. 100
				// saved and a move at 150 gives false, rejecting that event.
				result = downTouchPosition >= ev.getX();
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isPagingAllowed() && checkTouch(ev) && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isPagingAllowed() && checkTouch(ev) && super.onInterceptTouchEvent(ev);
	}
}
