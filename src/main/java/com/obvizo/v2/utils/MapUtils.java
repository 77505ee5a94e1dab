/*
 * Turns KML text and GeoJSON feature collections into NavigationDataSet placemarks, and builds
 * Google Maps polyline, polygon and marker options from GeoPoint lists. Both parsers are static
 * and synchronized on the class. Both send placemarks that carry an icon reference into the shared
 * mMarkerWithIcons set instead of the returned data set: in KML through the placemark's style, in
 * GeoJSON through a point's marker-symbol property. LoadGeojsonAsyncTask ties these together. It
 * shows a spinner, parses one section's KML and GeoJSON in the background, and hands the sets to a
 * listener. It then requests each icon image and redraws the matching placemarks as each image
 * arrives.
 */
package com.obvizo.v2.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPoint;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Polygon;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Map utils class to deal with api google maps version 2 and app pages
 */
public class MapUtils {
    /**
     * Log tag used by every GBLog call in this class, including the calls made by the nested async
     * task.
     */
    public static final String TAG = MapUtils.class.getSimpleName();

    /**
     * KML pull-loop state kept in statics, so it persists between calls. A start tag sets a flag,
     * and the matching end tag or the end of the enclosing Style clears it. A color element goes
     * to the line, poly or icon sub-style, checked in that order.
     */
    private static boolean isLineStyle = false;
    private static boolean isPolyStyle = false;
    private static boolean isIconStyle = false;
    /**
     * True only between an Icon start tag and its end, or the end of IconStyle. Only an href
     * inside Icon is taken as an icon URL; any other href is read and discarded.
     */
    private static boolean isIconUrl = false;
    /**
     * Icon URLs and icon markers are shared by every parse and by the async task, which reads them
     * after drawing, so each is used only under the MapUtils class lock. The KML parse clears the
     * markers and styles but never this URL set.
     */
    static final LinkedHashSet<String> iconsUrls = new LinkedHashSet<>();
    /**
     * Both parsers set markersymbol on the placemarks stored here to their icon reference.
     * onPostExecute's image callbacks remove them one by one as they match.
     */
    static final NavigationDataSet mMarkerWithIcons = new NavigationDataSet();


