package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v2's PolylineOptions (Google Play services runs only on a device): it
 * keeps the points, colour and width that it is given.
 */
public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<>();
    /**
     * 0 here; Google Maps defaults to black, width 10.
     */
    private int mColor;
    private float mWidth;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
