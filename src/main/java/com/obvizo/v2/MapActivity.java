/*
 * Reads the bundled settings.json into the static Settings, lays out a map over an ad banner,
 * starts the banner's ad, and starts MapUtils.LoadGeojsonAsyncTask for one section. Settings must
 * be loaded first, because both the ad URL and the fallback section id are read from it. When the
 * task hands back its data sets, drawOnMap turns each placemark's coordinate text into GeoPoints.
 * It then resolves the placemark's colours, opacities and width in a fixed order: the placemark's
 * own simplestyle value, then its KML style, then the simplestyle defaults below. Finally it adds
 * the placemark as a polyline, a polygon or markers, according to its type.
 */
package com.obvizo.v2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.MapUtils;
import com.obvizo.v2.utils.NavigationDataSet;
import com.obvizo.v2.utils.NavigationDataSetStyle;
import com.obvizo.v2.utils.Placemark;
import com.obvizo.v2.utils.Utils;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The map of a section, with a banner under it. The section is the Intent's EXTRA_SECTION_ID, or
 * the settings' first one.
 */
public class MapActivity extends Activity implements MapUtils.LoadGeojsonAsyncTask.OnReadyToDrawListener {
    public static final String TAG = MapActivity.class.getSimpleName();
    /**
     * The key of an optional String extra that names the section to draw.
     */
    public static final String EXTRA_SECTION_ID = "sectionId";
    /** simplestyle's defaults, for a placemark that has no value of its own nor a KML style. */
    private static final String DEFAULT_STROKE = "#555555";
    /**
     * This is read by Color.parseColor as "#aarrggbb", so alpha 0x99 gives a default fill opacity
     * of 153/255 = 0.6.
     */
    private static final String DEFAULT_FILL = "#99555555";
    private static final String DEFAULT_MARKER = "#7e7e7e";
    /**
     * This is a float so that it can be passed to number(); the resolved width is then truncated
     * to an int.
     */
    private static final float DEFAULT_WIDTH = 2;

