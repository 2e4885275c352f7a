// Stand-in for Google Maps' CircleOptions (the maps renderer can't be had here): the settings of a
// circle for GoogleMap.addCircle.
package com.google.android.gms.maps.model;

public final class CircleOptions
{
    LatLng center;
    double radius;
    float strokeWidth = 10;
    int strokeColor = 0xff000000;

    public CircleOptions()
    {
    }

    public CircleOptions center(LatLng center)
    {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius)
    {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width)
    {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color)
    {
        this.strokeColor = color;
        return this;
    }
}
