// Stand-in for Google Maps' Circle (the maps renderer can't be had here): a circle kept by the
// stand-in GoogleMap, with the settings the code gives it (radius in metres).
package com.google.android.gms.maps.model;

public final class Circle
{
    private final LatLng center;
    private final float strokeWidth;
    private final int strokeColor;
    private double radius;

    public Circle(CircleOptions options)
    {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
    }

    public LatLng getCenter()
    {
        return center;
    }

    public synchronized double getRadius()
    {
        return radius;
    }

    public synchronized void setRadius(double radius)
    {
        this.radius = radius;
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    public int getStrokeColor()
    {
        return strokeColor;
    }
}
