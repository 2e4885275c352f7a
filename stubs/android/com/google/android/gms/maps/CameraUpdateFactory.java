// Stand-in for Google Maps' CameraUpdateFactory (the maps renderer can't be had here). Bounds are
// fitted the way a Web-Mercator map does it: the world is 256 dp wide at zoom 0 and doubles with
// each zoom level; the padding (pixels) is kept free on every side.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    private CameraUpdateFactory()
    {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition)
    {
        return new CameraUpdate(new CameraUpdate.Move()
        {
            @Override
            public CameraPosition apply(GoogleMap map)
            {
                return cameraPosition;
            }
        });
    }

    /**
     * Throws IllegalStateException when applied before the map's view has been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding)
    {
        return new CameraUpdate(new CameraUpdate.Move()
        {
            @Override
            public CameraPosition apply(GoogleMap map)
            {
                int width = map.getViewWidth();
                int height = map.getViewHeight();
                if (width <= 0 || height <= 0)
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                float density = map.getDensity();
                double freeWidth = Math.max(1, (width - 2.0 * padding) / density);
                double freeHeight = Math.max(1, (height - 2.0 * padding) / density);

                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0)
                    lngSpan += 360;
                double ySouth = mercatorY(bounds.southwest.latitude);
                double yNorth = mercatorY(bounds.northeast.latitude);
                double ySpan = yNorth - ySouth;

                double zoom = GoogleMap.MAX_ZOOM;
                if (lngSpan > 0)
                    zoom = Math.min(zoom, log2(freeWidth * 360.0 / (256.0 * lngSpan)));
                if (ySpan > 0)
                    zoom = Math.min(zoom, log2(freeHeight * 2 * Math.PI / (256.0 * ySpan)));

                double lat = Math.toDegrees(2 * Math.atan(Math.exp((ySouth + yNorth) / 2)) - Math.PI / 2);
                double lng = bounds.southwest.longitude + lngSpan / 2;
                return new CameraPosition(new LatLng(lat, lng), (float) zoom, 0, 0);
            }
        });
    }

    private static double mercatorY(double latitude)
    {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value)
    {
        return Math.log(value) / Math.log(2);
    }
}
