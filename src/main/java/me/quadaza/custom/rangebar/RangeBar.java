package me.quadaza.custom.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import me.quadaza.core_api.R;

/**
 * A horizontal bar of tickCount evenly spaced ticks (indices 0..tickCount-1) with two thumbs, left
 * and right, that the user drags from tick to tick; the line between the thumbs marks the chosen
 * range. With singleThumb only the right thumb is shown and the left index stays 0.
 * <p>
 * The listener is told of every index change made by dragging, and of every setThumbIndices call.
 * <p>
 * XML attributes (styleable RangeBar): tickCount (integer), singleThumb (boolean), barColor,
 * connectingLineColor, thumbColor (colors).
 */
public class RangeBar extends View {

    private static final int DEFAULT_TICK_COUNT = 2;
    private static final int DEFAULT_BAR_COLOR = 0xFFCCCCCC;
    private static final int DEFAULT_LINE_COLOR = 0xFF7E57C2;
    private static final int DEFAULT_THUMB_COLOR = 0xFF7E57C2;
    private static final int HALO_ALPHA = 0x40;

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float barWeight;
    private float lineWeight;
    private float tickRadius;
    private float thumbRadius;
    private float haloRadius;
    private int defaultWidth;
    private int minHeight;

    private int tickCount = DEFAULT_TICK_COUNT;
    private int leftIndex = 0;
    private int rightIndex = DEFAULT_TICK_COUNT - 1;
    private boolean singleThumb = false;

