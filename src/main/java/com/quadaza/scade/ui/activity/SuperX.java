/*
 * Shows a swipeable promo for premium features: a ViewPager of feature pages kept in step with a
 * horizontal strip of round icons, plus a crown that slides while the first page is left. A caller
 * may request a page through startWithPosition. That page is moved to index 1, right after Start,
 * and the pager opens on it. The adapter constructor fills both the page list and the icon strip
 * and writes likePosition and maxStep. The page-change listener then reads these to scroll the
 * strip and to fade a try-for-free button in on the Likes page when likes exist. The activate
 * button hands off to PurchaseImpl, and activity results go to it first.
 */
package com.quadaza.scade.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.application.objects.DataLikes;
import com.quadaza.scade.application.utils.PurchaseImpl;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.view.layout.avatar.AvatarCircle;

import java.util.ArrayList;

import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperLikes;

public class SuperX extends BaseActivity
{
	private ViewPager mViewPager;
	private View crown, tryForFree;
	/**
	 * maxStep is the strip scroll distance per page in pixels and likePosition the pager index of
	 * the Likes page; the adapter constructor sets both, and likePosition stays -1 until then.
	 * crownX and crownY are the crown's full offset.
	 */
	private int maxStep, likePosition = -1, crownX, crownY;
	private HorizontalScrollView scrollView;
	/**
	 * The requested page, or null when the extra is missing or 0, so Start can never be the
	 * requested page.
	 */
	private PagePower second;
	private LinearLayout scrollCont;

	public SuperX()
	{
		super();
	}

	/**
	 * Constant order is the default page and icon order, and the ordinal is what startWithPosition
	 * sends, so reordering constants changes which page an extra opens.
	 */
	public enum PagePower
	{

		Start(R.drawable.shape_oval_yellow_20, R.string.billing_promo_header, R.string.billing_promo_text),
		Hide(R.drawable.super_eye, R.string.billing_promo_header_hide, R.string.billing_promo_text_hide),
		Hot(R.drawable.super_hot, R.string.billing_promo_header_hot, R.string.billing_promo_text_hot),
		Likes(R.drawable.super_like, R.string.billing_promo_header_no_likes, R.string.billing_promo_text_no_likes),
		Message(R.drawable.super_message, R.string.billing_promo_header_message, R.string.billing_promo_text_message),
		Member(R.drawable.super_member, R.string.billing_promo_header_member, R.string.billing_promo_text_member);

		private final int iconResId;
		private final int mainTextResId;
		private final int secondTextResId;

		PagePower(int iconResId, int main, int secondText)
		{
			this.iconResId = iconResId;
			mainTextResId = main;
			secondTextResId = secondText;
		}

		public int getIconResId()
		{
			return iconResId;
		}

		public int getMainTextResId()
		{
			return mainTextResId;
		}

		public int getSecondTextResId()
		{
			return secondTextResId;
		}
	}

	/**
	 * Starts from the application context rather than an Activity, which is why
	 * FLAG_ACTIVITY_NEW_TASK is added; only the ordinal travels in the extra.
	 */
	public static void startWithPosition(PagePower startFrom)
	{
		Intent i = new Intent(QuadaZaApplication.getContext(), SuperX.class);
		i.putExtra(BundleValue.SuperPowerStartPosition.name(), startFrom.ordinal());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		QuadaZaApplication.getContext().startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_super_power);

		crownX = getResources().getDimensionPixelSize(R.dimen.crown_x);
		crownY = getResources().getDimensionPixelSize(R.dimen.crown_y);

		// Example: startWithPosition(Likes) sends 3, so second becomes Likes; the default 0 leaves
		// second null.
		int start = getIntent().getIntExtra(BundleValue.SuperPowerStartPosition.name(), 0);
		if (start > 0)
		{
			second = PagePower.values()[start];
		}

