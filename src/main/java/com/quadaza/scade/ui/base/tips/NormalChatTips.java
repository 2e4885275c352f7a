/*
 * A tips row on the tip_normal layout whose android.R.id.background view gets the
 * shape_rect_orange_12 drawable.
 */
package com.quadaza.scade.ui.base.tips;

import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.R;

public final class NormalChatTips extends BaseTipsViewHolder {
  public NormalChatTips(ViewGroup view) {
    super(view, R.layout.tip_normal);
    itemView.findViewById(android.R.id.background)
        .setBackgroundResource(R.drawable.shape_rect_orange_12);
  }

  public NormalChatTips(View view) {
    // The given view must already contain an android.R.id.background child, or the call below
    // fails on null.
    super(view);
    itemView.findViewById(android.R.id.background)
        .setBackgroundResource(R.drawable.shape_rect_orange_12);
  }
}