    /**
     * Thumb under the finger (NONE, LEFT or RIGHT) and where it is drawn while dragged.
     */
    private int pressedThumb = NONE;
    private float pressedX;

    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        super(context);
        init(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        barWeight = dp(2);
        lineWeight = dp(4);
        tickRadius = dp(2);
        thumbRadius = dp(10);
        haloRadius = thumbRadius * 1.6f;
        defaultWidth = (int) dp(250);
        minHeight = (int) dp(48);

        int barColor = DEFAULT_BAR_COLOR;
        int lineColor = DEFAULT_LINE_COLOR;
        int thumbColor = DEFAULT_THUMB_COLOR;
        int ticks = DEFAULT_TICK_COUNT;

        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
            try {
                ticks = ta.getInteger(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT);
                singleThumb = ta.getBoolean(R.styleable.RangeBar_singleThumb, false);
                barColor = ta.getColor(R.styleable.RangeBar_barColor, DEFAULT_BAR_COLOR);
                lineColor = ta.getColor(R.styleable.RangeBar_connectingLineColor, DEFAULT_LINE_COLOR);
                thumbColor = ta.getColor(R.styleable.RangeBar_thumbColor, DEFAULT_THUMB_COLOR);
            } finally {
                ta.recycle();
            }
        }

        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWeight);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWeight);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(thumbColor);
        haloPaint.setColor(thumbColor);
        haloPaint.setAlpha(HALO_ALPHA);

        setTickCount(Math.max(2, ticks));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the number of ticks (at least 2) and puts the thumbs at both ends, without telling the
     * listener.
     */
    public void setTickCount(int tickCount) {
        if (tickCount < 2) {
            throw new IllegalArgumentException("A RangeBar needs at least 2 ticks, got " + tickCount);
        }
        this.tickCount = tickCount;
        leftIndex = 0;
        rightIndex = tickCount - 1;
        invalidate();
    }

    /**
     * Moves the thumbs to the given ticks and tells the listener. Indices outside 0..tickCount-1
     * are brought to the nearest end, and a left index past the right one swaps them; with
     * singleThumb the left index is always 0.
     */
    public void setThumbIndices(int left, int right) {
        left = clampIndex(left);
        right = clampIndex(right);
        if (left > right) {
            final int tmp = left;
            left = right;
            right = tmp;
        }
        leftIndex = singleThumb ? 0 : left;
        rightIndex = right;
        invalidate();
        notifyListener();
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int desiredWidth = defaultWidth + getPaddingLeft() + getPaddingRight();
        final int desiredHeight = Math.max(minHeight, (int) Math.ceil(2 * haloRadius)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measureSide(widthMeasureSpec, desiredWidth), measureSide(heightMeasureSpec, desiredHeight));
    }

    private static int measureSide(int measureSpec, int desired) {
        final MeasureSpecMode mode = MeasureSpecMode.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        if (mode == null) {
            return desired;
        }
        switch (mode) {
            case EXACTLY:
                return size;
            case AT_MOST:
                return Math.min(desired, size);
            case UNSPECIFIED:
            default:
                return desired;
        }
    }

    /*
     * Geometry: the bar runs between barLeft() and barRight() at centerY(), leaving room for the
     * pressed thumb's halo at both ends.
     */

    private float barLeft() {
        return getPaddingLeft() + haloRadius;
    }

    private float barRight() {
        return Math.max(barLeft(), getWidth() - getPaddingRight() - haloRadius);
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float tickDistance() {
        return (barRight() - barLeft()) / (tickCount - 1);
    }

    private float xOfIndex(int index) {
        return barLeft() + index * tickDistance();
    }

    private int nearestIndex(float x) {
        final float distance = tickDistance();
        if (distance <= 0) {
            return 0;
        }
        return clampIndex(Math.round((x - barLeft()) / distance));
    }

    private float leftThumbX() {
        return pressedThumb == LEFT ? pressedX : xOfIndex(leftIndex);
    }

    private float rightThumbX() {
        return pressedThumb == RIGHT ? pressedX : xOfIndex(rightIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float cy = centerY();
        final float barLeft = barLeft();

        canvas.drawLine(barLeft, cy, barRight(), cy, barPaint);

        // Tick marks only where they stand apart; a bar of many ticks stays a plain line.
        if (tickDistance() >= tickRadius * 6) {
            for (int i = 0; i < tickCount; i++) {
                canvas.drawCircle(xOfIndex(i), cy, tickRadius, barPaint);
            }
        }

        final float leftX = singleThumb ? barLeft : leftThumbX();
        final float rightX = rightThumbX();
        canvas.drawLine(leftX, cy, rightX, cy, linePaint);

        if (!singleThumb) {
            drawThumb(canvas, leftX, cy, pressedThumb == LEFT);
        }
        drawThumb(canvas, rightX, cy, pressedThumb == RIGHT);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        if (pressed) {
            canvas.drawCircle(x, y, haloRadius, haloPaint);
        }
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        final float x = event.getX();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = pickThumb(x);
                setPressed(true);
                disallowParentIntercept(true);
                dragTo(x);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    dragTo(x);
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (pressedThumb != NONE) {
                    dragTo(x);
                }
                release();
                return true;

            case MotionEvent.ACTION_CANCEL:
                release();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The thumb nearer to x; when both sit on the same tick, the one on the side of x (the left
     * one at the right end, so the pair can be pulled apart).
     */
    private int pickThumb(float x) {
        if (singleThumb) {
            return RIGHT;
        }
        final float toLeft = Math.abs(x - xOfIndex(leftIndex));
        final float toRight = Math.abs(x - xOfIndex(rightIndex));
        if (toLeft < toRight) {
            return LEFT;
        }
        if (toRight < toLeft) {
            return RIGHT;
        }
        final float at = xOfIndex(rightIndex);
        if (x < at) {
            return LEFT;
        }
        if (x > at) {
            return RIGHT;
        }
        return rightIndex == tickCount - 1 ? LEFT : RIGHT;
    }

    /**
     * Moves the pressed thumb to x, kept on the bar and on its own side of the other thumb, and
     * reports when that changes its tick.
     */
    private void dragTo(float x) {
        final float min;
        final float max;
        if (pressedThumb == LEFT) {
            min = barLeft();
            max = xOfIndex(rightIndex);
        } else {
            min = singleThumb ? barLeft() : xOfIndex(leftIndex);
            max = barRight();
        }
        pressedX = Math.max(min, Math.min(max, x));

        final int index = nearestIndex(pressedX);
        boolean changed = false;
        if (pressedThumb == LEFT) {
            final int newLeft = Math.min(index, rightIndex);
            changed = newLeft != leftIndex;
            leftIndex = newLeft;
        } else if (pressedThumb == RIGHT) {
            final int newRight = Math.max(index, singleThumb ? 0 : leftIndex);
            changed = newRight != rightIndex;
            rightIndex = newRight;
        }
        invalidate();
        if (changed) {
            notifyListener();
        }
    }

    /**
     * The thumb settles on its tick.
     */
    private void release() {
        pressedThumb = NONE;
        setPressed(false);
        disallowParentIntercept(false);
        invalidate();
    }

    private void disallowParentIntercept(boolean disallow) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
