// Stand-in for Google Maps' OnMapReadyCallback (the maps renderer can't be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
