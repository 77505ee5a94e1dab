/*
 * Holds one map feature as plain strings, filled through setters by whatever reads KML or GeoJSON
 * and read back by MapActivity.drawOnMap. Every field starts null or false. The drawing code
 * treats null or empty text as unset and falls back to the KML style named by styleUrl, then to
 * defaults. A type outside "point", "line" and "polygon" is not drawn. Opacities and widths stay
 * text until the map parses them as floats, so a malformed number fails only at drawing time.
 * copy() gives an independent placemark that the reader can change for the next shape without
 * touching the one already stored.
 */
package com.obvizo.v2.utils;

/**
 * A map feature read from KML or GeoJSON: its texts, its type ("point", "line" or "polygon"),
 * its coordinates as "lon,lat[,alt]" pairs separated by spaces, and its simplestyle values.
 */
public class Placemark implements Cloneable {
    private String title;
    private String description;
    private String id;
    /**
     * This must equal a style's id exactly to be found in NavigationDataSet's style map.
     */
    private String styleUrl;
    private String type;
    /**
     * For example, "2.35,48.86,0 2.36,48.87" is two positions; MapActivity reads the second field
     * as latitude.
     */
    private String coordinates;
    private String markersize;
    private String markercolor;
    /**
     * MapActivity uses this as an icon only when it is the path of an existing file.
     */
    private String markersymbol;
    private String stroke;
    private String strokeopacity;
    private String strokewidth;
    private String fill;
    /**
     * This is an opacity from 0 to 1 as text; when it is unset, the fill colour's own alpha is
     * used.
     */
    private String fillOpacity;
    private boolean isFilled;
    private boolean isPoint;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public void setMarkersize(String markersize) {
        this.markersize = markersize;
    }

    public String getMarkercolor() {
        return markercolor;
    }

    public void setMarkercolor(String markercolor) {
        this.markercolor = markercolor;
    }

    public String getMarkersymbol() {
        return markersymbol;
    }

    public void setMarkersymbol(String markersymbol) {
        this.markersymbol = markersymbol;
    }

    public String getStroke() {
        return stroke;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public String getStrokeopacity() {
        return strokeopacity;
    }

    public void setStrokeopacity(String strokeopacity) {
        this.strokeopacity = strokeopacity;
    }

    public String getStrokewidth() {
        return strokewidth;
    }

    public void setStrokewidth(String strokewidth) {
        this.strokewidth = strokewidth;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public String getFillOpacity() {
        return fillOpacity;
    }

    public void setFillOpacity(String fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public void setIsPoint(boolean isPoint) {
        this.isPoint = isPoint;
    }

    /** A placemark with the same values, for the next shape of a KML placemark that holds several. */
    public Placemark copy() {
        // The class implements Cloneable, so Object.clone cannot throw here, and the
        // AssertionError only marks that case.
        try {
            // This is a field-by-field copy; every field is a String or a boolean, so nothing
            // mutable is shared with the original.
            return (Placemark) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
