package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v2's PolygonOptions (Google Play services runs only on a device): it
 * keeps the points, colours and stroke width that it is given.
 */
public final class PolygonOptions {
    private final List<LatLng> mPoints = new ArrayList<>();
    /**
     * 0 here; Google Maps defaults to a black, 10-wide stroke.
     */
    private int mStrokeColor;
    private float mStrokeWidth;
    private int mFillColor;

    public PolygonOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