    /**
     * Parse the data and stroes in a NavigationDataSet object (@see {@link NavigationDataSet})
     */
    public static synchronized NavigationDataSet getNavigationDataSetFromKml(String data) {
        // Walks the KML with a pull parser, keeping one current style and one current placemark on
        // the data set; start tags create or fill them, and end tags commit them. Text elements
        // are read whole by readElementText, which leaves the parser on their END_TAG. Because the
        // next() at the bottom of the loop then steps past it, those end tags never reach the
        // END_TAG switch. The method is static synchronized, so it holds the same MapUtils class
        // lock that onPostExecute takes before reading the shared icon state.
        NavigationDataSet dataSet = new NavigationDataSet();

    /*
     * Clear geomarkers objects and styles in case this is the second time to draw the map
     */
        mMarkerWithIcons.getPlacemarks().clear();
        mMarkerWithIcons.getStyleMap().clear();

        try {
    /* Start parsing the Kml Data */
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing off, getName returns the tag exactly as written. A
            // prefixed tag such as kml:Placemark would therefore match none of the cases below.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            // Each pass handles one event and then advances at the bottom. A handler that has
            // already called readElementText leaves the parser on that element's END_TAG, and
            // next() moves beyond it.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (xpp.getName()) {
                        case "Style":
                            // A new Style replaces the current one. It reaches the style maps only
                            // when its end tag arrives; a missing id attribute gives a null id.
                            dataSet.setCurrentStyle(new NavigationDataSetStyle());
                            dataSet.getCurrentStyle().setId(xpp.getAttributeValue(null, "id"));
                            break;
                        case "LineStyle":
                            isLineStyle = true;
                            break;
                        case "PolyStyle":
                            isPolyStyle = true;
                            break;
                        case "IconStyle":
                            isIconStyle = true;
                            break;
                        case "color":
                            if (dataSet.getCurrentStyle() != null) {
                                if (isLineStyle) {
                                    // Colors are stored as the element text with a '#' prefix,
                                    // e.g. ff0000ff becomes #ff0000ff. When no style or sub-style
                                    // is active, the text is not read here; the loop then passes
                                    // over it as ordinary TEXT and END_TAG events.
                                    dataSet.getCurrentStyle().getLineStyle().setLineStyleColor("#" + readElementText(xpp, "color"));
                                } else if (isPolyStyle) {
                                    dataSet.getCurrentStyle().getPolyStyle().setPolyStyleColor("#" + readElementText(xpp, "color"));
                                } else if (isIconStyle) {
                                    dataSet.getCurrentStyle().getIconStyle().setIconStyleColor("#" + readElementText(xpp, "color"));
                                }
                            }
                            break;
                        case "width":
                            // The width text is stored unparsed on the current style's line
                            // sub-style, whichever sub-style flag is set.
                            dataSet.getCurrentStyle().getLineStyle().setLineStyleWidth(readElementText(xpp, "width"));
                            break;
                        case "Icon":
                            isIconUrl = true;
                            break;
                        case "href":
                            // The href text is always consumed, even outside an Icon, so the
                            // parser ends on its END_TAG either way. An accepted URL goes to the
                            // current style and to iconsUrls; being a LinkedHashSet, iconsUrls
                            // keeps first-insertion order and ignores repeats.
                            String href = readElementText(xpp, "href");
                            if (isIconUrl && Utils.isStringValid(href)) {
                                dataSet.getCurrentStyle().getIconStyle().setIconStyleUrl(href);
                                iconsUrls.add(href);
                            }
                            break;
                        case "Placemark":
                            // The new placemark stays current until the Placemark end tag or a
                            // later coordinates element commits it.
                            dataSet.setCurrentPlacemark(new Placemark());
                            break;
                        case "name":
                            if (dataSet.getCurrentPlacemark() != null) {
                                dataSet.getCurrentPlacemark().setTitle(readElementText(xpp, "name"));
                            }
                            break;
                        case "description":
                            if (dataSet.getCurrentPlacemark() != null) {
                                dataSet.getCurrentPlacemark().setDescription(readElementText(xpp, "description"));
                            }
                            break;
                        case "styleUrl":
                            if (dataSet.getCurrentPlacemark() != null) {
                                // The leading '#' of the style reference is removed so it can be
                                // looked up in the style map, e.g. #route becomes route. The
                                // placemark's type is then set to line as well; a later Polygon or
                                // Point element in the same placemark overwrites that type.
                                dataSet.getCurrentPlacemark().setStyleUrl(readElementText(xpp, "styleUrl").replaceFirst("#", ""));
                            }
                            // falls through to LineString
                        case "LineString":
                            if (dataSet.getCurrentPlacemark() != null) {
                                dataSet.getCurrentPlacemark().setType("line");
                            }
                            break;
                        case "Polygon":
                            if (dataSet.getCurrentPlacemark() != null) {
                                dataSet.getCurrentPlacemark().setType("polygon");
                                dataSet.getCurrentPlacemark().setIsFilled(true);
                            }
                            break;
                        case "Point":
                            if (dataSet.getCurrentPlacemark() != null) {
                                dataSet.getCurrentPlacemark().setType("point");
                                dataSet.getCurrentPlacemark().setIsPoint(true);
                            }
                            break;
                        case "coordinates":
                            if (dataSet.getCurrentPlacemark() != null) {
                                Placemark placeMark = dataSet.getCurrentPlacemark();
                                // A placemark with a second coordinates element stores the
                                // coordinates read so far and goes on with a copy for the new
                                // ones, so one KML placemark can produce several entries.
                                if (Utils.isStringValid(placeMark.getCoordinates())) {
                            /* Placemark is done, so add it */
                                    if (dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()) != null && Utils.isStringValid(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl())) {
                                        // The committed entry is routed like one at the Placemark
                                        // end tag. If its style has an icon URL, it goes to
                                        // mMarkerWithIcons with that URL as its marker symbol. For
                                        // example, a MultiGeometry holding two LineStrings yields
                                        // two entries that share title and style.
                                        mMarkerWithIcons.setCurrentPlacemark(dataSet.getCurrentPlacemark());
                                        mMarkerWithIcons.getCurrentPlacemark().setMarkersymbol(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl());
                                        mMarkerWithIcons.addCurrentPlacemark();
                                    } else {
                                        dataSet.addCurrentPlacemark();
                                    }
                                    placeMark = placeMark.copy();
                                }
                                // A placemark's first coordinates element only fills it in.
                                // Nothing is committed until another coordinates element or the
                                // Placemark end tag arrives.
                                placeMark.setCoordinates(readElementText(xpp, "coordinates"));
                                dataSet.setCurrentPlacemark(placeMark);
                            }
                            break;
                        case "Data":
                            // Extended data is matched on its name attribute, and only the listed
                            // names are read; for any other name, the loop skips the text as plain
                            // events. Values are stored as raw text on the current placemark, e.g.
                            // name=marker-color with text #ff0000 sets markercolor to #ff0000.
                            switch (xpp.getAttributeValue(null, "name")) {
                                case "title":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setTitle(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "description":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setDescription(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "id":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setId(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "marker-size":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setMarkersize(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "marker-color":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setMarkercolor(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "marker-symbol":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setMarkersymbol(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "stroke":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setStroke(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "stroke-opacity":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setStrokeopacity(readElementText(xpp, "Data"));
                                    }
                                    break;
                                case "stroke-width":
                                    if (dataSet.getCurrentPlacemark() != null) {
                                        dataSet.getCurrentPlacemark().setStrokewidth(readElementText(xpp, "Data"));
                                    }
                                    break;
                            }
                            break;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    switch (xpp.getName()) {
                        case "Style":
                            // The same style object is committed to both the returned set and the
                            // shared marker set, so the icon tests below can resolve it through
                            // the returned set's map. Clearing all three flags keeps a later color
                            // element from landing in a sub-style of this finished Style.
                            dataSet.addCurrentStyle();
                            mMarkerWithIcons.setCurrentStyle(dataSet.getCurrentStyle());
                            mMarkerWithIcons.addCurrentStyle();

                            isPolyStyle = false;
                            isLineStyle = false;
                            isIconStyle = false;
                            break;
                        case "LineStyle":
                            isLineStyle = false;
                            break;
                        case "PolyStyle":
                            isPolyStyle = false;
                            break;
                        case "IconStyle":
                            isIconStyle = false;
                            isIconUrl = false;
                            break;
                        case "Placemark":
                            // A placemark whose referenced style has a non-empty icon URL goes to
                            // the shared marker set with that URL as its marker symbol, so the
                            // async task can fetch the image later. All other placemarks go into
                            // the returned set. For example, styleUrl #pin with a Style id pin
                            // whose Icon href is set is routed to mMarkerWithIcons.
                            if (dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()) != null && Utils.isStringValid(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl())) {
                                mMarkerWithIcons.setCurrentPlacemark(dataSet.getCurrentPlacemark());
                                mMarkerWithIcons.getCurrentPlacemark().setMarkersymbol(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl());
                                mMarkerWithIcons.addCurrentPlacemark();
                            } else {
                                dataSet.addCurrentPlacemark();
                            }
                            break;
                        case "Icon":
                            isIconUrl = false;
                            break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Any error ends the loop here, including a require failure inside readElementText.
            // The returned set keeps what was committed before the error; the current placemark is
            // not added.
            GBLog.e(TAG, e.toString());
        }

        return dataSet;
    }

    /**
     * Reads the text body of the element named elementName. The parser must sit on that element's
     * START_TAG; it ends on the matching END_TAG, or require throws and the whole KML parse stops.
     */
    private static String readElementText(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, elementName);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, elementName);
        return text;
    }


    /**
     * After the START_TAG, reads one text node and then calls nextTag, which throws if
     * non-whitespace text comes first. An element with no text, such as <name/>, yields an empty
     * string and leaves the parser on its END_TAG. A child element after the text makes the
     * END_TAG require in readElementText throw.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    /**
     * Parse the data and stroes in a NavigationDataSet object (@see {@link NavigationDataSet})
     *
     * @param isCadastre: LineString features are only added when this is true
     */
    public static synchronized NavigationDataSet getNavigationDataSetFromGeoJson(FeatureCollection featureCollection, boolean isCadastre) {
        // Handles each feature by geometry type, turning each point, line or ring into its own
        // placemark. Coordinates are stored as a string of lon,lat pairs. Each style property is
        // read in its own try, so a missing key only logs and leaves that field unset. Only Point
        // and MultiPoint features with a marker symbol go to mMarkerWithIcons.
        NavigationDataSet mNavigationDataSet = new NavigationDataSet();
        final List<Feature> features;
        try {
            features = featureCollection.getFeatures();
            for (Feature f : features) {
                // The bounds start at sentinels and only the LineString branch updates and checks
                // them. If its coordinate array is empty they stay at ±160, and the line is not
                // added.
                double mMaxLatitude = -160;
                double mMinLatitude = 160;
                double mMaxLongitude = -160;
                double mMinLongitude = 160;
                JSONArray coor;
                JSONArray coor2;
                JSONArray coor3;
                if (f.getGeometry() instanceof Point) {
                    // A GeoJSON position is [longitude, latitude], so [2.35, 48.85] is stored as
                    // "2.35,48.85". Each value must be a Double for the cast; any other type
                    // throws to the outer catch.
                    coor2 = (JSONArray) f.getGeometry().toJSON().get("coordinates");
                    double longitude = (Double) coor2.get(0);
                    double latitude = (Double) coor2.get(1);
                    mNavigationDataSet.setCurrentPlacemark(new Placemark());
                    mNavigationDataSet.getCurrentPlacemark().setCoordinates(longitude + "," + latitude);
                    try {
                        mNavigationDataSet.getCurrentPlacemark().setMarkercolor(f.getProperties().getString("marker-color"));
                    } catch (Exception e) {
                        GBLog.e(TAG, e.toString());
                    }
                    try {
                        mNavigationDataSet.getCurrentPlacemark().setMarkersize(f.getProperties().getString("marker-size"));
                    } catch (Exception e) {
                        GBLog.e(TAG, e.toString());
                    }
                    try {
                        mNavigationDataSet.getCurrentPlacemark().setMarkersymbol(f.getProperties().getString("marker-symbol"));
                        // The symbol reaches iconsUrls only when getString succeeds, because a
                        // missing key throws on the line before.
                        iconsUrls.add(f.getProperties().getString("marker-symbol"));
                    } catch (Exception e) {
                        GBLog.e(TAG, e.toString());
                    }
                /* Drawing a Point on the map */
                    try {
                        mNavigationDataSet.getCurrentPlacemark().setIsPoint(true);
                    } catch (Exception e) {
                        GBLog.e(TAG, e.toString());
                    }
                    mNavigationDataSet.getCurrentPlacemark().setType("point");
                    // A point with a non-empty marker symbol is kept only in the shared marker
                    // set. It is therefore absent from the returned set until the async task
                    // retrieves its image.
                    if (Utils.isStringValid(mNavigationDataSet.getCurrentPlacemark().getMarkersymbol())) {
                        mMarkerWithIcons.setCurrentPlacemark(mNavigationDataSet.getCurrentPlacemark());
                        mMarkerWithIcons.addCurrentPlacemark();
                    } else {
                        mNavigationDataSet.addCurrentPlacemark();
                    }
                } else if (f.getGeometry() instanceof MultiPoint) {
                    coor = (JSONArray) f.getGeometry().toJSON().get("coordinates");
                    // Each position becomes its own point placemark carrying the feature's full
                    // set of marker properties. Each is routed by its marker symbol, just as a
                    // single Point is.
                    int boucles = coor.length();
                    for (int j = 0; j < boucles; j++) {
                        coor2 = (JSONArray) coor.get(j);
                        double longitude = (Double) coor2.get(0);
                        double latitude = (Double) coor2.get(1);
                        mNavigationDataSet.setCurrentPlacemark(new Placemark());
                        mNavigationDataSet.getCurrentPlacemark().setCoordinates(longitude + "," + latitude);
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setMarkercolor(f.getProperties().getString("marker-color"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setMarkersize(f.getProperties().getString("marker-size"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setMarkersymbol(f.getProperties().getString("marker-symbol"));
                            iconsUrls.add(f.getProperties().getString("marker-symbol"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                /* Drawing a MultiPoint on the map */
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setIsPoint(true);
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        mNavigationDataSet.getCurrentPlacemark().setType("point");
                        if (Utils.isStringValid(mNavigationDataSet.getCurrentPlacemark().getMarkersymbol())) {
                            mMarkerWithIcons.setCurrentPlacemark(mNavigationDataSet.getCurrentPlacemark());
                            mMarkerWithIcons.addCurrentPlacemark();
                        } else {
                            mNavigationDataSet.addCurrentPlacemark();
                        }
                    }
                } else if (f.getGeometry() instanceof LineString) {
                    coor = (JSONArray) f.getGeometry().toJSON().get("coordinates");
                    mNavigationDataSet.setCurrentPlacemark(new Placemark());
                    String lineCoordinates = "";
                    int boucles = coor.length();
                    for (int j = 0; j < boucles; j++) {
                        coor2 = (JSONArray) coor.get(j);
                        double longitude = (Double) coor2.get(0);
                        double latitude = (Double) coor2.get(1);
                        mMaxLatitude = Math.max(latitude, mMaxLatitude);
                        mMinLatitude = Math.min(latitude, mMinLatitude);
                        mMaxLongitude = Math.max(longitude, mMaxLongitude);
                        mMinLongitude = Math.min(longitude, mMinLongitude);
                        // Positions are joined as lon,lat pairs, each followed by a space,
                        // trailing space included. For example, [[1.0,2.0],[3.0,4.0]] becomes
                        // "1.0,2.0 3.0,4.0 ".
                        lineCoordinates = lineCoordinates + longitude + "," + latitude + " ";

                    }
                    mNavigationDataSet.getCurrentPlacemark().setCoordinates(lineCoordinates);
                    // The line is added only when isCadastre is true and every bound has left its
                    // sentinel, which needs at least one position. Otherwise the placemark just
                    // stays current until the next feature replaces it.
                    if (mMinLatitude != 160 && mMaxLatitude != -160 && mMinLongitude != 160 && mMaxLongitude != -160 && isCadastre) {
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                /* Drawing a line on the map */
                        mNavigationDataSet.getCurrentPlacemark().setType("line");
                        mNavigationDataSet.addCurrentPlacemark();
                    }
                } else if (f.getGeometry() instanceof MultiLineString) {
                    coor = (JSONArray) f.getGeometry().toJSON().get("coordinates");
                    // Each member line becomes its own line placemark with the feature's stroke
                    // properties. Unlike a single LineString, these are added whatever isCadastre
                    // is, even with no positions.
                    int boucles = coor.length();
                    for (int j = 0; j < boucles; j++) {
                        coor2 = (JSONArray) coor.get(j);
                        mNavigationDataSet.setCurrentPlacemark(new Placemark());
                        String lineCoordinates = "";
                        int bouclettes = coor2.length();
                        for (int p = 0; p < bouclettes; p++) {
                            coor3 = (JSONArray) coor2.get(p);

                            double longitude = (Double) coor3.get(0);
                            double latitude = (Double) coor3.get(1);
                            lineCoordinates = lineCoordinates + longitude + "," + latitude + " ";

                        }

                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                /* Drawing a MultiLine on the map*/
                        mNavigationDataSet.getCurrentPlacemark().setType("line");
                        mNavigationDataSet.getCurrentPlacemark().setCoordinates(lineCoordinates);
                        mNavigationDataSet.addCurrentPlacemark();
                    }
                } else if (f.getGeometry() instanceof Polygon) {
                    coor = (JSONArray) f.getGeometry().toJSON().get("coordinates");
                    // Each ring, outer ring and holes alike, is added as a separate filled polygon
                    // placemark. Reversing a ring negates the windingOrder sum. The first ring is
                    // therefore written in the order where the test is false, and each later ring
                    // in the order where it is true, reversed when it arrives the other way.
                    int boucles = coor.length();
                    for (int j = 0; j < boucles; j++) {
                        coor2 = (JSONArray) coor.get(j);
                        mNavigationDataSet.setCurrentPlacemark(new Placemark());
                        String polygonsCoordinates = "";
                        // For example, the square [0,0],[1,0],[1,1],[0,1],[0,0] sums to about
                        // -0.0006. As the first ring it is kept in order; as a later ring it is
                        // written from its last position back to its first.
                        if (j == 0 && !windingOrder(coor2)
                                || j != 0
                                && windingOrder(coor2)) {
                            int bouclettes = coor2.length();
                            for (int p = 0; p < bouclettes; p++) {
                                coor3 = (JSONArray) coor2.get(p);
                                double longitude = (Double) coor3.get(0);
                                double latitude = (Double) coor3.get(1);
                                polygonsCoordinates = polygonsCoordinates + longitude + "," + latitude + " ";
                            }
                        } else {
                            int departure = coor2.length();
                            // departure is the ring's length, so p runs from the last index down
                            // to 0.
                            for (int p = departure - 1; p >= 0; p--) {
                                coor3 = (JSONArray) coor2.get(p);
                                double longitude = (Double) coor3.get(0);
                                double latitude = (Double) coor3.get(1);
                                polygonsCoordinates = polygonsCoordinates + longitude + "," + latitude + " ";
                            }
                        }

                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setFill(f.getProperties().getString("fill"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setFillOpacity(f.getProperties().getString("fill-opacity"));
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        try {
                            mNavigationDataSet.getCurrentPlacemark().setIsFilled(true);
                        } catch (Exception e) {
                            GBLog.e(TAG, e.toString());
                        }
                        mNavigationDataSet.getCurrentPlacemark().setType("polygon");
                        mNavigationDataSet.getCurrentPlacemark().setCoordinates(polygonsCoordinates);
                        mNavigationDataSet.addCurrentPlacemark();
                    }
                } else if (f.getGeometry() instanceof MultiPolygon) {
                    PathOverlay pathoverlay = new PathOverlay();
					/* Fill style for a multi polygon path */
                    pathoverlay.getPaint().setStyle(Paint.Style.FILL);
                    coor = (JSONArray) f.getGeometry().toJSON().get("coordinates");
                    int p = coor.length();
                    // j walks the polygons and k the rings of each. Each ring of each polygon
                    // becomes its own filled placemark, oriented by the Polygon branch's rule with
                    // k == 0 marking each polygon's outer ring.
                    for (int j = 0; j < p; j++) {
                        coor2 = (JSONArray) coor.get(j);
                        int boucles = coor2.length();
                        for (int k = 0; k < boucles; k++) {
                            coor3 = (JSONArray) coor2.get(k);
                            mNavigationDataSet.setCurrentPlacemark(new Placemark());
                            String polygonsCoordinates = "";
                            if (k == 0 && !windingOrder(coor3)
                                    || k != 0
                                    && windingOrder(coor3)) {
                                int bouclettes = coor3.length();
                                for (int l = 0; l < bouclettes; l++) {
                                    JSONArray coor4 = (JSONArray) coor3.get(l);
                                    double longitude = (Double) coor4.get(0);
                                    double latitude = (Double) coor4.get(1);
                                    polygonsCoordinates = polygonsCoordinates + longitude + "," + latitude + " ";
                                }
                            } else {
                                int departure = coor3.length();
                                for (int l = departure - 1; l >= 0; l--) {
                                    JSONArray coor4 = (JSONArray) coor3.get(l);
                                    double longitude = (Double) coor4.get(0);
                                    double latitude = (Double) coor4.get(1);
                                    polygonsCoordinates = polygonsCoordinates + longitude + "," + latitude + " ";
                                }
                            }
                            try {
                                mNavigationDataSet.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
                            } catch (Exception e) {
                                GBLog.e(TAG, e.toString());
                            }
                            try {
                                mNavigationDataSet.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
                            } catch (Exception e) {
                                GBLog.e(TAG, e.toString());
                            }
                            try {
                                mNavigationDataSet.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
                            } catch (Exception e) {
                                GBLog.e(TAG, e.toString());
                            }
                            try {
                                mNavigationDataSet.getCurrentPlacemark().setFill(f.getProperties().getString("fill"));
                            } catch (Exception e) {
                                GBLog.e(TAG, e.toString());
                            }
                            try {
                                mNavigationDataSet.getCurrentPlacemark().setFillOpacity(f.getProperties().getString("fill-opacity"));
                            } catch (Exception e) {
                                GBLog.e(TAG, e.toString());
                            }
                            try {
                                mNavigationDataSet.getCurrentPlacemark().setIsFilled(true);
                            } catch (Exception e) {
                                GBLog.e(TAG, e.toString());
                            }
                            mNavigationDataSet.getCurrentPlacemark().setType("polygon");
                            mNavigationDataSet.getCurrentPlacemark().setCoordinates(polygonsCoordinates);
                            mNavigationDataSet.addCurrentPlacemark();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure outside the per-property tries lands here, such as a failed cast or a null
            // collection. It ends the feature loop, and the placemarks added before it are
            // returned.
            GBLog.e(TAG, e.toString());
        }
        return mNavigationDataSet;
    }


    /**
     * Sums rad(lon2 - lon1) * (2 + sin lat1 + sin lat2) over consecutive positions in a float and
     * reports whether the sum is positive. For the counterclockwise square
     * [0,0],[1,0],[1,1],[0,1],[0,0] the terms are about 0.0349, 0, -0.0355 and 0, giving about
     * -0.0006 and false. Traversed clockwise, the same square gives +0.0006 and true. Fewer than
     * three positions always give false.
     */
    private static boolean windingOrder(JSONArray coor) throws JSONException {
        float area = 0;
        if (coor.length() > 2) {
            for (int i = 0; i < coor.length() - 1; i++) {
                JSONArray p1 = (JSONArray) coor.get(i);
                JSONArray p2 = (JSONArray) coor.get(i + 1);
                double lon1 = (Double) p1.get(0);
                double lat1 = (Double) p1.get(1);
                double lon2 = (Double) p2.get(0);
                double lat2 = (Double) p2.get(1);
                area += rad(lon2 - lon1) * (2 + Math.sin(rad(lat1)) + Math.sin(rad(lat2)));
            }
        }
        return area > 0;
    }

    private static double rad(double x) {
        // Converts degrees to radians, e.g. 180 gives π and 1 gives about 0.01745.
        return x * Math.PI / 180;
    }

    /**
     * Once you have parsed the GeoJson data, you would need this to generate colored Polylines for Google API Maps version 2.
     *
     * @return : may return an empty polyline
     */
    public static PolylineOptions generatePolyline(List<GeoPoint> thisPathPoints, int pathColor, int pathWidth, float pathOpacity) {
        // GeoPoints store microdegrees, so dividing by 1E6 gives degrees, e.g. 48856600 becomes
        // 48.8566. Points keep their list order, and an empty list gives options with no points.
        PolylineOptions mPolylineOptions = new PolylineOptions();
        for (int i = 0, j = thisPathPoints.size(); i < j; i++) {
            mPolylineOptions.add(new LatLng(thisPathPoints.get(i).getLatitudeE6() / 1E6, thisPathPoints.get(i).getLongitudeE6() / 1E6));
        }
        // An opacity of -1 keeps pathColor exactly, alpha included. Any other opacity replaces the
        // alpha with (int)(255 * opacity), e.g. 0.5 gives 127, while red, green and blue come from
        // pathColor.
        int colorAlpha = Color.argb((int) (255 * pathOpacity), Color.red(pathColor), Color.green(pathColor), Color.blue(pathColor));
        if (pathOpacity != -1) {
            mPolylineOptions.color(colorAlpha);
        } else {
            mPolylineOptions.color(pathColor);
        }
        mPolylineOptions.width(pathWidth);
        return mPolylineOptions;
    }

    /**
     * Once you have parsed the GeoJson data, you would need this to generate colored Polygones for Google API Maps version 2.
     */
    public static PolygonOptions generatePolygon(List<GeoPoint> thisPathPoints, int pathColor, float pathOpacity, int pathWidth, int fillingColor, float fillOpacity) {
        // Points are converted as in generatePolyline. Here both opacities are always applied: the
        // stroke alpha is (int)(255 * pathOpacity) and the fill alpha (int)(255 * fillOpacity),
        // e.g. 0.25 gives 63.
        PolygonOptions mPolygonOptions = new PolygonOptions();
        for (int i = 0, j = thisPathPoints.size(); i < j; i++) {
            mPolygonOptions.add(new LatLng(thisPathPoints.get(i).getLatitudeE6() / 1E6, thisPathPoints.get(i).getLongitudeE6() / 1E6));
        }

        int colorAlpha = Color.argb((int) (255 * pathOpacity), Color.red(pathColor), Color.green(pathColor), Color.blue(pathColor));
        int fillColorAlpha = Color.argb((int) (255 * fillOpacity), Color.red(fillingColor), Color.green(fillingColor), Color.blue(fillingColor));

        mPolygonOptions.strokeColor(colorAlpha);
        mPolygonOptions.strokeWidth(pathWidth);
        mPolygonOptions.fillColor(fillColorAlpha);
        return mPolygonOptions;
    }

    public static ArrayList<MarkerOptions> generateMarkers(List<GeoPoint> thisPathPoints, int color, String iconFile, String title, String description, float density) {
        ArrayList<MarkerOptions> mMarkersArray = new ArrayList<>();
        // Builds one marker per point, all sharing title, snippet and appearance. When iconFile is
        // a valid string, the file at that path is decoded again for every point. It is then
        // scaled by createScaledPin and centered on the position, replacing the tinted default
        // pin.
        for (int i = 0, j = thisPathPoints.size(); i < j; i++) {
            MarkerOptions m = new MarkerOptions();
            m.position(new LatLng(thisPathPoints.get(i).getLatitudeE6() / 1E6, thisPathPoints.get(i).getLongitudeE6() / 1E6));
            m.alpha(1f);
            m.title(title);
            m.snippet(description);
            float[] hsv = {0, 0, 0};
            // hsv[0] receives the hue in degrees, which defaultMarker takes, e.g. pure red gives 0
            // and pure blue 240. Saturation and value are not used.
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
            //get the hue from the markerColor
            m.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));

            if (Utils.isStringValid(iconFile)) {
                Bitmap originalMarker = BitmapFactory.decodeFile(iconFile);
                m.icon(BitmapDescriptorFactory.fromBitmap(createScaledPin(originalMarker, density)));
                m.anchor(0.5f, 0.5f);
            }
            mMarkersArray.add(m);
        }
        return mMarkersArray;
    }

    public static Bitmap createScaledPin(Bitmap bitmap, float density) {
        // Scales to a square of 28 * density pixels, truncated, e.g. density 1.5 gives 42 × 42 and
        // 2.75 gives 77 × 77. The source aspect ratio is not kept, and filtering is on.
        int mPinHeight = (int) (28 * density);
        int mPinWidth = (int) (28 * density);
        return Bitmap.createScaledBitmap(bitmap, mPinWidth, mPinHeight, true);
    }

    /**
     * Loads one section's KML and GeoJSON in the background behind a non-cancelable spinner, then
     * hands the parsed sets to the listener. It then asks DataManager for each icon image and
     * redraws the matching placemarks as each image arrives. The Activity is held weakly and is
     * used only to build the dialog.
     */
    public static class LoadGeojsonAsyncTask extends
            AsyncTask<Void, Void, ArrayList<NavigationDataSet>> {

        /**
         * Receives data sets to draw: first the parse results, then one single-set list for each
         * retrieved icon holding the placemarks whose symbol matched it.
         */
        public interface OnReadyToDrawListener {
            public void drawOnMap(ArrayList<NavigationDataSet> mDataSet);

        }
        ProgressDialog mLoadingGeojsonDialog;
        private WeakReference<Activity> mapActivity;
        private OnReadyToDrawListener pListener;
        private String mSectionId;
        /**
         * When true on entry to onPostExecute, the icon requests are skipped. It is set after the
         * requests only if no icon URL has been collected.
         */
        boolean iconsDoawnloaded = false;
        public LoadGeojsonAsyncTask(String sectionId,
                                    OnReadyToDrawListener onReadyToDrawListener, Activity a) {
            // The weak reference lets the Activity be collected while the task runs. sectionId
            // selects which KML and GeoJSON URLs Settings returns.
            mapActivity = new WeakReference<Activity>(a);
            pListener = onReadyToDrawListener;
            mSectionId = sectionId;
        }

        @Override
        protected void onPreExecute() {
            // Instanciate a Progress Dialog
            if (mapActivity.get() != null) {
                // The dialog takes the Activity as its context, read from the weak reference.
                mLoadingGeojsonDialog = new ProgressDialog(mapActivity.get());
            }
            // Config a SPINNER style
            mLoadingGeojsonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Is INDETERMINATE
            mLoadingGeojsonDialog.setIndeterminate(true);
            // Set cancelable
            mLoadingGeojsonDialog.setCancelable(false);
            // Add a message
            mLoadingGeojsonDialog.setMessage("Loading map...");
            // SHOW
            mLoadingGeojsonDialog.show();
        }

        @Override
        protected ArrayList<NavigationDataSet> doInBackground(Void... params) {
            // Get the ULRs from the Section Settings
            ArrayList<NavigationDataSet> dataSets = new ArrayList<>();

            // Each source is loaded in its own try, so a failed KML load still lets the GeoJSON
            // set through. The list holds zero, one or two sets, with KML first when both succeed.
            // The parsers log their own errors, so these catches see only failures from fetching
            // the text or from the cast.
            try {
                dataSets.add(getNavigationDataSetFromKml(DataManager.instance()
                        .getKml(Settings.getGbsettingsSectionsKmlUrl(mSectionId))));
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
            try {
                // isCadastre is passed as true, so LineString features with at least one position
                // are kept.
                dataSets.add(getNavigationDataSetFromGeoJson(
                        (FeatureCollection) DataManager.instance()
                                .getGeojson(
                                        Settings.getGbsettingsSectionGeojsonurl(mSectionId)),
                        true));
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
            return dataSets;
        }

        @Override
        protected void onPostExecute(ArrayList<NavigationDataSet> result) {
            // On the UI thread, the parsed sets are drawn and the spinner dismissed first. Unless
            // the flag is already set, one image request is then made per placemark in the shared
            // marker set. This happens under the MapUtils class lock, so no parse can change that
            // set during the loop.
            pListener.drawOnMap(result);
            mLoadingGeojsonDialog.dismiss();
            // MUST DOAWNLOAD ICONS IF THERE existe

            if (!iconsDoawnloaded) {
                synchronized (MapUtils.class) {
                    // Counts distinct icon references from every parse so far, not only this one,
                    // since neither parser clears iconsUrls.
                    int imagesNeeded = iconsUrls.size();

                    int pointsNeedingImages = mMarkerWithIcons.getPlacemarks().size();
                    for (int i = 0; i < pointsNeedingImages; i++) {
                        Placemark pm = mMarkerWithIcons.getPlacemarks().get(i);
                        String symbol = pm.getMarkersymbol();
                        // The marker symbol serves as both the image identifier and its URL. Each
                        // placemark triggers its own request, so a symbol shared by several
                        // placemarks is requested several times.
                        DataManager.instance().getItemPhoto(symbol, symbol, new IDataManager.ImageListener() {

                            @Override
                            public void imageRetrieved(String imageIdentifier, String absoluteUrl) {

                                ArrayList<NavigationDataSet> dataSets = new ArrayList<>();
                                NavigationDataSet mSet = new NavigationDataSet();

                                ArrayList<Placemark> places = mMarkerWithIcons.getPlacemarks();
                                synchronized (MapUtils.class) {
                                    // Moves every remaining placemark whose symbol equals either
                                    // identifier into one new set, switching its symbol to
                                    // absoluteUrl and its type to point. A later callback for the
                                    // same symbol then finds nothing and draws an empty set.
                                    int len = mMarkerWithIcons.getPlacemarks().size();
                                    for (int i = 0; i < len; i++) {
                                        if (places.get(i).getMarkersymbol().equals(imageIdentifier) || places.get(i).getMarkersymbol().equals(absoluteUrl)) {
                                            mSet.setCurrentPlacemark(places.get(i));
                                            mSet.getCurrentPlacemark().setMarkersymbol(absoluteUrl);
                                            mSet.getCurrentPlacemark().setType("point");
                                            mSet.addCurrentPlacemark();
                                            // Removing at i shifts later elements left, so i and
                                            // len both drop by one to recheck slot i. For example,
                                            // with symbols [a, b, a] and identifier a, index 0 is
                                            // removed, leaving [b, a]. Then b at 0 is skipped and
                                            // a at 1 removed, leaving [b].
                                            places.remove(i);
                                            i--;
                                            len--;
                                        }
                                    }
                                }
                                dataSets.add(mSet);
                                pListener.drawOnMap(dataSets);

                            }
                        }, 40, 40);
                    }

                    // The flag becomes true here only when no icon reference was ever collected;
                    // otherwise it stays false after the requests are made.
                    if (imagesNeeded == 0) {
                        iconsDoawnloaded = true;
                    }
                }

            } else {
                iconsDoawnloaded = true;
            }
        }
    }

}
