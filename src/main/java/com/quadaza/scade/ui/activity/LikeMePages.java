/*
 * Shows a swipeable pager of user cards whose ids come from the launching intent, starting at the
 * page the intent names, and lets the viewer open a profile or start a chat with the shown user.
 * onStart builds UserPagerAdapter from the intent's list. One second later it appends a null entry
 * for accounts that are not premium, and the adapter inflates that entry as a subscription offer
 * page. The chat FabButton uses this activity as its click listener and SetupData callback, so
 * getObject and getLayoutObject feed it the current page's user and card width. A page listener
 * hides the fab on the offer page.
 */
package com.quadaza.scade.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.utils.PurchaseImpl;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.view.ImageView.FabButton;
import com.quadaza.scade.ui.view.callback.SetupData;
import com.quadaza.scade.ui.view.layout.cards.SearchUserCard;

import java.util.ArrayList;

import me.quadaza.lib.CoreApiManager;

public final class LikeMePages extends BaseActivity implements View.OnClickListener, SetupData {
    private ViewPager mViewPager;
    private UserPagerAdapter adapter;
    private FabButton fab;
    /**
     * Becomes true on the first page selection. After that, onStart leaves the adapter, listeners
     * and position alone, so returning from another screen keeps the page the viewer had.
     */
    private boolean skip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_me_pages);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        fab = (FabButton) findViewById(R.id.startChatFab);
        fab.setOnClickListener(this);
        fab.setSetupDataCallback(this);
        fab.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!skip) {
            hideProfile();
            adapter = new UserPagerAdapter(getIntent().getStringArrayListExtra(BundleValue.UsersList.name()));
            mViewPager.setAdapter(adapter);

            // After one second, accounts that are not premium get the offer page appended, with
            // isStubAdded guarding against a second null entry. The fab, hidden in onCreate, is
            // shown at the same moment.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CoreApiManager.isPremium() && !adapter.isStubAdded()) {
                        adapter.addStub();
                    }
                    fab.setVisibility(View.VISIBLE);
                }
            }, 1000);

            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    skip = true;
                    // Fab visibility changes here only once the offer page exists, and the offer
                    // page is always the last index. For example, with three users plus the stub,
                    // selecting position 3 hides the fab and positions 0 to 2 show it.
                    if (adapter.isStubAdded()) {
                        if (position == adapter.getCount() - 1) {
                            fab.setVisibility(View.GONE);
                        } else {
                            fab.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Falls back to page 0 when the intent carries no start position.
            mViewPager.setCurrentItem(getIntent().getIntExtra(BundleValue.UsersListStartPosition.name(), 0));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result only when PurchaseImpl.handleActivityResult returns true.
        if (PurchaseImpl.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        fab.startChatAsLike(true, false);
    }

    @Override
    public String getObject() {
        // Returns the id under the current page; on the offer page this is the null stub entry.
        return adapter.listUser.get(mViewPager.getCurrentItem());
    }

    @Override
    public Object getLayoutObject() {
        // Width of the most recently instantiated user card; with no user card (only the offer page), 0 keeps the
        // chat button hidden.
        return adapter.last == null ? 0 : adapter.last.getMeasuredWidth();
    }

    private class UserPagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Pager position equals index in this list; a trailing null is the offer page.
         */
        private ArrayList<String> listUser = new ArrayList<String>();
        protected View last;

        public UserPagerAdapter(ArrayList<String> users) {
            if (users != null) listUser.addAll(users);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            String user = listUser.get(position);

            View view;
            if (user != null) {
                view = LayoutInflater.from(LikeMePages.this).inflate(R.layout.item_likes_me_card, mViewPager, false);

                SearchUserCard v = (SearchUserCard) view.findViewById(R.id.search_user_card);
                v.setTag(user);
                v.ignoreTips();
                v.setSearchData(user);
                v.setOnClickToImage(this);

                last = v;
            } else {
                // A null entry marks the premium offer page
                view = LayoutInflater.from(LikeMePages.this).inflate(R.layout.item_likes_me_card_stub, mViewPager, false);
                TextView tmp = (TextView)view.findViewById(R.id.billing_activate);
                tmp.setText(PurchaseImpl.getInstance().getPriceButtonText(getResources()));
                tmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PurchaseImpl.getInstance().tryToSub();
                    }
                });
                String header = getString(SuperX.PagePower.Likes.getMainTextResId());
                // When the like count minus three is positive, the header shows that difference,
                // so 10 likes give 7 in liked_me_stub_header. At 3 or fewer likes, the
                // SuperX.PagePower.Likes main text stays.
                if (CoreApiManager.getLikes() - 3 > 0) {
                    header = String.format(getString(R.string.liked_me_stub_header), CoreApiManager.getLikes() - 3);
                }
                ((TextView) view.findViewById(android.R.id.text1)).setText(header);
                ((TextView) view.findViewById(android.R.id.text2)).setText(R.string.liked_me_stub_text);
                // Matches the offer page to a user card's height, when a user card was instantiated
                // first so that last is set and measured.
                if (last != null) view.findViewById(R.id.stub).setMinimumHeight(last.getMeasuredHeight());
            }

            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // A failed removal is printed and swallowed instead of propagating out of the pager's
            // teardown.
            try {
                collection.removeView((View) view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return listUser.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public void onClick(View v) {
            // Reads the current pager item rather than the clicked card's tag. The profile opens
            // only when CoreApiManager has a default photo for that user.
            final String user = listUser.get(mViewPager.getCurrentItem());
            if (CoreApiManager.getDefaultPhoto(user) != null) {
                showProfile(user);
            }
        }

        public void addStub() {
            // Callers check isStubAdded first. notifyDataSetChanged makes the pager call getCount
            // again and build the extra page.
            listUser.add(null);
            notifyDataSetChanged();
        }

        public boolean isStubAdded() {
            // The null tail entry is the offer page.
            return !listUser.isEmpty() && (listUser.get(listUser.size() - 1) == null);
        }
    }
}
