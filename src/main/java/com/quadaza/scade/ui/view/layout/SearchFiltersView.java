/*
 * A search filter bar whose gender row is shown only when WrapperSearchFilters reports that gender
 * filtering is supported.
 */
package com.quadaza.scade.ui.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quadaza.scade.R;

import me.quadaza.lib.WrapperSearchFilters;

public final class SearchFiltersView extends LinearLayout {
	private View age;
	private View gender;
	private View distance;

	public SearchFiltersView(Context context) {
		super(context);
	}

	public SearchFiltersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchFiltersView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Any exception from the lookup or the support check is ignored. In that case the row
		// keeps the visibility set in its layout.
		try {
			findViewById(R.id.genderLayout).setVisibility(WrapperSearchFilters.isGenderSupported() ? VISIBLE : GONE);
		} catch (Exception e) { /*ignore*/ }
	}
}
