/*
 * A vertical linear layout manager with reverseLayout on, so item 0 sits at the bottom and later
 * items stack upward.
 */
package com.quadaza.scade.ui.fragment.lm;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LinearReverse extends LinearLayoutManager {
    public LinearReverse(Context context) {
        super(context, LinearLayoutManager.VERTICAL, true);
    }
}
