package com.quadaza.scade.ui.view.layout.notFoundData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quadaza.scade.R;

import me.quadaza.lib.ApiRestUpdateMyProfile;

/**
 * Gender step: two choices, R.id.gender_female and R.id.gender_male; the chosen one is shown
 * selected and Next appears once either is chosen.
 */
public final class Gender extends NotFoundBase implements View.OnClickListener {
	private View female;
	private View male;

	public Gender(Context context) {
		super(context);
	}

	public Gender(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Gender(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCallback(NotFoundDataCallback callback) {
		this.callback = callback;
	}

	@Override
	public void nextStep() {
		// Next is shown only after a choice, so one of the two is selected here.
		new ApiRestUpdateMyProfile().addGender(male.isSelected()).build(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		female = findViewById(R.id.gender_female);
		male = findViewById(R.id.gender_male);

		female.setOnClickListener(this);
		male.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		female.setSelected(v == female);
		male.setSelected(v == male);
		callback.changeVisibilityNextButton(true);
	}
}
