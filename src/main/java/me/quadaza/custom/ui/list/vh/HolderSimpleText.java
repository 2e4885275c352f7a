/*
 * View holder that stores its item and shows it, cast to String, in the layout's
 * android.R.id.text1 TextView.
 */
package me.quadaza.custom.ui.list.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;

public class HolderSimpleText extends BaseQuadaZaVH {

    private TextView text = (TextView) itemView.findViewById(android.R.id.text1);

    public HolderSimpleText (ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void setupData (Object data) {
        this.data = data;
        // Non-String data throws ClassCastException after data has already been stored.
        text.setText((String) data);
    }
}
