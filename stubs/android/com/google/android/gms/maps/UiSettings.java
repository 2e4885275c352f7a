// Stand-in for Google Maps' UiSettings (the maps renderer can't be had here): keeps the settings
// of the map's controls.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean myLocationButtonEnabled = true;

    UiSettings()
    {
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled()
    {
        return myLocationButtonEnabled;
    }
}
