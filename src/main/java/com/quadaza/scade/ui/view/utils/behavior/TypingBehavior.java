/*
 * Slides a RecyclerView inside a CoordinatorLayout up while a LinearLayout sibling is visible, and
 * back down when it is not. layoutDependsOn marks that sibling as a dependency and caches its
 * typing image view on the first call. onDependentViewChanged then uses that view's height as the
 * shift, so it relies on the cache being filled first.
 */
package com.quadaza.scade.ui.view.utils.behavior;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.ApplicationConst;

public class TypingBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
    View view;
    int minHeight = 0;

    public TypingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        Point size = new Point();
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        w.getDefaultDisplay().getSize(size);

        this.minHeight = 0;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        boolean ret = dependency instanceof LinearLayout;
        // Only the first LinearLayout seen is searched; later calls reuse the cached view.
        if (dependency instanceof LinearLayout && view == null) {
            view = dependency.findViewById(R.id.chat_image_typing);
        }
        return ret;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {
        float translationY = 0;

        if (dependency.getVisibility() == View.VISIBLE) {
            // Shifts the list up by the image height, so 48 px gives -48. When the sibling is
            // hidden the value stays 0 and the list moves back.
            translationY = Math.min(0, -view.getHeight());
        }
        // With minHeight at 0, this animates whenever the list has a nonzero measured height.
        if (child.getMeasuredHeight() > minHeight) {
            child.animate().translationY(translationY).setDuration(ApplicationConst.ANIMATION_TIME).start();
        }

        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
