/*
 * A profile header that shows name and age with a verification mark, the city, and an optional
 * distance. It stays invisible until show fills it. setupData restyles every text for the light or
 * dark theme before setting any values. Three quick taps on the name show the user id in a toast.
 * A delayed handler message resets the tap count after a pause.
 */
package com.quadaza.scade.ui.view.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.view.TextView.VerifyWithNameTextView;

@SuppressWarnings("ConstantConditions")
public final class ProfileInfo extends RelativeLayout implements Handler.Callback{
	private VerifyWithNameTextView nameAndAge;
	private TextView city;
	private TextView distance;
	private TextView timeStump;
	/**
	 * Counts ACTION_DOWN events on the name whose gaps stay under 500 ms.
	 */
	private int countClicks = 0;
	/**
	 * Message 1 is the only one used; it resets the tap counter.
	 */
	private Handler handler = new Handler(this);
	private String id = null;

	public ProfileInfo(Context context) {
		super(context);
		init();
	}

	public ProfileInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProfileInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// INVISIBLE keeps the layout space reserved until data arrives.
		setVisibility(INVISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameAndAge = (VerifyWithNameTextView) findViewById(R.id.name);
		city = (TextView) findViewById(R.id.city);
		distance = (TextView) findViewById(R.id.distance);
		timeStump = (TextView) findViewById(R.id.timeStump);
		timeStump.setVisibility(GONE);
		nameAndAge.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each press cancels the pending reset, counts itself and schedules a new reset
				// 500 ms later. For example, presses at 0, 300 and 700 ms reach 3 and show the id,
				// while a 600 ms gap restarts the count.
				if(id != null && event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.removeMessages(1);
					if( ++countClicks == 3) {
						countClicks = 0;
						QuadaZaApplication.showToast("User id " + id, false);
					}
					handler.sendEmptyMessageDelayed(1, 500);
				}
				// Returning false lets the touch continue to the view's other handlers.
				return false;
			}
		});
	}

	public void show(String nameAndAge, String city, String distance, String id,
									 boolean verified, boolean whiteTheme, boolean isNeedShowDistance) {
		setupData(nameAndAge, city, distance, id, verified, whiteTheme, isNeedShowDistance);
	}

	public void clear() {
		setVisibility(INVISIBLE);
	}

	private void setupData(String nameAndAge, String city, String distance, String id, boolean verified,
												 boolean whiteTheme, boolean isNeedShowDistance) {
		// Restarts the tap counter so taps on a previous profile don't carry over.
		countClicks = 0;
		handler.removeMessages(1);
		// changeThemeForText clears each text, so it must run before the setText calls below.
		changeThemeForText(this.nameAndAge, whiteTheme, true);
		changeThemeForText(this.city, whiteTheme, false);
		changeThemeForText(this.distance, whiteTheme, false);
		changeThemeForText(timeStump, whiteTheme, false);
		this.distance.setVisibility(isNeedShowDistance ? VISIBLE : GONE);
		this.nameAndAge.setText(nameAndAge);
		this.nameAndAge.setVerifyChange(verified);
		this.city.setText(city);
		if(this.distance != null) {
			this.distance.setText(ApplicationUtils.getDisplayDistanceWithCurrency(distance));
		}
		this.id = id;
		setVisibility(VISIBLE);
	}

	public void setTimeStump(String sec) {
		ApplicationUtils.convertSecondsToString(timeStump, null, sec, false);
	}

	/**
	 * Main text gets the white or black style and secondary text gets the matching gray. The text
	 * is emptied and the view is given a hardware layer.
	 */
	private void changeThemeForText(TextView view, boolean isWhiteTheme, boolean isMain) {
		if(view != null) {
			if(isWhiteTheme) {
				view.setTextAppearance(view.getContext(), isMain ? R.style.ScadeWhiteTextView : R.style.ScadeGrayFromWhiteTextView);
			} else {
				view.setTextAppearance(view.getContext(), isMain ? R.style.ScadeBlackTextView : R.style.ScadeGrayFromBlackTextView);
			}
			view.setText("");
			view.setLayerType(LAYER_TYPE_HARDWARE, null);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false also lets the Handler run its own handleMessage.
		countClicks = 0;
		return false;
	}
}
