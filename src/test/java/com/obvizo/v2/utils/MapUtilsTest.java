/*
 * Tests how MapUtils turns KML text and parsed GeoJSON into NavigationDataSet styles and
 * placemarks, how it builds polylines, polygons and markers from micro-degree points, and how
 * LoadGeojsonAsyncTask fetches a section and hands its data sets to a callback. Point placemarks
 * that carry an icon go into the static MapUtils.mMarkerWithIcons rather than the returned set.
 * That list is shared across tests, so counts read from it depend on what earlier calls left
 * there. The Robolectric runner supplies the Android classes, the activity and the dialog shadow.
 */
package com.obvizo.v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.obvizo.v2.Backend;
import com.obvizo.v2.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    @Test
    public void kmlGivesStylesPlacemarksAndTheIconPlacemarks() throws Exception {
        // The fixture path is relative, so this test expects to run from the project root.
        NavigationDataSet set = MapUtils.getNavigationDataSetFromKml(Files.readString(Path.of("stubs/backend/section.kml")));

        // The line placemark's style url is "trail", the same key used here, so a placemark's
        // style is found by looking up its url in the style map.
        NavigationDataSetStyle trail = set.getStyleMap().get("trail");
        assertEquals("#ff0000ff", trail.getLineStyle().getLineStyleColor());
        // The width stays the text "4" and is not parsed into a number.
        assertEquals("4", trail.getLineStyle().getLineStyleWidth());
        assertEquals("#7f00ff00", trail.getPolyStyle().getPolyStyleColor());
        assertEquals("http://127.0.0.1:8765/icon.png", set.getStyleMap().get("shop").getIconStyle().getIconStyleUrl());

        // Only the line and the polygon are in the set; the shop point appears only in
        // mMarkerWithIcons.
        assertEquals(2, set.getPlacemarks().size());
        Placemark line = set.getPlacemarks().get(0);
        assertEquals("line", line.getType());
        assertEquals("Trail", line.getTitle());
        assertEquals("Along the river", line.getDescription());
        assertEquals("trail", line.getStyleUrl());
        // Coordinates keep the raw KML text: lon,lat,alt triples separated by spaces.
        assertEquals("2.35,48.85,0 2.36,48.86,0 2.37,48.86,0", line.getCoordinates());
        assertEquals("polygon", set.getPlacemarks().get(1).getType());

        // This count holds only if no earlier call left points in the static list; the GeoJSON
        // test clears it before counting.
        assertEquals(1, MapUtils.mMarkerWithIcons.getPlacemarks().size());
        Placemark shop = MapUtils.mMarkerWithIcons.getPlacemarks().get(0);
        assertEquals("point", shop.getType());
        assertEquals("Shop", shop.getTitle());
        // The point's marker symbol is the icon url taken from the "shop" style.
        assertEquals("http://127.0.0.1:8765/icon.png", shop.getMarkersymbol());

        // A polygon with a hole gives an entry for each ring.
        List<Placemark> rings = MapUtils.getNavigationDataSetFromKml("<kml><Placemark><Polygon>"
                + "<outerBoundaryIs><LinearRing><coordinates>0,0 4,0 4,4 0,0</coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>1,1 2,1 2,2 1,1</coordinates></LinearRing></innerBoundaryIs>"
                + "</Polygon></Placemark></kml>").getPlacemarks();
        // Rings come out in document order, outer then inner, each with its text unchanged.
        assertEquals("0,0 4,0 4,4 0,0", rings.get(0).getCoordinates());
        assertEquals("1,1 2,1 2,2 1,1", rings.get(1).getCoordinates());
    }

    @Test
    public void geoJsonGivesAPlacemarkForEachShape() throws Exception {
        String ring = "[[0.0,0.0],[4.0,0.0],[4.0,4.0],[0.0,0.0]]";
        String hole = "[[1.0,1.0],[2.0,1.0],[2.0,2.0],[1.0,1.0]]";
        FeatureCollection collection = (FeatureCollection) GeoJSON.parse("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[2.5,48.5]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"marker-symbol\":\"http://127.0.0.1/pin.png\"},\"geometry\":{\"type\":\"MultiPoint\",\"coordinates\":[[1.0,2.0],[3.0,4.0]]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"stroke\":\"#0000ff\",\"stroke-width\":3},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[1.0,2.0],[3.0,4.0]]}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiLineString\",\"coordinates\":[[[1.0,2.0],[3.0,4.0]],[[5.0,6.0],[7.0,8.0]]]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"fill\":\"#ffff00\",\"fill-opacity\":0.4},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[" + ring + "," + hole + "]}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":[[" + ring + "],[" + hole + "]]}}]}");
        // Clearing the static list first means the count of 2 below covers only this call.
        MapUtils.mMarkerWithIcons.getPlacemarks().clear();

        List<Placemark> placemarks = MapUtils.getNavigationDataSetFromGeoJson(collection, true).getPlacemarks();
        // Traced: Point gives 1 point; the MultiPoint with a symbol gives none here; LineString
        // gives 1 line; MultiLineString gives 2; Polygon gives 2 (ring and hole); MultiPolygon
        // gives 2, for 8 in all.
        assertEquals(Arrays.asList("point", "line", "line", "line", "polygon", "polygon", "polygon", "polygon"), types(placemarks));
        // A point has no trailing space, while line and polygon coordinates end each pair with
        // one.
        assertEquals("2.5,48.5", placemarks.get(0).getCoordinates());
        assertNull(placemarks.get(0).getMarkercolor());
        assertEquals("1.0,2.0 3.0,4.0 ", placemarks.get(1).getCoordinates());
        assertEquals("#0000ff", placemarks.get(1).getStroke());
        // The numeric stroke-width 3 comes back as the string "3".
        assertEquals("3", placemarks.get(1).getStrokewidth());
        // Index 3 is the second part of the MultiLineString.
        assertEquals("5.0,6.0 7.0,8.0 ", placemarks.get(3).getCoordinates());
        // The outer ring and its hole, given in the same direction, come out in opposite ones.
        assertEquals("0.0,0.0 4.0,0.0 4.0,4.0 0.0,0.0 ", placemarks.get(4).getCoordinates());
        // Input 1,1 2,1 2,2 1,1 becomes 1,1 2,2 2,1 1,1: the same closed ring walked the other
        // way.
        assertEquals("1.0,1.0 2.0,2.0 2.0,1.0 1.0,1.0 ", placemarks.get(5).getCoordinates());
        assertEquals("#ffff00", placemarks.get(4).getFill());
        assertEquals("0.4", placemarks.get(4).getFillOpacity());
        // Each MultiPolygon ring is an outer ring of its own.
        assertEquals("0.0,0.0 4.0,0.0 4.0,4.0 0.0,0.0 ", placemarks.get(6).getCoordinates());
        // Here the second ring is kept in input order, because it stands as an outer ring and not
        // as a hole.
        assertEquals("1.0,1.0 2.0,1.0 2.0,2.0 1.0,1.0 ", placemarks.get(7).getCoordinates());
        // The points with a symbol wait for their icon.
        assertEquals(2, MapUtils.mMarkerWithIcons.getPlacemarks().size());
        // Both MultiPoint points were queued; index 1 is the second one, 3.0,4.0.
        assertEquals("3.0,4.0", MapUtils.mMarkerWithIcons.getPlacemarks().get(1).getCoordinates());

        // Without isCadastre, the LineString is left out.
        List<Placemark> noCadastre = MapUtils.getNavigationDataSetFromGeoJson(collection, false).getPlacemarks();
        // Seven entries: the styled LineString is gone and the two MultiLineString lines remain.
        assertEquals(Arrays.asList("point", "line", "line", "polygon", "polygon", "polygon", "polygon"), types(noCadastre));
        // Index 1 is now the first MultiLineString line, which has no stroke.
        assertNull(noCadastre.get(1).getStroke());
    }

    /**
     * Reduces placemarks to their types, so a whole order can be checked in one assertion.
     */
    private static List<String> types(List<Placemark> placemarks) {
        List<String> types = new ArrayList<>();
        for (Placemark placemark : placemarks) {
            types.add(placemark.getType());
        }
        return types;
    }

    @Test
    public void shapesTakeTheirPointsColoursAndWidths() throws Exception {
        // Micro-degrees: 48856600 becomes 48.8566 degrees.
        List<GeoPoint> points = Arrays.asList(new GeoPoint(48856600, 2352200), new GeoPoint(48860000, 2340000));

        // Alpha 0.5 scales 255 to 127.5, which gives 127, so blue becomes argb(127, 0, 0, 255).
        PolylineOptions line = MapUtils.generatePolyline(points, Color.BLUE, 3, 0.5f);
        assertEquals(48.8566, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(2.34, line.getPoints().get(1).longitude, 1e-9);
        assertEquals(Color.argb(127, 0, 0, 255), line.getColor());
        assertEquals(3f, line.getWidth(), 0);
        // With alpha -1 the colour is kept as given, including its own 0x80 alpha.
        assertEquals(0x80ff0000, MapUtils.generatePolyline(points, 0x80ff0000, 3, -1).getColor());

        PolygonOptions polygon = MapUtils.generatePolygon(points, Color.RED, 1f, 2, Color.YELLOW, 0.4f);
        // Two points give two vertices; no closing point is added.
        assertEquals(2, polygon.getPoints().size());
        assertEquals(Color.RED, polygon.getStrokeColor());
        assertEquals(2f, polygon.getStrokeWidth(), 0);
        // Fill opacity 0.4 times 255 gives 102 for the yellow fill.
        assertEquals(Color.argb(102, 255, 255, 0), polygon.getFillColor());

        // Passing a null icon path yields the default marker, one for each point.
        List<MarkerOptions> plain = MapUtils.generateMarkers(points, Color.BLUE, null, "Shop", "Open", 2f);
        assertEquals(2, plain.size());
        assertEquals("Shop", plain.get(0).getTitle());
        assertEquals("Open", plain.get(0).getSnippet());
        // Blue maps to hue 240.
        assertEquals(240f, plain.get(0).getIcon().getHue(), 0.01);
        assertNull(plain.get(0).getIcon().getBitmap());

        // An icon file path yields a bitmap icon of 56 by 56 anchored at its vertical centre,
        // where the MarkerOptions default anchor is 1.
        MarkerOptions pin = MapUtils.generateMarkers(points, Color.BLUE, new File("stubs/backend/icon.png").getAbsolutePath(), "Shop", "Open", 2f).get(0);
        assertEquals(56, pin.getIcon().getBitmap().getWidth());
        assertEquals(56, pin.getIcon().getBitmap().getHeight());
        assertEquals(0.5f, pin.getAnchorV(), 0);
    }

    @Test
    public void loadTaskDrawsBothSourcesThenTheIcons() throws Exception {
        // The returned base url is used below to build the urls of another section.
        String base = Backend.serveSection("task");
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<ArrayList<NavigationDataSet>> draws = new ArrayList<>();

        // draws::add records each list of data sets that the task delivers.
        new MapUtils.LoadGeojsonAsyncTask("task", draws::add, activity).execute();
        // A progress dialog is showing as soon as the task starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits on the main thread until both callbacks have arrived.
        Backend.awaitMain(() -> draws.size() == 2);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first callback holds two sets: the one with 2 placemarks is the KML set and the one
        // with 3 is the GeoJSON set, as the nokml case below confirms.
        assertEquals(2, draws.get(0).size());
        assertEquals(2, draws.get(0).get(0).getPlacemarks().size());
        assertEquals(3, draws.get(0).get(1).getPlacemarks().size());
        // The second callback carries the icon points, with their symbol now a local file that
        // decodes as a bitmap.
        List<Placemark> icons = draws.get(1).get(0).getPlacemarks();
        assertEquals(1, icons.size());
        assertEquals("Shop", icons.get(0).getTitle());
        assertTrue(new File(icons.get(0).getMarkersymbol()).isFile());
        assertNotNull(BitmapFactory.decodeFile(icons.get(0).getMarkersymbol()));
        // After delivering the icons, the task leaves the static list empty.
        assertTrue(MapUtils.mMarkerWithIcons.getPlacemarks().isEmpty());

        // A section whose KML cannot be fetched still draws its GeoJSON.
        Settings.load("{\"adUrl\": \"\", \"sections\": [{\"id\": \"nokml\", \"kmlUrl\": \"" + base
                + "/missing.kml\", \"geojsonUrl\": \"" + base + "/section.geojson\"}]}");
        draws.clear();
        new MapUtils.LoadGeojsonAsyncTask("nokml", draws::add, activity).execute();
        Backend.awaitMain(() -> !draws.isEmpty());
        // Only the GeoJSON set arrives; the missing KML does not stop it.
        assertEquals(1, draws.get(0).size());
        assertEquals(3, draws.get(0).get(0).getPlacemarks().size());
    }
}
