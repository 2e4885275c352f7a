/*
 * Base for the profile steps: a LinearLayout that holds the step's NotFoundDataCallback and
 * handles a REST answer. An error answer shows an error dialog; any other answer advances through
 * callback.next(). Subclasses supply setCallback and nextStep, and may override the no-op
 * updateView.
 */
package com.quadaza.scade.ui.view.layout.notFoundData;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quadaza.scade.ui.dialog.DialogManager;

import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.interfaces.RestRequestDone;

public abstract class NotFoundBase extends LinearLayout implements RestRequestDone {
	protected NotFoundDataCallback callback;

	public NotFoundBase(Context context) {
		super(context);
	}

	public NotFoundBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotFoundBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void updateView() {
	}

	abstract public void setCallback(final NotFoundDataCallback callback);

	abstract public void nextStep();

	@Override
	public void restOperationDone(Enum id, ApiRestAnswer result) {
		if (result.answer instanceof ApiObjectError) {
			DialogManager.showError((ApiObjectError) result.answer);
		} else {
			// The callback must be set before any request completes, or this call has no target.
			callback.next();
		}
	}

	/**
	 * Lets a host advance to the next step and show or hide its next button.
	 */
	public interface NotFoundDataCallback {
		void next();

		void changeVisibilityNextButton(boolean show);
	}
}
