/*
 * An end-to-end Robolectric check of MapActivity against Backend's local HTTP server. The test
 * registers section "served", launches the activity with that section id, and pumps the main
 * looper until two markers exist, failing after ten seconds. It then checks the count, order,
 * colours and widths of the polylines, polygons and markers drawn from the section's KML and
 * GeoJSON. Finally, it checks that the banner registered the mraid bridge and loaded the settings'
 * ad URL.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.obvizo.v2.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void drawsTheSectionsShapesThenItsIconMarkers() throws Exception {
        // This must run before the activity is built, because onCreate reads the section's URLs
        // from the static Settings.
        Backend.serveSection("served");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra(MapActivity.EXTRA_SECTION_ID, "served")).setup().get();
        GoogleMap map = activity.getMap();
        Backend.awaitMain(() -> map.getMarkers().size() == 2);

        // KML's trail (opaque red), then GeoJSON's line (blue at half opacity).
        assertEquals(2, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        // A width of 4 means the resolved stroke width reached the polyline.
        assertEquals(4f, map.getPolylines().get(0).getWidth(), 0);
        assertEquals(Color.argb(127, 0, 0, 255), map.getPolylines().get(1).getColor());
        // KML's park takes its style's poly colour, GeoJSON's polygon its own fill.
        assertEquals(2, map.getPolygons().size());
        // Alpha 127 corresponds to an opacity of about 0.5.
        assertEquals(Color.argb(127, 0, 255, 0), map.getPolygons().get(0).getFillColor());
        assertEquals(Color.argb(102, 255, 255, 0), map.getPolygons().get(1).getFillColor());
        // GeoJSON's plain point, then KML's shop with its fetched icon.
        assertEquals(48.8606, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Shop", map.getMarkers().get(1).getTitle());
        // A non-null bitmap means this marker got an icon rather than a default pin.
        assertNotNull(map.getMarkers().get(1).getIcon().getBitmap());

        ShadowWebView banner = shadowOf(activity.getBanner().getWebView());
        assertNotNull(banner.getJavascriptInterface("mraid"));
        // This compares against Settings' current ad URL, which is whichever document loaded last.
        assertEquals(Settings.getAdUrl(), banner.getLastLoadedUrl());
    }
}
