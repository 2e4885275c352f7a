/*
 * Draws a horizontal row of coloured status badges (online, likes-me, popular, member) and opens a
 * page when the popular or member badge is tapped. setupBadges rebuilds the badge list and tap
 * rectangles from the flags, laying badges out left to right with a running x offset. onDraw
 * paints that list, and dispatchTouchEvent hit-tests the stored rectangles. Each badge is either a
 * full pill with a text label or a compact dot. The badge list and the tap rectangles are shared
 * state that only setupBadges writes.
 */
package com.quadaza.scade.ui.view.layout.cards.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.activity.SuperX;

import java.util.ArrayList;

import me.quadaza.custom.utils.ImageUtils;

public final class BadgeBubble extends View {

	private final Paint textPaint = new Paint();
	/**
	 * Badges in drawing order; cleared and refilled on each setupBadges call.
	 */
	private ArrayList<BadgeShown> badges = new ArrayList<BadgeShown>();
	/**
	 * radius is half the badge height and the end-cap radius; offset is the gap added after each
	 * badge.
	 */
	private int radius;
	private int offset;

	/**
	 * Tap areas for the popular and member badges; null turns off that badge's hit test.
	 */
	private Rect clicablePopular = null;
	private Rect clicableMember = null;

	public BadgeBubble(Context context) {
		super(context);
		init(context);
	}

	public BadgeBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BadgeBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		radius = context.getResources().getDimensionPixelSize(R.dimen.base1_5);
		offset = context.getResources().getDimensionPixelSize(R.dimen.base);

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.notice_text_size));
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		for (BadgeShown item : badges) {
			// Every badge gets its left cap. A compact badge (isLow) stops here and shows as a
			// plain coloured dot.
			canvas.drawCircle(item.offsetItem + radius, radius, radius, item.background);

			if (!item.isLow) {
				// The rectangle and the right cap join the left cap into a pill, and the text
				// starts at the left cap's centre.
				canvas.drawRect(item.rectText, item.background);
				canvas.drawCircle(item.rectText.right, radius, radius, item.background);
				canvas.drawText(item.text, item.offsetItem + radius, item.textYposition - 2, textPaint);
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Taps are acted on only on ACTION_DOWN and only while QuadaZaApplication.checkCallState()
		// returns null; otherwise the default dispatch runs.
		if ((QuadaZaApplication.checkCallState() == null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {

			if ((clicablePopular != null) && clicablePopular.contains((int) event.getX(), (int) event.getY())) {
				SuperX.startWithPosition(SuperX.PagePower.Hot);
				// The event is marked cancelled and false is returned, so the default dispatch is
				// skipped for this press.
				event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}

			if ((clicableMember != null) && clicableMember.contains((int) event.getX(), (int) event.getY())) {
				SuperX.startWithPosition(SuperX.PagePower.Member);
				event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}

		}

		return super.dispatchTouchEvent(event);
	}

	public void setupBadges(boolean isFemale, boolean online, boolean popular, boolean isLikeMe, boolean isMember, boolean skipClick) {

		badges.clear();
		clicablePopular = null;
		clicableMember = null;
		BadgeShown obj;
		int currentOffset = 0;

		if (online) {
			obj = new BadgeShown();

			// The online badge shrinks to a dot when at least two of popular, likes-me and member
			// are set. With radius 10 and offset 8, the next badge then starts at x = 28.
			if (popular && isLikeMe || popular && isMember || isLikeMe && isMember) {
				currentOffset += radius * 2 + offset;
			} else {
				currentOffset = obj.fillObject(isFemale ? R.string.ready_to_chat_f : R.string.ready_to_chat_m, 0);
			}

			obj.background.setColor(ImageUtils.getColorWrapper(getContext(), R.color.green));
			badges.add(obj);
		}

		if (isLikeMe) {
			obj = new BadgeShown();

			// Likes-me shrinks to a dot only when both popular and member follow it. The popular
			// and member badges are always full labels.
			if (popular && isMember) {
				obj.offsetItem = currentOffset;
				currentOffset += radius * 2 + offset;
			} else {
				currentOffset = obj.fillObject(isFemale ? R.string.she_likes_you : R.string.he_likes_you, currentOffset);
			}

			obj.background.setColor(ImageUtils.getColorWrapper(getContext(), R.color.blue));
			badges.add(obj);
		}

		if (popular) {
			obj = new BadgeShown();
			currentOffset = obj.fillObject(isFemale ? R.string.popular_f : R.string.popular_m, currentOffset);
			obj.background.setColor(ImageUtils.getColorWrapper(getContext(), R.color.red));
			badges.add(obj);

			if (!skipClick) {
				clicablePopular = obj.getClicableRect();
			}
		}

		if (isMember) {
			obj = new BadgeShown();
			currentOffset = obj.fillObject(R.string.vip, currentOffset);
			obj.background.setColor(ImageUtils.getColorWrapper(getContext(), R.color.vip));
			badges.add(obj);

			if (!skipClick) {
				clicableMember = obj.getClicableRect();
			}
		}

		// With no flags set, the view is removed from layout.
		setVisibility(badges.isEmpty() ? GONE : VISIBLE);

		// currentOffset is still 0 only when no badge was added.
		if (currentOffset > 0) {
			postInvalidate();
		}
	}

	/**
	 * One badge's paint and geometry. It stays a dot (isLow) unless fillObject is called.
	 */
	class BadgeShown {
		public boolean isLow = true;

		public Paint background = new Paint();

		public String text = null;

		public Rect rectText = null;

		public float textYposition = 0;

		public int offsetItem = 0;

		public BadgeShown() {
			background.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		public int fillObject(final int resText, final int step) {
			final Rect tmp = new Rect();

			isLow = false;

			text = getResources().getString(resText);
			textPaint.getTextBounds(text, 0, text.length(), tmp);
			// The label box runs from the left cap's centre to that point plus the text width.
			// With radius 10, step 28 and text width 50, that gives left 38, right 88 and height
			// 20.
			rectText = new Rect(radius + step, 0, radius + step + tmp.right, radius * 2);

			// Sets the baseline half the text height below the vertical centre. With radius 10 and
			// text height 14 this is 17, and onDraw draws it 2 px higher.
			textYposition = radius + tmp.height() / 2;

			offsetItem = step;

			// Returns where the next badge starts: text width + step + both caps + gap. With the
			// example numbers, 50 + 28 + 20 + 8 = 106.
			return tmp.right + step + radius * 2 + offset;
		}

		public Rect getClicableRect() {
			// Widens the label box by radius on each side so the tap area also covers both rounded
			// caps.
			return new Rect(rectText.left - radius, rectText.top, rectText.right + radius, rectText.bottom);
		}
	}
}
