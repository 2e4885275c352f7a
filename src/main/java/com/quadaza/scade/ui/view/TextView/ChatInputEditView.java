package com.quadaza.scade.ui.view.TextView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Chat input field that reports the Back key to its callback before the soft keyboard takes it,
 * so the chat can close its sticker panel together with the keyboard.
 */
public class ChatInputEditView extends EditText {

    private BackPressEditText callback;

    public ChatInputEditView(Context context) {
        super(context);
    }

    public ChatInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(BackPressEditText callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Once per press (on release). The key still goes on, so the keyboard closes as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callback != null) {
            callback.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackPressEditText {
        void onBackPressed();
    }
}
