// Stand-in for Google Maps' CameraUpdate (the maps renderer can't be had here): a camera move,
// worked out against the map it is applied to (its view size, for bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate
{
    interface Move
    {
        CameraPosition apply(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move)
    {
        this.move = move;
    }
}
