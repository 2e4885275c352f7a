/*
 * Shows a Google map around the viewer, with a circle whose radius follows the search distance,
 * and a slide-in filter panel whose range bars and sex toggles write to WrapperSearchFilters.
 * Filters are saved from the search button, or one second after resume when no cards are held.
 * Search responses arrive in updateActivityByResponse and go to SearchUsersGroup unless
 * ignoreUsers is set, which happens while the panel is open. A CloseCards result runs showTip,
 * which shows the end-of-list panel, and a ShowCards result hides that panel. The fields
 * startMapFromOpenFilters, ignoreUsers and paused carry state between lifecycle calls, and onStop
 * resets the first two unless a SuperX activity is on top.
 */
package com.quadaza.scade.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.database.query.lQ_UserTry2_all;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.view.ImageView.ContactsButton;
import com.quadaza.scade.ui.view.ImageView.StartChatWithNewUser;
import com.quadaza.scade.ui.view.layout.HideElement;
import com.quadaza.scade.ui.view.layout.SearchUsersGroup;
import com.quadaza.scade.ui.view.layout.avatar.MyAvatarImage;

import java.util.ArrayList;

import me.quadaza.custom.rangebar.RangeBar;
import me.quadaza.custom.utils.ImageUtils;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiRestTryUsersAgain;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.WrapperSearchFilters;
import me.quadaza.lib.WsServerMessageRead;
import me.quadaza.lib.WsServerServerEvent;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

public final class Map extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, RangeBar.OnRangeBarChangeListener {
    private View female, male, endSearchAgainButton;
    private View searchParams, endSearch, background, cancelSearch;
    private RangeBar distanceSeekBar, ageRangeBar;
    private TextView distanceValue, ageValue;
    /**
     * Distance bar index i stands for i + MIN_DISTANCE, so index 0 is 3 and the top index, 97, is
     * the unlimited "100+" setting.
     */
    private static final int MAX_DISTANCE = 100, MIN_DISTANCE = 3, MAX_AGE = 55;
    private static final int TICKS_DISTANCE = MAX_DISTANCE - MIN_DISTANCE;
    private MapFragment mapFragment;
    /**
     * Created once by updateRadius after the map is ready; later calls only change its radius.
     */
    private Circle circleRadius;
    /**
     * Null until onMapReady; every use either checks for null or sits inside a catch.
     */
    private GoogleMap googleMap;
    /**
     * Latest location reported by the map. While it is null, CoreApiManager.getLastGeo supplies
     * the centre.
     */
    private Location myLastLocation;
    private HideElement hide;
    private StartChatWithNewUser button;
    private SearchUsersGroup searchUsersGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        distanceValue = (TextView) findViewById(R.id.distanceValue);
        ageValue = (TextView) findViewById(R.id.ageValue);

        distanceSeekBar = (RangeBar) findViewById(R.id.distanceSeekBar);
        distanceSeekBar.setOnRangeBarChangeListener(this);
        // TICKS_DISTANCE + 1 gives 98 ticks, that is indices 0 to 97.
        distanceSeekBar.setTickCount(TICKS_DISTANCE + 1);

        ageRangeBar = (RangeBar) findViewById(R.id.ageRangeSeekBar);
        ageRangeBar.setOnRangeBarChangeListener(this);
        // MAX_AGE - 17 gives 38 ticks, indices 0 to 37, each offset by ApplicationConst.MIN_AGE.
        ageRangeBar.setTickCount(MAX_AGE - 17);

        female = findViewById(R.id.female);
        female.setOnClickListener(changeSex);
        male = findViewById(R.id.male);
        male.setOnClickListener(changeSex);

