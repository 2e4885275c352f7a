// Stand-in for Google Maps' GoogleMap (the maps renderer can't be had here). It draws nothing
// (its MapFragment shows a plain view); it keeps the camera, the circles and the my-location state
// that the code sets. My location comes from the device's location providers
// (android.location.LocationManager): the newest last known location of any provider at first,
// then the updates of the enabled providers while the my-location layer is on and the fragment is
// resumed. Callbacks (my-location change, map loaded) run on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap
{
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public interface OnMyLocationChangeListener
    {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    private final MapFragment fragment;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<Circle>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private boolean resumed;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;

    /** One listener per provider: a listener registered again is moved to the new provider. */
    private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();

    GoogleMap(MapFragment fragment, Context context)
    {
        this.fragment = fragment;
        this.context = context.getApplicationContext();
        this.resumed = fragment.isResumed();
    }

    // Camera

    public CameraPosition getCameraPosition()
    {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update)
    {
        CameraPosition position = update.move.apply(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        cameraPosition = zoom == position.zoom ? position : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    /**
     * Nothing is drawn, so the camera takes its end position at once.
     */
    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    // Shapes

    public Circle addCircle(CircleOptions options)
    {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** The circles added so far, oldest first. */
    public List<Circle> getCircles()
    {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    // My location

    public void setMyLocationEnabled(boolean enabled)
    {
        if (enabled == myLocationEnabled)
            return;
        myLocationEnabled = enabled;
        if (enabled)
        {
            updateMyLocation(lastKnownLocation());
            startListening();
        } else
        {
            stopListening();
            myLocation = null;
        }
    }

    public boolean isMyLocationEnabled()
    {
        return myLocationEnabled;
    }

    /**
     * Null while the my-location layer is off or no location is known.
     */
    public Location getMyLocation()
    {
        return myLocationEnabled ? myLocation : null;
    }

    /**
     * A listener set while a location is known hears of it at once (posted), then of each change.
     */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener)
    {
        myLocationChangeListener = listener;
        if (listener != null && myLocationEnabled && myLocation != null)
            postMyLocation(myLocation);
    }

    // Loading

    /**
     * Called once, when the map's view has been laid out (at once, posted, if it already has been).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        mapLoadedCallback = callback;
        notifyLoadedIfLaidOut();
    }

    // Bridge to MapFragment

    void notifyLoadedIfLaidOut()
    {
        if (mapLoadedCallback != null && getViewWidth() > 0 && getViewHeight() > 0)
        {
            final OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void onResume()
    {
        resumed = true;
        if (myLocationEnabled)
            startListening();
    }

    void onPause()
    {
        resumed = false;
        stopListening();
    }

    int getViewWidth()
    {
        View view = fragment.getView();
        return view == null ? 0 : view.getWidth();
    }

    int getViewHeight()
    {
        View view = fragment.getView();
        return view == null ? 0 : view.getHeight();
    }

    float getDensity()
    {
        return context.getResources().getDisplayMetrics().density;
    }

    // Location provider

    private LocationManager locationManager()
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnownLocation()
    {
        LocationManager manager = locationManager();
        Location best = null;
        if (manager == null)
            return null;
        for (String provider : manager.getAllProviders())
        {
            try
            {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (SecurityException | IllegalArgumentException e)
            {
                // no location permission, or the provider went away: no location from it
            }
        }
        return best;
    }

    private void startListening()
    {
        LocationManager manager = locationManager();
        if (!locationListeners.isEmpty() || !resumed || manager == null)
            return;
        for (String provider : manager.getProviders(true))
        {
            LocationListener listener = new ProviderListener();
            try
            {
                manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
                locationListeners.add(listener);
            } catch (SecurityException | IllegalArgumentException e)
            {
                // no location permission, or the provider went away: no updates from it
            }
        }
    }

    private void stopListening()
    {
        LocationManager manager = locationManager();
        if (manager != null)
            for (LocationListener listener : locationListeners)
                manager.removeUpdates(listener);
        locationListeners.clear();
    }

    /**
     * A fix older than the current one, or the same fix again, changes nothing.
     */
    private void updateMyLocation(Location location)
    {
        if (location == null || !myLocationEnabled)
            return;
        if (myLocation != null && (location.getTime() < myLocation.getTime()
                || (location.getTime() == myLocation.getTime() && location.getLatitude() == myLocation.getLatitude()
                && location.getLongitude() == myLocation.getLongitude())))
            return;
        myLocation = location;
        if (myLocationChangeListener != null)
            postMyLocation(location);
    }

    private void postMyLocation(final Location location)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                OnMyLocationChangeListener listener = myLocationChangeListener;
                if (listener != null && myLocationEnabled)
                    listener.onMyLocationChange(location);
            }
        });
    }

    private final class ProviderListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            updateMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    }
}
