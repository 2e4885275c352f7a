// Stand-in for Google Play services' GoogleApiClient (not served by Maven Central). Its only
// service here is location, which the device's android.location.LocationManager provides:
// connecting succeeds when the device has a location service, and disconnecting stops the
// location updates requested through this client. Callbacks run on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> locationListeners = new ArrayList<android.location.LocationListener>();
    private volatile boolean connected = false;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public void connect() {
        if (connected) {
            return;
        }
        final LocationManager manager = getLocationManager();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (manager == null) {
                    ConnectionResult result = new ConnectionResult("no location service on this device");
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(result);
                    }
                    return;
                }
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        LocationManager manager = getLocationManager();
        synchronized (locationListeners) {
            if (manager != null) {
                for (android.location.LocationListener l : locationListeners) {
                    manager.removeUpdates(l);
                }
            }
            locationListeners.clear();
        }
    }

    /**
     * For the location stand-in: the device's location service, or null if it has none.
     */
    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * For the location stand-in: the context the client was built with.
     */
    public Context getContext() {
        return context;
    }

    /**
     * For the location stand-in: remembers a listener, removed from the manager on disconnect.
     */
    public void addLocationListener(android.location.LocationListener listener) {
        synchronized (locationListeners) {
            locationListeners.add(listener);
        }
    }
}
