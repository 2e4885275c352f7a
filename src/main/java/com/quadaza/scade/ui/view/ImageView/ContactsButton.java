/*
 * Image button that opens the contacts screen and draws an unread-count badge over its icon
 * through an Index helper. Init gives the view the fixed id contact_button_id, which lets the
 * static update(Activity) find the button in whatever activity holds it and refresh it. The badge
 * gets the current unread count and the cached width on attach, on the first nonzero measure, and
 * on each external update call. onDraw paints the badge after the image.
 */
package com.quadaza.scade.ui.view.ImageView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.UserNowInCall;
import com.quadaza.scade.ui.view.utils.Index;

import me.quadaza.lib.WrapperInformationAboutMe;

public final class ContactsButton extends ImageView
    implements View.OnClickListener
{
    private Index
                index = new Index();

    /**
     * Holds the width from the first measure pass that gives a nonzero width. It stays 0 until
     * then, so any update before that pass sends 0 to the badge.
     */
    private int
                measuredWidth = 0;

    public ContactsButton(Context context)
    {
        super(context);
        init(context);
    }

    public ContactsButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ContactsButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public static void update(Activity root)
    {
        ContactsButton button = (ContactsButton)root.findViewById(R.id.contact_button_id);
        if (button != null)
            button.update();
    }

    private void init(Context context)
    {
        setOnClickListener(this);
        index.init(context);
        setId(R.id.contact_button_id);
    }

    @Override
    public void onClick(View v)
    {
        // While checkCallState returns non-null, a UserNowInCall dialog is shown with Contacts as
        // its target instead of starting the Contacts activity directly.
        if (QuadaZaApplication.checkCallState() != null)
            DialogManager.showDialog(new UserNowInCall(Contacts.class));
        else
            getContext().startActivity(new Intent(getContext(), Contacts.class));
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas)
    {
        super.onDraw(canvas);
        index.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.measuredWidth == 0 && getMeasuredWidth() != 0)
        {
            this.measuredWidth = getMeasuredWidth();
            update();
        }
    }

    public void update()
    {
        index.setData(WrapperInformationAboutMe.getUnreadCount(), measuredWidth);
        // postInvalidate only queues the redraw, so update can also be called off the UI thread.
        postInvalidate();
    }
}