        endSearch = findViewById(R.id.endListLayout);
        endSearchAgainButton = endSearch.findViewById(R.id.start_again);
        cancelSearch = findViewById(R.id.cancelSearch);
        endSearch.findViewById(R.id.go_to_photoboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Map.this, PhotoBoard.class));
            }
        });

        endSearchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself so one tap sends one request. The lQ_UserTry2_all query
                // runs through lFactory.query, and its recompiled response is handed to
                // ApiRestTryUsersAgain as a list.
                v.setVisibility(View.GONE);
                lQ_UserTry2_all query = new lQ_UserTry2_all();
                lFactory.query(query);
                new ApiRestTryUsersAgain((ArrayList) query.getResponseAfterRecompile()).build();
            }
        });

        searchParams = findViewById(R.id.searchParams);
        background = findViewById(android.R.id.background);
        searchUsersGroup = (SearchUsersGroup) findViewById(R.id.SearchUsersGroup);
        button = (StartChatWithNewUser) findViewById(R.id.start_chat_from_search);
        button.setSetupDataCallback(searchUsersGroup);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the profile is hidden, the search button acts as the hide toggle instead of
                // searching.
                if (WrapperInformationAboutMe.isHidden()) {
                    hide.performClick();
                } else {
                    // Clearing ignoreUsers lets search responses reach the cards again. Clearing
                    // startMapFromOpenFilters stops a later onResume from reopening the panel.
                    ignoreUsers = false;
                    startMapFromOpenFilters = false;
                    // Slides the panel down by its own height and then sets it GONE. The listener
                    // is cleared because ViewPropertyAnimator keeps it for later animations on the
                    // same view.
                    searchParams.animate().translationY(searchParams.getHeight()).setDuration(ApplicationConst.ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            searchParams.setVisibility(View.GONE);
                            searchParams.animate().setListener(null);
                        }
                    });

                    WrapperSearchFilters.save(Map.this);
                }
            }
        });

        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreUsers = true;

                // Slides the panel back to 0 and makes it visible as the animation starts, so it
                // is seen moving in.
                searchParams.animate().translationY(0).setDuration(ApplicationConst.ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        searchParams.setVisibility(View.VISIBLE);
                        searchParams.animate().setListener(null);
                    }
                });
            }
        });

        distanceValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the distance label moves the right thumb to the top index, the unlimited
                // setting.
                distanceSeekBar.setThumbIndices(0, TICKS_DISTANCE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        hideProfile();
        changeFilterInfo();

        // paused is true only after onPause, so the intent's StartMapWithFilters flag is read on
        // the first start and not on later restarts. A missing bundle throws, and the catch leaves
        // the flag unchanged.
        if (!paused) {
            try {
                startMapFromOpenFilters = getIntent().getBundleExtra(BundleValue.Wrapper.name()).getBoolean(BundleValue.StartMapWithFilters.name(), false);
            } catch (Exception e) {
            }
        }

        try {
            String[] geo = CoreApiManager.getLastGeo();
            if (geo != null) {
                CameraPosition.Builder builder = new CameraPosition.Builder();
                // Jumps to the last known geo at the zoom saved in onPause, or zoom 1 when none is
                // saved. Missing or unparsable coordinates are printed and skipped.
                builder.zoom(ScadePref.LAST_ZOOM.getFloat(1));
                builder.target(new LatLng(Double.valueOf(geo[0]), Double.valueOf(geo[1])));
                mapFragment.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looked up here because onStart runs before onResume and before any click handler that
        // uses hide.
        hide = (HideElement) findViewById(R.id.hide);
        hide.changeVisibilityIfNotHide();
    }

    private boolean paused = false;

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // onMapReady arrives later, so on the first resume updateRadius below does nothing while
        // googleMap is still null.
        mapFragment.getMapAsync(this);

        // Without filters the panel stays hidden. After one second, filters are saved, which starts
        // the search again, if no cards are held.
        if (!startMapFromOpenFilters) {
            searchParams.setVisibility(View.GONE);
            background.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!searchUsersGroup.hasUsers()) {
                        WrapperSearchFilters.save(Map.this);
                    }
                }
            }, 1000);
        } else {
            searchParams.setVisibility(View.VISIBLE);
            searchUsersGroup.close(false);
            // Opens the filter panel and sets ignoreUsers, so search responses are ignored
            // while filters are edited.
            cancelSearch.performClick();
        }

        updateRadius();
        hide.update();
        ContactsButton.update(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        try {
            // Before onMapReady googleMap is null, the exception is caught, and the zoom is not
            // saved.
            ScadePref.LAST_ZOOM.set(googleMap.getCameraPosition().zoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When a SuperX activity is on top, cards, panels and flags are kept; for any other top
        // activity they are reset.
        if(!(QuadaZaApplication.getTopActivity() instanceof SuperX)){
            searchUsersGroup.close(false);
            background.setVisibility(View.GONE);
            endSearch.setVisibility(View.GONE);
            button.setVisibility(View.GONE);

            startMapFromOpenFilters = false;
            ignoreUsers = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap g) {
        googleMap = g;
        // Shows the location layer without the built-in location button. Both the map-loaded
        // callback and the first location fix animate the camera.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        myLastLocation = googleMap.getMyLocation();

        googleMap.setOnMyLocationChangeListener(this);
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                animateCamera();
            }
        });
    }

    @Override
    public void onMyLocationChange(Location location) {
        boolean change = false;
        // Only the first fix animates the camera. After that, myLastLocation is replaced only when
        // both latitude and longitude differ from the stored ones.
        if (myLastLocation == null) {
            change = true;
        }

        if (myLastLocation == null || (myLastLocation.getLatitude() != location.getLatitude() && myLastLocation.getLongitude() != location.getLongitude())) {
            myLastLocation = location;
        }

        if (change) {
            animateCamera();
        }
    }

    @Override
    public void updateActivityByResponse(__ApiObjectBase object) {
        super.updateActivityByResponse(object);
        // The chat button receives every response, even while ignoreUsers is set.
        button.updateDataResponse(object);
        if (!ignoreUsers) {
            SearchUsersGroup.HandleEvent result = searchUsersGroup.updateActivityByResponse(object);
            switch (result) {
                case CloseCards: {
                    showTip();
                    break;
                }
                case ShowCards: {
                    // View changes are posted through runOnUiThread so they run on the UI thread
                    // whatever thread delivers the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endSearch.setVisibility(View.GONE);
                            button.changeVisibility(false);
                        }
                    });

                    // Tips appear on each ShowCards result until tapped once. The tap clears its
                    // own listener and sets TIPS_FIRST_START to false.
                    if (ScadePref.TIPS_FIRST_START.getBool(true)) {
                        final View tips = findViewById(R.id.tips);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tips.setVisibility(View.VISIBLE);
                            }
                        });

                        tips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setOnClickListener(null);
                                v.setVisibility(View.GONE);
                                ScadePref.TIPS_FIRST_START.set(false);
                            }
                        });
                    }
                    break;
                }
            }
        }

        // Likes-for-me events refresh the avatar counter, and new or read messages refresh the
        // contacts button.
        if (object.isThisClass(WsServerServerEvent.class) && ((WsServerServerEvent) object).getEventType() == WsServerServerEvent.ServerEvent.ChangeLikesForMe) {
            ((MyAvatarImage) findViewById(R.id.my_avatar)).updateCounter();
        } else if (object.isThisClass(ApiObjectMessage.class) || object.isThisClass(WsServerMessageRead.class)) {
            ContactsButton.update(this);
        }
    }

    private boolean startMapFromOpenFilters = false;
    private boolean ignoreUsers = false;

    @Override
    public void onIndexChangeListener(RangeBar seekBar, int left, int right) {
        if (seekBar.getId() == R.id.distanceSeekBar) {
            // Worked examples: right = 7 gives i = 10, which is shown as "10" and saved as 10 when
            // DISTANCE_IN_MI is set, otherwise as 10 / 1.61 ≈ 6.21. right = 97 saves the maximum
            // and shows "100+".
            boolean infinity = right == TICKS_DISTANCE;
            if (infinity) {
                WrapperSearchFilters.setMaxDistance();
            } else {
                int i = (right + MIN_DISTANCE);
                // Filters are stored in miles; convert from km when needed
                WrapperSearchFilters.setDistance(ScadePref.DISTANCE_IN_MI.getBool(false) ? i : i / 1.61);
            }

            distanceValue.setText(infinity ? "100+" : (right + MIN_DISTANCE) + "");

            animateCamera();

            // With a location fix, calculateZoomLevel runs a second time after the call inside
            // animateCamera.
            if (myLastLocation != null) {
                calculateZoomLevel();
            }
        } else {
            // Age bar indices start at age 18
            ageValue.setText((left + ApplicationConst.MIN_AGE) + "-" + (right + ApplicationConst.MIN_AGE));

            WrapperSearchFilters.changeAges(left + ApplicationConst.MIN_AGE, right + ApplicationConst.MIN_AGE);
        }
    }

    @Override
    public void restOperationDone(Enum o, ApiRestAnswer resultOperation) {
        // Errors go to the base handler. Any other answer reloads the filter values into the
        // controls on the UI thread.
        if (resultOperation.answer instanceof ApiObjectError) {
            super.restOperationDone(o, resultOperation);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeFilterInfo();
                }
            });
        }
    }

    public void showTip() {
        Log.e(getClass().getSimpleName(),"showTip start");
        // Runs lQ_UserTry2_all with a callback. The callback restores the location layer and
        // listener that showCardsBackground turned off, shows the end-of-list panel, and shows
        // "start again" only when the query has a recompiled response.
        lFactory.query(new lQ_UserTry2_all(), new lFactoryOperationCallback() {
            @Override
            public void operationDone(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (googleMap != null) {
                            googleMap.setMyLocationEnabled(true);
                            googleMap.setOnMyLocationChangeListener(Map.this);
                        }
                        endSearch.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                        endSearchAgainButton.setVisibility(((lQuery) object).getResponseAfterRecompile() == null ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Returns true after triggering the hide toggle when the profile is hidden, and false
     * otherwise.
     */
    public boolean checkHide() {
        boolean result = false;
        if (WrapperInformationAboutMe.isHidden()) {
            hide.performClick();
            result = true;
        }
        return result;
    }

    public void dismissViewIfRejected() {
        button.changeVisibility(false);
    }

    public void showCardsBackground() {
        // Does nothing while the background is already visible.
        if (background.getVisibility() != View.VISIBLE) {
            dismissViewIfRejected();

            if (googleMap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Location display and updates stay off while the cards cover the map.
                        googleMap.setMyLocationEnabled(false);
                        googleMap.setOnMyLocationChangeListener(null);
                    }
                });
            }
            // Fades the background in. It becomes visible at animation start, and the listener is
            // cleared for the same reason as in the search slide.
            background.animate().alpha(1).setDuration(ApplicationConst.ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    background.setVisibility(View.VISIBLE);
                    background.animate().setListener(null);
                }
            });
        }
    }

    private final View.OnClickListener changeSex = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                boolean female = v.getId() == R.id.female;
                // Flips the tapped view's selection and stores the new state in the matching
                // filter; any id other than female counts as male.
                boolean change = !v.isSelected();
                v.setSelected(change);

                if (female) {
                    WrapperSearchFilters.setSetFemale(change);
                } else {
                    WrapperSearchFilters.setSetMale(change);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void changeFilterInfo() {
        try {
            // The sex toggles are set only when the filters support gender.
            if (WrapperSearchFilters.isGenderSupported()) {
                female.setSelected(WrapperSearchFilters.isSetFemale());
                male.setSelected(WrapperSearchFilters.isSetMale());
            }

            ageRangeBar.setThumbIndices(WrapperSearchFilters.getAgeFrom() - ApplicationConst.MIN_AGE, WrapperSearchFilters.getAgeTo() - ApplicationConst.MIN_AGE);

            int distance = (int) Math.round(ApplicationUtils.convertDistance(WrapperSearchFilters.getDistanceMi()));
            // Any converted distance above 99 takes the unlimited path through distanceValue's
            // click. For example, 25 gives index 22.
            if (distance > MAX_DISTANCE - 1) {
                distanceValue.performClick();
            } else {
                distanceSeekBar.setThumbIndices(0, distance - MIN_DISTANCE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void calculateZoomLevel() {
        try {
            // Each side extends 0.016 degrees of longitude per kilometre of distance, so 10 km gives
            // ±0.16 around the location.
            double offset = 0.016 * 1.61 * WrapperSearchFilters.getDistanceMi();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            String[] geo = CoreApiManager.getLastGeo();
            // Without a fix, the stored geo is the centre. Any exception, such as a null
            // googleMap, skips the zoom.
            double lat = myLastLocation == null ? Double.valueOf(geo[0]) : myLastLocation.getLatitude();
            double lon = myLastLocation == null ? Double.valueOf(geo[1]) : myLastLocation.getLongitude();
            builder.include(new LatLng(lat, lon + offset));
            builder.include(new LatLng(lat, lon - offset));
            // The bounds span longitude only, so the camera fits the east-west width with
            // R.dimen.base padding.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.base)));
        } catch (Exception e) {
        }
    }

    private void animateCamera() {
        // Sets the radius first, then zooms to it.
        updateRadius();
        calculateZoomLevel();
    }

    private void updateRadius() {
        // The centre is fixed at creation, so later location changes do not move the circle.
        if (circleRadius == null && googleMap != null) {
            String[] geo = CoreApiManager.getLastGeo();
            circleRadius = googleMap.addCircle(new CircleOptions()
                    .center(myLastLocation != null ? new LatLng(myLastLocation.getLatitude(), myLastLocation.getLongitude()) : new LatLng(Double.valueOf(geo[0]), Double.valueOf(geo[1])))
                    .strokeWidth(2)
                    .strokeColor(ImageUtils.getColorWrapper(this, R.color.violet)));
        }

        if (circleRadius != null) {
            // The distance in miles times 1610 gives metres, the unit Circle.setRadius takes. For
            // example, 5 mi becomes 8050 m.
            circleRadius.setRadius(1610 * WrapperSearchFilters.getDistanceMi());
        }
    }
}
