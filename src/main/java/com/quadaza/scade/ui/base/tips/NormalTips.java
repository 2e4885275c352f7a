/*
 * The same tip_normal row as the chat variant, but its android.R.id.background view takes the
 * bubble_yellow drawable, so the given view must contain that child.
 */
package com.quadaza.scade.ui.base.tips;

import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.R;

public final class NormalTips extends BaseTipsViewHolder {
  public NormalTips(ViewGroup view) {
    super(view, R.layout.tip_normal);
    itemView.findViewById(android.R.id.background).setBackgroundResource(R.drawable.bubble_yellow);
  }

  public NormalTips(View view) {
    super(view);
    itemView.findViewById(android.R.id.background).setBackgroundResource(R.drawable.bubble_yellow);
  }
}
