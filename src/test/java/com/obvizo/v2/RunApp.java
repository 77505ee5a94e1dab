/*
 * Launches MapActivity with a launcher intent under Robolectric and prints what the map received.
 * Because the intent has no section extra, the first section in the bundled settings.json is drawn
 * from the URLs that file names. The run waits until some marker has an icon bitmap, failing after
 * ten seconds. It then prints each polyline's points, colour and width, and each polygon's points,
 * stroke and fill. For each marker it prints the position, the title and the icon size, or the
 * default pin's hue. Finally it prints the banner's bridge class, its last loaded URL, and whether
 * its web view is shown.
 */
package com.obvizo.v2;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as Android's launcher does, in Robolectric, against the stand-in backend that the
 * shipped settings point at, and prints what the map was given and the banner's state. Not part of
 * the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        GoogleMap map = activity.getMap();
        // The wait is for an icon rather than a marker count, because an icon means drawing has
        // reached a marker with a fetched symbol.
        Backend.awaitMain(() -> map.getMarkers().stream().anyMatch(m -> m.getIcon().getBitmap() != null));

        for (PolylineOptions line : map.getPolylines()) {
            // Colours print as eight hex digits in aarrggbb order, so opaque red prints as
            // #ffff0000.
            System.out.printf("polyline %s colour #%08x width %.0f%n", points(line.getPoints()), line.getColor(), line.getWidth());
        }
        for (PolygonOptions polygon : map.getPolygons()) {
            System.out.printf("polygon %s stroke #%08x fill #%08x%n", points(polygon.getPoints()), polygon.getStrokeColor(), polygon.getFillColor());
        }
        for (MarkerOptions marker : map.getMarkers()) {
            System.out.printf("marker %s \"%s\" %s%n", points(java.util.List.of(marker.getPosition())), marker.getTitle(),
                    marker.getIcon().getBitmap() != null ? "icon " + marker.getIcon().getBitmap().getWidth() + "px" : "default pin, hue " + marker.getIcon().getHue());
        }
        ShadowWebView banner = Shadows.shadowOf(activity.getBanner().getWebView());
        System.out.println("banner: bridge " + banner.getJavascriptInterface("mraid").getClass().getSimpleName()
                + ", ad " + banner.getLastLoadedUrl() + ", web view " + (activity.getBanner().getWebView().isShown() ? "shown" : "hidden until its page reports"));
    }

    /**
     * Each point is printed as (latitude, longitude) to four decimals, with no separator between
     * points; an empty list gives "".
     */
    private static String points(java.util.List<LatLng> points) {
        StringBuilder text = new StringBuilder();
        for (LatLng point : points) {
            text.append(String.format("(%.4f, %.4f)", point.latitude, point.longitude));
        }
        return text.toString();
    }
}