		TextView button = (TextView) findViewById(R.id.billing_activate);
		button.setText(PurchaseImpl.getInstance().getPriceButtonText(getResources()));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PurchaseImpl.getInstance().tryToSub();
			}
		});

		scrollCont = (LinearLayout) findViewById(R.id.scroll);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		// Consuming every touch stops the user from dragging the icon strip, so it moves only
		// through scrollTo in onPageScrolled.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		crown = findViewById(R.id.crown);
		tryForFree = findViewById(R.id.try_for_free);
		tryForFree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreApiManager.clearNewLikes();
				Intent intent = new Intent(getBaseContext(), LikeMePages.class);
				intent.putExtra(BundleValue.UsersList.name(), WrapperLikes.getNonPremiumUsers());
				startActivity(intent);
			}
		});
		// Hidden at start unless Likes was requested and likes exist; in that case the pager opens
		// on index 1, which is then likePosition.
		if (second != PagePower.Likes || CoreApiManager.getLikes() == 0)
		{
			tryForFree.animate().alpha(0).setDuration(0).start();
			tryForFree.setVisibility(View.GONE);
		}

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Must run after scrollCont is found, because the constructor adds the icons there and
		// sets the maxStep and likePosition that the listener reads.
		mViewPager.setAdapter(new SuperPowerPagerAdapter(second));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// With maxStep 504, being half way from page 1 to page 2 scrolls to (1 + 0.5) *
				// 504 = 756 pixels.
				scrollView.scrollTo((int) ((position + positionOffset) * maxStep), 0);
				if (position == 0)
				{
					// Only leaving page 0 moves the crown, interpolating from no offset to the
					// full offset; other pages leave it untouched.
					crown.animate().translationX(crownX * positionOffset).translationY(crownY * positionOffset).setDuration(0).start();
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				final boolean isShow = CoreApiManager.getLikes() > 0 && position == likePosition;
				// Visibility changes at the ends of the fade, so a fade-in starts from a visible
				// view and a fade-out plays fully before GONE takes the button out of layout.
				tryForFree.animate().alpha(isShow ? 1 : 0).setDuration(ApplicationConst.ANIMATION_TIME).setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						super.onAnimationEnd(animation);
						if (!isShow)
						{
							tryForFree.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationStart(Animator animation)
					{
						super.onAnimationStart(animation);
						if (isShow)
						{
							tryForFree.setVisibility(View.VISIBLE);
						}
					}
				}).start();
			}
		});

		if (second != null)
		{
			// Places the crown at its full offset at once, matching the state that onPageScrolled
			// reaches after page 0 is left.
			mViewPager.setCurrentItem(1);
			crown.animate().translationX(crownX).translationY(crownY).setDuration(0).start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Base handling, including the social login callbacks and the photo flow, runs only when
		// PurchaseImpl.handleActivityResult returns true.
		if (PurchaseImpl.getInstance().handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Inflates every page and its icon eagerly; list holds the pages in pager order, and the strip
	 * holds the matching icons between two spacer views.
	 */
	private class SuperPowerPagerAdapter extends PagerAdapter
	{
		protected ArrayList<View> list = new ArrayList<>();

		public SuperPowerPagerAdapter(PagePower second)
		{
			LayoutInflater inflater = LayoutInflater.from(SuperX.this);

			int iconSize = getResources().getDimensionPixelOffset(R.dimen.base20);
			Point size = new Point();
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
			// Spacer width that centres the first icon: on a 1080 pixel screen with a 120 pixel
			// icon, inset = 540 - 60 = 480.
			int inset = size.x / 2 - iconSize / 2;

			View fake = new View(SuperX.this);
			fake.setLayoutParams(new LinearLayout.LayoutParams(inset, 1));
			scrollCont.addView(fake);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
			// The gap after each icon is 0.8 of inset, 384 pixels in that example.
			params.setMargins(0, 0, (int) Math.round(0.8 * inset), 0);
			boolean isHasLikes = CoreApiManager.getLikes() != 0;

			for (PagePower page : PagePower.values())
			{
				View view = inflater.inflate(R.layout.item_super_power, mViewPager, false);
				AvatarCircle itemImage = new AvatarCircle(SuperX.this);
				String title, subtitle;
				// With likes, the Likes page shows the count, the likers' names and a photo
				// instead of its static texts.
				if (page == PagePower.Likes && isHasLikes)
				{
					title = String.format(getString(R.string.billing_promo_header_has_likes), CoreApiManager.getLikes());
					subtitle = DataLikes.getLikesNames();

					itemImage.showPhotoByObject(DataLikes.getLikesPhoto());
					itemImage.setupResIdForImage(page.getIconResId());
				} else
				{
					title = getString(page.getMainTextResId());
					subtitle = getString(page.getSecondTextResId());
					itemImage.setupResIdForImage(page.getIconResId());
				}

				((TextView) view.findViewById(android.R.id.text1)).setText(title);
				((TextView) view.findViewById(android.R.id.text2)).setText(subtitle);

				// The requested page goes to list index 1 and strip child 2, because child 0 is
				// the leading spacer and child 1 is the Start icon, which iteration always adds
				// first.
				if (second == page)
				{
					if (page == PagePower.Likes)
					{
						likePosition = 1;
					} else
					{
						// If Likes was already appended, inserting at index 1 shifts it by one
						// place. Example: with Message requested, Likes is appended at 3 and then
						// moves to 4.
						if (likePosition > 0)
						{
							likePosition++;
						}
					}
					list.add(1, view);
					scrollCont.addView(itemImage, 2, params);

				} else
				{
					if (page == PagePower.Likes)
					{
						// With no requested page, Likes is appended at index 3.
						likePosition = list.size();
					}
					list.add(view);
					scrollCont.addView(itemImage, params);
				}
			}

			View fakeEnd = new ImageView(SuperX.this);
			fakeEnd.setLayoutParams(new LinearLayout.LayoutParams(inset, 1));
			scrollCont.addView(fakeEnd);
			// Distance between consecutive icon starts, icon width plus gap: 120 + 384 = 504, so
			// each page step brings the next icon to the centre.
			maxStep = (int) Math.round(iconSize + 0.8 * inset);
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position)
		{
			View item = list.get(position);
			collection.addView(item);

			return item;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view)
		{
			collection.removeView(list.get(position));
		}

		@Override
		public int getCount()
		{
			// Equals the list size, since each constant adds exactly one page.
			return PagePower.values().length;
		}

		@Override
		public int getItemPosition(Object object)
		{
			int index = list.indexOf(object);

			return index == -1 ? POSITION_NONE : index;
		}

		@Override
		public boolean isViewFromObject(View view, Object o)
		{
			return view == o;
		}
	}

}
