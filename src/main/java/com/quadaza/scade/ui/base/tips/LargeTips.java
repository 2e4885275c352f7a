/*
 * A tips row inflated from the tip_large layout, with no styling beyond the base holder's binding.
 */
package com.quadaza.scade.ui.base.tips;

import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.R;

public final class LargeTips extends BaseTipsViewHolder {
  public LargeTips(ViewGroup view) {
    super(view, R.layout.tip_large);
  }

  public LargeTips(View view) {
    super(view);
  }
}
