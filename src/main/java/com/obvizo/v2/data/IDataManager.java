package com.obvizo.v2.data;

import com.cocoahero.android.geojson.GeoJSONObject;

import org.json.JSONException;

import java.io.IOException;

/**
 * The app's data access.
 */
public interface IDataManager {
    /**
     * Called on the main thread once an image has been saved: imageIdentifier is the caller's,
     * absoluteUrl the saved file's absolute path.
     */
    interface ImageListener {
        /**
         * The caller matches a result to its request through imageIdentifier.
         */
        void imageRetrieved(String imageIdentifier, String absoluteUrl);
    }

    String getKml(String url) throws IOException;

    GeoJSONObject getGeojson(String url) throws IOException, JSONException;

    /**
     * It returns at once, and the result comes only through the listener.
     */
    void getItemPhoto(String imageIdentifier, String url, ImageListener listener, int width, int height);
}
