// Stand-in for material-dialogs' MaterialDialog (library not served here): a small working
// replacement built on the framework's android.app.AlertDialog. It offers only what the app calls:
// title, content, items with a list callback, positive / negative / neutral buttons with a button
// callback, an indeterminate (or plain) progress bar, autoDismiss, cancelable and a dismiss listener.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike the library's MaterialDialog, which is itself a Dialog subclass, this stub only holds a
 * framework AlertDialog and lets callers reach it through show and dismiss alone, so code that
 * treats it as a Dialog will not compile against it.
 */
public class MaterialDialog
{
    private final Builder builder;
    private final AlertDialog dialog;

    protected MaterialDialog(Builder builder)
    {
        this.builder = builder;

        AlertDialog.Builder b = new AlertDialog.Builder(builder.context);
        if (builder.title != null)
            b.setTitle(builder.title);
        if (builder.progress)
            b.setView(createProgressView(builder));
        else if (builder.content != null)
            b.setMessage(builder.content);
        if (builder.items != null)
            b.setItems(builder.items, null);
        // The button listeners are replaced below, so that autoDismiss decides about dismissing.
        if (builder.positiveText != null)
            b.setPositiveButton(builder.positiveText, null);
        if (builder.negativeText != null)
            b.setNegativeButton(builder.negativeText, null);
        if (builder.neutralText != null)
            b.setNeutralButton(builder.neutralText, null);
        b.setCancelable(builder.cancelable);
        if (builder.dismissListener != null)
            b.setOnDismissListener(builder.dismissListener);

        dialog = b.create();
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        // Creates the content now so that the buttons and the list exist before show().
        dialog.create();

        bindButton(AlertDialog.BUTTON_POSITIVE);
        bindButton(AlertDialog.BUTTON_NEGATIVE);
        bindButton(AlertDialog.BUTTON_NEUTRAL);

        if (builder.items != null && dialog.getListView() != null)
        {
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (MaterialDialog.this.builder.autoDismiss)
                        dismiss();
                    if (MaterialDialog.this.builder.listCallback != null)
                        MaterialDialog.this.builder.listCallback.onSelection(MaterialDialog.this, view, position,
                                MaterialDialog.this.builder.items[position]);
                }
            });
        }
    }

    private static View createProgressView(Builder builder)
    {
        Context context = builder.context;
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(builder.indeterminate ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);

        ProgressBar bar;
        if (builder.indeterminate)
        {
            bar = new ProgressBar(context);
            bar.setIndeterminate(true);
        } else
        {
            bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(builder.progressMax);
        }
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (builder.content != null)
        {
            TextView text = new TextView(context);
            text.setText(builder.content);
            text.setPadding(builder.indeterminate ? pad : 0, 0, 0, 0);
            layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    private void bindButton(final int which)
    {
        Button button = dialog.getButton(which);
        if (button == null)
            return;
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonCallback callback = builder.callback;
                if (callback != null)
                {
                    switch (which)
                    {
                        case AlertDialog.BUTTON_POSITIVE:
                            callback.onPositive(MaterialDialog.this);
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            callback.onNegative(MaterialDialog.this);
                            break;
                        case AlertDialog.BUTTON_NEUTRAL:
                            callback.onNeutral(MaterialDialog.this);
                            break;
                    }
                }
                if (builder.autoDismiss)
                    dismiss();
            }
        });
    }

    public void show()
    {
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    /**
     * Callbacks of the three buttons; each does nothing unless overridden.
     */
    public static abstract class ButtonCallback
    {
        public ButtonCallback()
        {
        }

        public void onPositive(MaterialDialog dialog)
        {
        }

        public void onNegative(MaterialDialog dialog)
        {
        }

        public void onNeutral(MaterialDialog dialog)
        {
        }
    }

    public interface ListCallback
    {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder
    {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence[] items;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected ButtonCallback callback;
        protected ListCallback listCallback;
        protected DialogInterface.OnDismissListener dismissListener;
        protected boolean autoDismiss = true;
        protected boolean cancelable = true;
        protected boolean progress = false;
        protected boolean indeterminate = false;
        protected int progressMax = 0;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder title(CharSequence title)
        {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes)
        {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content)
        {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes)
        {
            return content(context.getText(contentRes));
        }

        public Builder items(CharSequence... items)
        {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback)
        {
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text)
        {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text)
        {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text)
        {
            this.neutralText = text;
            return this;
        }

        public Builder callback(ButtonCallback callback)
        {
            this.callback = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener)
        {
            this.dismissListener = listener;
            return this;
        }

        /**
         * When set, a button press or a list selection dismisses the dialog after (for a list: before)
         * the callback runs.
         */
        public Builder autoDismiss(boolean dismiss)
        {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Shows a progress bar beside the content text: a spinning one when indeterminate, else a
         * horizontal bar with the given maximum.
         */
        public Builder progress(boolean indeterminate, int max)
        {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public MaterialDialog build()
        {
            return new MaterialDialog(this);
        }
    }
}
