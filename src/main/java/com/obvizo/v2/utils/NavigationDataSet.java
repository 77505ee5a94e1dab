package com.obvizo.v2.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The placemarks of one map source and its styles by id, with the placemark and the style being
 * read.
 */
public class NavigationDataSet {
    private final ArrayList<Placemark> placemarks = new ArrayList<>();
    private final HashMap<String, NavigationDataSetStyle> styleMap = new HashMap<>();
    /**
     * These hold the placemark and style being filled in while a source is read, until the
     * addCurrent methods store them.
     */
    private Placemark currentPlacemark;
    private NavigationDataSetStyle currentStyle;

    public ArrayList<Placemark> getPlacemarks() {
        return placemarks;
    }

    public HashMap<String, NavigationDataSetStyle> getStyleMap() {
        return styleMap;
    }

    public Placemark getCurrentPlacemark() {
        return currentPlacemark;
    }

    public void setCurrentPlacemark(Placemark currentPlacemark) {
        this.currentPlacemark = currentPlacemark;
    }

    public NavigationDataSetStyle getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(NavigationDataSetStyle currentStyle) {
        this.currentStyle = currentStyle;
    }

    public void addCurrentPlacemark() {
        // The object itself is stored, not a copy. After this, the current placemark must be
        // replaced, for example through copy(), rather than changed.
        placemarks.add(currentPlacemark);
    }

    /** Stores the current style under its id. */
    public void addCurrentStyle() {
        // A style whose id is already stored replaces the earlier one.
        styleMap.put(currentStyle.getId(), currentStyle);
    }
}
