/*
 * Like button for a user's photo. setup stores the user id and shows the button unless the photo
 * is already liked. A click hides the button at once and sends an add-like request. The response
 * decides whether the button stays hidden and notifies the callback, or reappears with an error
 * toast.
 */
package com.quadaza.scade.ui.view.ImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.view.callback.ViewOperation;
import com.quadaza.scade.ui.view.callback.ViewOperationCallback;

import me.quadaza.lib.ApiRestAddLike;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.interfaces.RestRequestDone;

public final class LikePhotoButton extends ImageView
    implements View.OnClickListener, RestRequestDone
{
    private String
                userId,
                photoId;
    private ViewOperationCallback
                likePhotoCallback;

    public LikePhotoButton(Context context)
    {
        super(context);
        init();
    }

    public LikePhotoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LikePhotoButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setImageResource(R.drawable.selector_like_photo);
        setId(R.id.like_me);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The button is hidden before the request so that further taps cannot send a second like
        // while the first is pending. restOperationDone shows it again on failure.
        setVisibility(GONE);
        new ApiRestAddLike(userId).build(this);
    }

    public void setup(String userId, boolean isAlreadyLiked)
    {
        this.userId = userId;
        if (isAlreadyLiked)
            dismiss();
        else
            show();
    }

    public void setLikePhotoCallback(ViewOperationCallback callback)
    {
        likePhotoCallback = callback;
    }

    private void dismiss()
    {
        setVisibility(GONE);
    }

    private void show()
    {
        setVisibility(VISIBLE);
        // Also clears the selected state each time the button is shown.
        setSelected(false);
    }

    @Override
    public void restOperationDone(Enum id, ApiRestAnswer result)
    {
        // Only code 200 counts as success. The UI changes are posted to the view's queue so they
        // run on the UI thread, and likePhotoCallback must be set by then.
        if (result.code == 200)
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    likePhotoCallback.operation(ViewOperation.LIKE);
                    dismiss();
                }
            });
        else
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    show();
                }
            });
            QuadaZaApplication.showToast("Error", false);
        }
    }
}
