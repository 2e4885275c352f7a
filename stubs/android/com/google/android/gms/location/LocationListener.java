// Stand-in for Google Play services' location LocationListener (not served by Maven Central):
// hears the fixes requested through LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
