/*
 * Circular countdown ring for an incoming call. start(seconds) makes the view visible and runs an
 * AnimationHelper timer from 0 to 360, and its changedValue callbacks redraw the ring. stop
 * cancels the timer and hides the view. start goes through a Handler created in the constructor,
 * so the timer begins on the thread that created the view, and stop removes any start still
 * waiting in the queue.
 */
package com.quadaza.scade.ui.view.ImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quadaza.scade.R;

import me.quadaza.custom.utils.AnimationHelper;
import me.quadaza.custom.utils.ImageUtils;

public final class IncomingCallAvatar extends View
    implements AnimationHelper.IAnimationCallback, Handler.Callback
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF r = new RectF(0, 0, 0, 0);
    private float currentValue = 0.0f;
    private Handler
                handler = new Handler(this);
    private static final int
                WHAT_START = 10;
    private AnimationHelper.AnimationTimer
                timer = null;

    public IncomingCallAvatar(Context context)
    {
        super(context);
        init(context);
    }

    public IncomingCallAvatar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public IncomingCallAvatar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        setId(R.id.timer);
        paint.setColor(ImageUtils.getColorWrapper(context, R.color.yellow));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // For a 100x100 view, i is 25, which gives rect (25, 25, 75, 75) and stroke 50. The stroke
        // straddles a radius-25 circle, so it spans from the centre to the view edge.
        int i = Math.abs(left - right) / 4;
        r.set(i, i, right - left - i, bottom - top - i);
        paint.setStrokeWidth(i*2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The sweep is currentValue - 360. At value 90 the arc spans -270 degrees from the top,
        // and the sweep reaches 0 when the value reaches 360.
        if (currentValue >= 0)
            canvas.drawArc(r, -90, currentValue - 360, false, paint);
    }

    public void stop()
    {
        // Drops a start that is still queued, so the view is not shown again after stop.
        handler.removeMessages(WHAT_START);
        if (timer != null)
            timer.cancel();
        currentValue = 0;
        setVisibility(GONE);
    }

    public void start(int time)
    {
        if (timer != null)
            timer.cancel();
        currentValue = 0.0f;
        Message message = new Message();
        message.arg1 = time;
        message.what = WHAT_START;
        handler.sendMessage(message);
    }

    @Override
    public void changedValue(float value)
    {
        currentValue = value;
        invalidate();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case WHAT_START:
                setVisibility(VISIBLE);
                // arg1 holds seconds, so 20 gives 20000 ms for the full 0 to 360 run.
                timer = AnimationHelper.start(this, 360, msg.arg1 * DateUtils.SECOND_IN_MILLIS);
            break;
        }
        return true;
    }
}
