/*
 * A profile step that asks for a name in a text field. It shows the next button once the trimmed
 * input is longer than three characters. nextStep sends the raw text in a profile update, hides
 * the soft keyboard, and leaves the result to NotFoundBase.restOperationDone.
 */
package com.quadaza.scade.ui.view.layout.notFoundData;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quadaza.scade.R;

import java.io.UnsupportedEncodingException;

import me.quadaza.lib.ApiRestUpdateMyProfile;

public final class Name extends NotFoundBase implements TextWatcher {
	EditText text;

	public Name(final Context context) {
		super(context);
	}

	public Name(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public Name(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCallback(NotFoundDataCallback callback) {
		this.callback = callback;
	}

	@Override
	public void nextStep() {
		try {
			// The text is sent untrimmed even though only its trimmed length is checked. The
			// keyboard is hidden after build is called.
			new ApiRestUpdateMyProfile().addName(text.getEditableText().toString()).build(this);
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		text = (EditText) findViewById(R.id.input);

		text.addTextChangedListener(this);
		// Focuses the input as soon as the layout inflates.
		text.requestFocus();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The next button needs at least four non-space-padded characters: "Ann" hides it and
		// "Anna" shows it. callback must already be set.
		callback.changeVisibilityNextButton(s.toString().trim().length() > 3);
	}
}
