/*
 * Shows another user's profile: the user key passed through the fragment arguments is sent to
 * CoreApiManager.getUser with this fragment as the LoadDataDone callback, and loadComplete then
 * fills the profile block and a photo pager on the main thread. The pager's adapter writes the
 * photo count back into the fragment, and updateHeaderText uses that count to caption the current
 * page. The gender flag is stored before the adapter is built, so the placeholder avatar matches
 * the user.
 */
package com.quadaza.scade.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.view.layout.ProfileInfo;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;

import java.util.ArrayList;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.interfaces.LoadDataDone;

public final class AnotherUserFragment extends Fragment implements LoadDataDone {

    private ViewPager mViewPager;

    private ProfileInfo profileInfo;

    private boolean analyticSend = false;
    private int photoCount = 0;

    private boolean isFemale = false;

    private TextView header;

    /**
     * Stores the key under "user" in the arguments bundle, which onViewCreated reads back to start
     * loading; arguments are kept by the framework when the fragment is recreated.
     */
    public static AnotherUserFragment newInstance(String user) {
        AnotherUserFragment fragment = new AnotherUserFragment();
        Bundle args = new Bundle();
        args.putString("user", user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        profileInfo = (ProfileInfo) view.findViewById(R.id.ProfileDataContent);
        header = (TextView) view.findViewById(R.id.headerText);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps the header caption in step with the page the user swipes to.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                updateHeaderText(position);

                if (!analyticSend) {
                    analyticSend = true;
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the views exist, because loadComplete writes into profileInfo,
        // mViewPager and header.
        show(getArguments().getString("user"));
    }

    public void show(String user) {
        CoreApiManager.getUser(user, this);
    }

    /**
     * Must run after onCreateView has set mViewPager; detaching the adapter makes ViewPager
     * destroy its pages through destroyItem, which releases each bitmap.
     */
    public void remove() {
        mViewPager.setAdapter(null);
    }

    /**
     * Page is zero-based: page 2 with 5 photos gives "3 <photo_of> 5"; with a count of 0 the
     * no-photo text is shown, even though the pager holds one placeholder page.
     */
    private void updateHeaderText(int page) {
        if (photoCount > 0) {
            header.setText((page + 1) + " " + getResources().getString(R.string.photo_of) + " " + photoCount);
        } else {
            header.setText(R.string.no_photo);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private final ArrayList<ApiObjectPhoto> photos;

        public ImagePagerAdapter(ArrayList<ApiObjectPhoto> images) {
            photos = images;

            // The count is taken before the placeholder is added, so an empty list gives
            // photoCount 0 but a pager of one page; the list is held as passed, so the placeholder
            // is added to the caller's list.
            photoCount = images.size();

            // a single null entry stands for the default avatar page
            if (photos.size() == 0)
                photos.add(null);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            final AvatarSquare item = new AvatarSquare(getActivity());

            // Relies on isFemale having been set in loadComplete before this adapter was created.
            item.defaultPhotoFor(isFemale);

            // Only a lone null entry, the placeholder, shows the default image; every other entry
            // is loaded as a photo.
            if (getCount() == 1 && photos.get(position) == null)
                item.showDefault();
            else
                item.showPhotoByObject(photos.get(position));

            collection.addView(item);

            return item;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object o) {

            // The page object returned by instantiateItem is the view itself, which is why
            // isViewFromObject compares by identity.
            AvatarSquare item = (AvatarSquare) o;
            item.removeBitmap();
            collection.removeView(item);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for an object not found in the list tells ViewPager to drop
            // that page on notifyDataSetChanged.
            int index = photos.indexOf(object);

            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }
    }

    @Override
    public void loadComplete(Object result) {
        final ApiObjectUser user = (ApiObjectUser) result;

        // Set on the callback's thread before the UI work is posted; only view updates go through
        // UiMain.workInMainThread.
        isFemale = user.isUserFemale();

        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                profileInfo.show(ApplicationUtils.compileName(user.getUserName(), user.getAge(), false),
                        user.getUserLocationValue(),
                        user.getDistance() + "",
                        user.getUserId(),
                        user.isVerified(),
                        true, true);
                mViewPager.setAdapter(new ImagePagerAdapter(CoreApiManager.getAllPhotos(user.getUserId())));
                // Called by hand because installing an adapter does not fire onPageSelected for
                // the first page.
                updateHeaderText(0);
            }
        });
    }
}
