/*
 * A profile step that asks for a birth date with year, month and day NumberPickers and sends it as
 * "M/D/YYYY". The year range keeps the age between 18 and 70 against the current year. A year or
 * month change clamps the day picker to that month's length and reveals the next button. The
 * request result is handled by NotFoundBase.restOperationDone.
 */
package com.quadaza.scade.ui.view.layout.notFoundData;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.quadaza.scade.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import me.quadaza.lib.ApiRestUpdateMyProfile;

public final class Birthday extends NotFoundBase implements NumberPicker.OnValueChangeListener {
	private NumberPicker year;
	private NumberPicker month;
	private NumberPicker day;

	/**
	 * Localized long month names indexed by Calendar month (0 = first month), built once per class
	 * load from the default locale.
	 */
	private static String[] monthNames;

	static {
		final Map<String, Integer> map = Calendar.getInstance().getDisplayNames(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		monthNames = new String[map.size()];

		for (Map.Entry<String, Integer> item : map.entrySet()) {
			// Each display name is stored at its Calendar.MONTH value, so the array order follows
			// the calendar and not the map's iteration order.
			monthNames[item.getValue()] = item.getKey();
		}
	}

	public Birthday(Context context) {
		super(context);
	}

	public Birthday(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Birthday(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Blackens the wheel text by reading NumberPicker's private field "mSelectorWheelPaint"
	 * through reflection, and blackens the child EditText too. It returns true at the first
	 * EditText child where this succeeds. A failed attempt is printed and the loop goes on, so it
	 * returns false if no EditText child succeeds.
	 */
	public static boolean setNumberPickerTextColor(final NumberPicker numberPicker) {

		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {

			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {

					final Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(Color.BLACK);
					((EditText) child).setTextColor(Color.BLACK);
					numberPicker.invalidate();
					return true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	@Override
	public void setCallback(NotFoundDataCallback callback) {
		this.callback = callback;
	}

	@Override
	public void nextStep() {
		try {
			// The month picker is 0-based, so 1 is added. For example, month index 1, day 5 and
			// year 1990 are sent as "2/5/1990".
			new ApiRestUpdateMyProfile().addBirthday(month.getValue() + 1 + "/" + day.getValue() + "/" + year.getValue()).build(this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		year = (NumberPicker) findViewById(R.id.year);
		month = (NumberPicker) findViewById(R.id.month);
		day = (NumberPicker) findViewById(R.id.day);

		final Calendar cal = Calendar.getInstance();

		// The initial day range comes from the current month; onValueChange recomputes it once
		// year or month changes.
		day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		day.setMinValue(1);
		day.setValue(cal.get(Calendar.DAY_OF_MONTH));
		day.setWrapSelectorWheel(true);
		day.clearFocus();
		setNumberPickerTextColor(day);

		// If the current year is Y, the year picker spans Y-70 to Y-18 without wrapping and starts
		// at Y-18.
		final int maxYear = cal.get(Calendar.YEAR) - 18;
		year.setMaxValue(maxYear);
		year.setMinValue(cal.get(Calendar.YEAR) - 70);
		year.setValue(maxYear);
		year.setWrapSelectorWheel(false);
		year.setOnValueChangedListener(this);
		year.clearFocus();
		setNumberPickerTextColor(year);

		month.setDisplayedValues(monthNames);
		// Blocks focus to the picker's children, so the month is picked from the named list only.
		month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		month.setMaxValue(monthNames.length - 1);
		month.setMinValue(0);
		month.setValue(cal.get(Calendar.MONTH));
		month.setOnValueChangedListener(this);
		month.setWrapSelectorWheel(true);
		month.clearFocus();
		setNumberPickerTextColor(month);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		final Calendar cal = Calendar.getInstance();

		final int currentDay = day.getValue();
		// Day 1 is used so that setting the year and month cannot roll the date into the next
		// month while the month length is read.
		cal.set(year.getValue(), month.getValue(), 1);
		final int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day is clamped before the range shrinks. For example, day 31 with February in a
		// non-leap year becomes 28.
		if (currentDay > maxDay) {
			day.setValue(maxDay);
		}

		day.setMaxValue(maxDay);

		// Any year or month change reveals the next button, so setCallback must have been called
		// first. The day picker has no listener.
		callback.changeVisibilityNextButton(true);
	}
}
