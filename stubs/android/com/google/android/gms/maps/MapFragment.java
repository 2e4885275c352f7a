// Stand-in for Google Maps' MapFragment (the maps renderer can't be had here): a framework
// fragment showing a plain view in place of the map, with the stand-in GoogleMap that keeps the
// map's state. getMap() gives the map at once; getMapAsync() hands it to the callback on the main
// thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
    private GoogleMap map;

    public MapFragment()
    {
    }

    public GoogleMap getMap()
    {
        if (map == null)
            map = new GoogleMap(this, getActivity());
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback)
    {
        final GoogleMap googleMap = getMap();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onMapReady(googleMap);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new MapView(inflater.getContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (map != null)
            map.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (map != null)
            map.onPause();
    }

    /** The plain view in place of the rendered map; it tells the map when it has been laid out. */
    private final class MapView extends View
    {
        MapView(Context context)
        {
            super(context);
            setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            if (map != null)
                map.notifyLoadedIfLaidOut();
        }
    }
}
