package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v2's GoogleMap (Google Play services runs only on a device): it draws
 * nothing and keeps the polylines, polygons and markers that it is given.
 */
public final class GoogleMap {
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private final List<PolygonOptions> mPolygons = new ArrayList<>();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();

    GoogleMap() {
    }

    /**
     * Returns nothing here, unlike Google Maps, which returns the Polyline drawn.
     */
    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        mPolygons.add(options);
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public List<PolygonOptions> getPolygons() {
        return mPolygons;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }
}
