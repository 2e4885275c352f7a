/*
 * Floating action button base that places itself vertically from a value given by a SetupData
 * callback and opens a chat with that callback's user. On the first measure with a positive Y it
 * becomes visible and sets its top margin so its centre lands on that Y; otherwise it is set GONE.
 * startChatAsLike picks one of three paths from the premium and missed-call flags. Both network
 * paths report back through premiumDone, which shows the error or starts the chat.
 */
package com.quadaza.scade.ui.view.ImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.errors.WriteUserByDismiss;
import com.quadaza.scade.ui.view.callback.SetupData;

import me.quadaza.lib.ApiObjectContact;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiRestChatFromLike;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.exception.NoPremiumException;
import me.quadaza.lib.exception.PremiumException;
import me.quadaza.lib.interfaces.RestRequestDone;
import me.quadaza.lib.interfaces.RestRequestPremiumDone;

public class FabButton extends ImageView
    implements RestRequestPremiumDone, RestRequestDone

{
    /**
     * This must be set through setSetupDataCallback before the first measure, because onMeasure
     * reads it without a null check. Subclasses read it directly.
     */
    protected SetupData
                getterUser;
    private boolean
                isSetButton = false;

    public FabButton(Context context)
    {
        super(context);
        init();
    }

    public FabButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FabButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void setSetupDataCallback(SetupData callback)
    {
        getterUser = callback;
    }

    private void init()
    {
        setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isSetButton)
        {
            // isSetButton is set only when Y is positive, so a Y of zero or less is read again on
            // the next measure.
            int layoutY = (Integer)getterUser.getLayoutObject();
            if (layoutY > 0)
            {
                setVisibility(VISIBLE);
                isSetButton = true;
                requestLayout();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                // For example, Y 300 and a measured height of 56 give a top margin of 272, which
                // centres the button on Y 300.
                lp.setMargins(lp.leftMargin, layoutY - getMeasuredHeight() / 2, lp.rightMargin, lp.bottomMargin);
            }
            else
                setVisibility(GONE);
        }
    }

    public void startChatAsLike(boolean isPremium, boolean isMissing)
    {
        // Premium with a missed call writes through CoreApiManager with this as the callback.
        // Premium without one builds a chat-from-like request, answered in restOperationDone.
        // Non-premium users get the WriteUserByDismiss dialog. Premium exceptions are only
        // printed.
        if (isPremium)
            if (isMissing)
                try
                {
                    CoreApiManager.writeMessageAfterDismissedCall(this, getterUser.getObject());
                }
                catch (PremiumException | NoPremiumException e)
                {
                    e.printStackTrace();
                }
            else
                new ApiRestChatFromLike(getterUser.getObject()).build(this);
        else
            DialogManager.showDialog(new WriteUserByDismiss(getterUser.getObject()));
    }

    @Override
    public void premiumDone(Enum id, Object error)
    {
        // The second argument holds either an ApiObjectError or the contact of the new chat.
        // Anything that is not an error is cast to ApiObjectContact.
        if (error instanceof ApiObjectError)
            DialogManager.showError((ApiObjectError)error);
        else
            ScadeChat.startChat((ApiObjectContact)error);
    }

    @Override
    public void restOperationDone(Enum id, ApiRestAnswer result)
    {
        premiumDone(id, result.answer);
    }
}
