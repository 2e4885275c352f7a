/*
 * Binds a Tips value to a row with an icon and one line of text, found by the platform ids
 * android.R.id.icon and android.R.id.text1. The row starts hidden. setupData shows it only for
 * non-null data, which it casts to Tips and renders with an icon picked by Tips.generateIcon.
 */
package com.quadaza.scade.ui.base.tips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public abstract class BaseTipsViewHolder extends BaseQuadaZaVH {
  protected ImageView icon;
  protected TextView text;

  public BaseTipsViewHolder(ViewGroup view, int layoutResId) {
    super(view, layoutResId);
    icon = (ImageView) itemView.findViewById(android.R.id.icon);
    text = (TextView) itemView.findViewById(android.R.id.text1);
    itemView.setVisibility(View.GONE);
  }

  public BaseTipsViewHolder(View view) {
    super(view);
    icon = (ImageView) itemView.findViewById(android.R.id.icon);
    text = (TextView) itemView.findViewById(android.R.id.text1);
    itemView.setVisibility(View.GONE);
  }

  @Override
  public void setupData(Object data) {
    // Null hides the row again, so an earlier tip does not stay visible when the same holder is
    // set up a second time.
    if (data == null) {
      itemView.setVisibility(View.GONE);
    } else {
      itemView.setVisibility(View.VISIBLE);
      Tips tip = (Tips) data;
      text.setText(tip.getTextResId());
      icon.setImageResource(tip.generateIcon());
    }
  }
}