    MapView mMapView;
    LanneRoAdBanner mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings is static, so this load adds to any sections loaded earlier and replaces the ad
        // URL. A failure is only logged, and onCreate carries on with whatever Settings already
        // holds.
        try (InputStream in = getAssets().open("settings.json")) {
            Settings.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mMapView = new MapView(this);
        // A height of 0 with weight 1 gives the map all the height the banner leaves.
        layout.addView(mMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mBanner = new LanneRoAdBanner(this);
        // The banner wraps its content. Its web view starts GONE, so the banner takes no room
        // until an ad shows.
        layout.addView(mBanner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
        mBanner.loadAd(Settings.getAdUrl());

        // A missing extra falls back to the first section in Settings' insertion order.
        String sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
        // The activity is passed both as the task's context and as the listener that receives
        // drawOnMap.
        new MapUtils.LoadGeojsonAsyncTask(sectionId != null ? sectionId : Settings.getFirstSectionId(), this, this).execute();
    }

    public GoogleMap getMap() {
        return mMapView.getMap();
    }

    public LanneRoAdBanner getBanner() {
        return mBanner;
    }

    @Override
    public void drawOnMap(ArrayList<NavigationDataSet> dataSets) {
        // The screen density is only passed on to generateMarkers.
        float density = getResources().getDisplayMetrics().density;
        for (NavigationDataSet dataSet : dataSets) {
            for (Placemark placemark : dataSet.getPlacemarks()) {
                // A style id that is missing from the map gets an empty style whose values are all
                // null, so every lookup below falls through to the defaults.
                NavigationDataSetStyle style = dataSet.getStyleMap().get(placemark.getStyleUrl());
                if (style == null) {
                    style = new NavigationDataSetStyle();
                }
                ArrayList<GeoPoint> points = new ArrayList<>();
                // The coordinates are "lon,lat[,alt]" tuples separated by whitespace. trim()
                // prevents an empty first token; for example, " 2.35,48.86,0  2.36,48.87 " gives
                // two points.
                for (String position : placemark.getCoordinates().trim().split("\\s+")) {
                    String[] lonLat = position.split(",");
                    // GeoPoint takes latitude first, in microdegrees, so the second field comes
                    // first: 48.8606 becomes 48860600. Any altitude is ignored.
                    points.add(new GeoPoint((int) Math.round(Double.parseDouble(lonLat[1]) * 1E6), (int) Math.round(Double.parseDouble(lonLat[0]) * 1E6)));
                }
                int stroke = color(placemark.getStroke(), style.getLineStyle().getLineStyleColor(), DEFAULT_STROKE);
                // With no own opacity, the opacity comes from the resolved colour's alpha; a KML
                // stroke "#7fff0000" has alpha 0x7f, giving 127/255 ≈ 0.5.
                float strokeOpacity = number(placemark.getStrokeopacity(), Color.alpha(stroke) / 255f);
                // The width is truncated toward zero, so "2.9" draws at width 2.
                int width = (int) number(placemark.getStrokewidth(), number(style.getLineStyle().getLineStyleWidth(), DEFAULT_WIDTH));
                // String.valueOf turns a null type into "null", which matches no case, so that
                // placemark is skipped instead of the switch throwing.
                switch (String.valueOf(placemark.getType())) {
                    case "line":
                        getMap().addPolyline(MapUtils.generatePolyline(points, stroke, width, strokeOpacity));
                        break;
                    case "polygon":
                        // The fill is resolved only for polygons.
                        int fill = color(placemark.getFill(), style.getPolyStyle().getPolyStyleColor(), DEFAULT_FILL);
                        getMap().addPolygon(MapUtils.generatePolygon(points, stroke, strokeOpacity, width, fill,
                                number(placemark.getFillOpacity(), Color.alpha(fill) / 255f)));
                        break;
                    case "point":
                        String icon = placemark.getMarkersymbol();
                        int marker = color(placemark.getMarkercolor(), style.getIconStyle().getIconStyleColor(), DEFAULT_MARKER);
                        // The marker symbol is used as an icon only when it names an existing
                        // regular file; otherwise null is passed.
                        for (MarkerOptions options : MapUtils.generateMarkers(points, marker, icon != null && new File(icon).isFile() ? icon : null,
                                placemark.getTitle(), placemark.getDescription(), density)) {
                            // generateMarkers can return several options, and each one is added as
                            // its own marker.
                            getMap().addMarker(options);
                        }
                        break;
                }
            }
        }
    }

    /** The placemark's own "#rrggbb", else its KML style's "#aabbggrr", else the default. */
    private static int color(String own, String kml, String fallback) {
        // An own colour goes straight to Color.parseColor, which accepts "#rrggbb" or "#aarrggbb"
        // and throws IllegalArgumentException on anything else.
        if (Utils.isStringValid(own)) {
            return Color.parseColor(own);
        }
        if (Utils.isStringValid(kml)) {
            // The '#' is dropped, and the text is parsed as a long because eight hex digits can
            // exceed Integer.MAX_VALUE.
            long abgr = Long.parseLong(kml.substring(1), 16);
            // Alpha and green stay where they are; red moves from the low byte to bits 16–23, and
            // blue moves from bits 16–23 to the low byte. For example, 0x7fff0000 becomes
            // 0x7f0000ff, which is blue at alpha 127.
            return (int) (abgr & 0xff00ff00L | (abgr & 0xff) << 16 | abgr >> 16 & 0xff);
        }
        return Color.parseColor(fallback);
    }

    /**
     * Null or empty text gives the fallback; any other text must parse as a float, or a
     * NumberFormatException is thrown.
     */
    private static float number(String value, float fallback) {
        return Utils.isStringValid(value) ? Float.parseFloat(value) : fallback;
    }
}
