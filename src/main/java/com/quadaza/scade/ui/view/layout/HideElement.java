/*
 * Shows a clickable bar with the user's current hidden state and lets premium users toggle it.
 * Each refresh reads the state from WrapperInformationAboutMe. A click opens a confirm dialog
 * whose positive button asks CoreApiManager to flip the state, and the result comes back through
 * premiumDone, which refreshes the bar on the UI thread. Users without premium are sent to the
 * SuperX Hide page instead.
 */
package com.quadaza.scade.ui.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.CustomTypeface;
import com.quadaza.scade.ui.activity.SuperX;
import com.quadaza.scade.ui.dialog.BaseDialogObject;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.HideFromSearch;
import com.quadaza.scade.ui.dialog.info.ShowFromSearch;
import com.quadaza.scade.ui.view.TextView.CustomTextView;

import me.quadaza.custom.utils.ImageUtils;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.exception.NoPremiumException;
import me.quadaza.lib.exception.PremiumException;
import me.quadaza.lib.interfaces.RestRequestPremiumDone;

public class HideElement extends LinearLayout implements View.OnClickListener, RestRequestPremiumDone {

    private CustomTextView text;
    private boolean hideWhenNotHidden = false;
    /**
     * Positive button of both dialogs: requests the opposite of the current hidden state with this
     * view as result listener; if either premium exception is thrown, no request goes out and the
     * bar isn't refreshed.
     */
    private MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            try {
                CoreApiManager.changeMyVisibility(HideElement.this, !WrapperInformationAboutMe.isHidden());
            } catch (PremiumException | NoPremiumException e) {
            }
        }
    };

    public HideElement(Context context) {
        super(context);
        init(context, null);
    }

    public HideElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HideElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain a CustomTextView with id android.R.id.text1, or the calls below
        // fail.
        text = (CustomTextView) findViewById(android.R.id.text1);
        text.setupNewTypeface(CustomTypeface.Lato_Regular);
        text.setOnClickListener(this);
        text.setTextColor(Color.WHITE);
        changeHideElement();
    }

    private void changeHideElement() {
        // Any exception while reading the state or setting the views stops the refresh and is only
        // printed.
        try {
            if (WrapperInformationAboutMe.isHidden()) {
                setVisibility(View.VISIBLE);
                text.setText(R.string.hide_user_on);
                text.setBackgroundColor(ImageUtils.getColorWrapper(getContext(), R.color.violet));
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_visibility_on, 0);
            } else {
                // With hideWhenNotHidden set, the whole layout is gone in the not-hidden state
                // instead of showing the gray off bar.
                if (hideWhenNotHidden) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                    text.setText(R.string.hide_user_off);
                    text.setBackgroundColor(ImageUtils.getColorWrapper(getContext(), R.color.gray));
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_visibility_off, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void changeVisibilityIfNotHide() {
        // Only sets the flag; the layout changes at the next refresh, through update() or a
        // premiumDone result.
        hideWhenNotHidden = true;
    }

    public void update() {
        changeHideElement();
    }

    @Override
    public boolean performClick() {
        // A click on the layout acts as a click on the text, so onClick handles both.
        text.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (CoreApiManager.isPremium()) {
            // The dialog follows the current state: a hidden user gets ShowFromSearch, anyone else
            // HideFromSearch, both with the same callback.
            BaseDialogObject dialog = WrapperInformationAboutMe.isHidden() ? new ShowFromSearch(callback) : new HideFromSearch(callback);
            DialogManager.showDialog(dialog);
        } else {
            SuperX.startWithPosition(SuperX.PagePower.Hide);
        }
    }

    @Override
    public void premiumDone(Enum id, Object result) {
        // post runs the refresh on this view's UI thread, whatever thread delivers the result; id
        // and result are not used.
        post(new Runnable() {
            @Override
            public void run() {
                changeHideElement();
            }
        });
    }
}
