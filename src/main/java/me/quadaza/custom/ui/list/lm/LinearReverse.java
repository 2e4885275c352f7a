/*
 * Vertical LinearLayoutManager with reverse layout turned on, so the first adapter item sits at
 * the bottom.
 */
package me.quadaza.custom.ui.list.lm;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LinearReverse extends LinearLayoutManager {

	public LinearReverse(Context context) {
		super(context, LinearLayoutManager.VERTICAL, true);
	}
}
