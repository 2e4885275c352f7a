/*
 * Walks the user through the profile data that is missing, using one ViewPager page for each
 * missing item. Pages for name, birthday, gender and photo are built in that order, each only if
 * WrapperInformationAboutMe reports it missing. Each page is a NotFoundBase that reports back
 * through NotFoundDataCallback, showing or hiding the shared next button and calling next to move
 * on. The next button asks the current page to run nextStep, and passing the last page, or needing
 * none, opens Map and finishes.
 */
package com.quadaza.scade.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.base.ActivityRequestCode;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.tips.NormalTips;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.layout.notFoundData.NotFoundBase;

import java.util.ArrayList;

import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.base.ApiRestAnswer;

public final class NotFoundData extends BaseActivity implements NotFoundBase.NotFoundDataCallback {

    private ViewPager mViewPager;
    protected NormalTips tips;
    /**
     * Kept in step with the adapter's page list, so index i holds the tip for page i; changeLabel
     * reads it by page index.
     */
    protected ArrayList<Tips> listTips = new ArrayList<>();

    private TextView label;
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_found);

        tips = new NormalTips((View) findViewById(R.id.tips));
        // The tip starts blank until changeLabel sets the one for the first page.
        tips.setupData(null);

        label = findViewById(R.id.text1);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors thrown by the current page's step are printed and swallowed, so a tap
                // never brings the screen down.
                try{
                    ((NotFoundDataAdapter) mViewPager.getAdapter()).getCurrentView().nextStep();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(new NotFoundDataAdapter());
        // With nothing missing there is no page, and the screen goes straight on to Map.
        if (mViewPager.getAdapter().getCount() == 0)
            next();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                changeLabel(i, mViewPager.getAdapter().getCount());
                // The keyboard is hidden on every page change; the name page sets ADJUST_RESIZE
                // when it is built.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any photo or gallery result, whatever its result code, makes the current page refresh
        // itself.
        if(requestCode == ActivityRequestCode.OpenPhotos.index() || requestCode == ActivityRequestCode.OpenGallery.index())
            ((NotFoundDataAdapter) mViewPager.getAdapter()).getCurrentView().updateView();
    }

    @Override
    public void restOperationDone(Enum e, ApiRestAnswer result) {
        super.restOperationDone(e, result);
        if(!(result.answer instanceof ApiObjectError)){
            // After a successful REST answer, the current page refreshes 500 ms later.
            label.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotFoundDataAdapter) mViewPager.getAdapter()).getCurrentView().updateView();
                }
            }, 500);
        }
    }

    @Override
    public void changeVisibilityNextButton(boolean showNext) {
        nextButton.setVisibility((showNext)? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void next() {
        // Advances one page with animation, posted to the pager. Past the last page it opens Map
        // instead; for example, with 2 pages, calling next on page 1 gives 2, which is not below
        // 2.
        final int next = mViewPager.getCurrentItem() + 1;
        if(next < mViewPager.getAdapter().getCount())
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(next, true);
                }
            });
        else
        {
            Intent intent = new Intent(this, Map.class);
            startActivity(intent);
            finish();
        }
    }

    private void changeLabel(int i, int count){
        changeVisibilityNextButton(false);
        // The last page shows the data_full text and every other page shows its position, so page
        // 0 of 3 reads "1/3". The next button is hidden on each change until the page shows it
        // again.
        label.setText(i == count - 1 ? getResources().getString(R.string.data_full) : (i + 1) + "/" + count);
        tips.setupData(listTips.get(i));
    }

    /**
     * All pages are inflated once in the constructor. instantiateItem attaches this activity as
     * their callback and destroyItem detaches it.
     */
    private class NotFoundDataAdapter extends PagerAdapter {

        protected ArrayList<NotFoundBase> list = new ArrayList<>();

        public NotFoundDataAdapter(){
            if (WrapperInformationAboutMe.isNoName()) {
                list.add((NotFoundBase) LayoutInflater.from(NotFoundData.this).inflate(R.layout.view_not_found_name, mViewPager, false));
                listTips.add(Tips.NotFoundName);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            if (WrapperInformationAboutMe.isNoBirthday()) {
                list.add((NotFoundBase) LayoutInflater.from(NotFoundData.this).inflate(R.layout.view_not_found_birthday, mViewPager, false));
                listTips.add(Tips.NotFoundBirthday);
            }

            if (WrapperInformationAboutMe.isNoGender()) {
                list.add((NotFoundBase) LayoutInflater.from(NotFoundData.this).inflate(R.layout.view_not_found_gender, mViewPager, false));
                listTips.add(Tips.NotFoundGender);
            }

            if (WrapperInformationAboutMe.isNoPhoto()) {
                list.add((NotFoundBase) LayoutInflater.from(NotFoundData.this).inflate(R.layout.view_not_found_photo, mViewPager, false));
                listTips.add(Tips.NotFoundPhoto);
            }

            // The listener that calls changeLabel is added after the adapter, so the first page's
            // label and tip are set here.
            if (getCount() > 0)
                changeLabel(0, getCount());
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            NotFoundBase item = list.get(position);
            item.setCallback(NotFoundData.this);
            collection.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            NotFoundBase item = list.get(position);
            item.setCallback(null);
            container.removeView(item);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public NotFoundBase getCurrentView(){
            // With no pages, list.get throws; the next button's try block catches this.
            return list.get(mViewPager.getCurrentItem());
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages never change after construction, so a known page keeps its index and anything
            // else reports POSITION_NONE.
            int index = list.indexOf(object);

            if (index == -1)
                index = POSITION_NONE;

            return index;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page view is also its own key object.
            return view == o;
        }
    }
}
