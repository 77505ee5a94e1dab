package com.obvizo.v2.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The app's settings, read from its settings document:
 * {"adUrl": "...", "sections": [{"id": "...", "kmlUrl": "...", "geojsonUrl": "..."}]}.
 */
public class Settings {
    /**
     * Insertion order is kept, so the first section is the first one loaded. A reloaded id keeps
     * its place but takes the new object.
     */
    private static final LinkedHashMap<String, JSONObject> sections = new LinkedHashMap<>();
    private static String adUrl;

    /** Adds the document's sections to those already loaded, and takes its ad URL. */
    public static void load(String document) throws JSONException {
        JSONObject settings = new JSONObject(document);
        // A missing adUrl throws before any section is added. A missing sections array throws
        // after adUrl has already been replaced.
        adUrl = settings.getString("adUrl");
        JSONArray list = settings.getJSONArray("sections");
        for (int i = 0; i < list.length(); i++) {
            sections.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    public static String getFirstSectionId() {
        // This throws NoSuchElementException when no section has been loaded.
        return sections.keySet().iterator().next();
    }

    public static String getAdUrl() {
        return adUrl;
    }

    public static String getGbsettingsSectionsKmlUrl(String sectionId) throws JSONException {
        return sections.get(sectionId).getString("kmlUrl");
    }

    public static String getGbsettingsSectionGeojsonurl(String sectionId) throws JSONException {
        return sections.get(sectionId).getString("geojsonUrl");
    }
}
