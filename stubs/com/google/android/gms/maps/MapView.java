package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps v2's MapView (Google Play services runs only on a device): an empty
 * view whose map keeps what it is given.
 */
public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /**
     * Never null here, unlike Google Maps.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
