package com.obvizo.v2.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's one data access point.
 */
public class DataManager implements IDataManager {
    public static final String TAG = DataManager.class.getSimpleName();
    /**
     * The class holds no state, so this one instance serves every caller.
     */
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager instance() {
        return INSTANCE;
    }

    /** The text at url. */
    @Override
    public String getKml(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public GeoJSONObject getGeojson(String url) throws IOException, JSONException {
        try (InputStream in = new URL(url).openStream()) {
            return GeoJSON.parse(in);
        }
    }

    /**
     * Off the main thread, saves the image at url, scaled to width x height, as a PNG file in the
     * app's cache folder (java.io.tmpdir), then hands its absolute path to the listener on the main
     * thread. A failed fetch is only logged.
     */
    @Override
    public void getItemPhoto(final String imageIdentifier, final String url, final ImageListener listener, final int width, final int height) {
        // There is one plain thread per call, because network reads may not run on the main
        // thread.
        new Thread(() -> {
            try {
                Bitmap image;
                try (InputStream in = new URL(url).openStream()) {
                    image = BitmapFactory.decodeStream(in);
                }
                // decodeStream gives null for bytes it cannot decode. Throwing here sends that
                // case to the same log as a failed fetch.
                if (image == null) {
                    throw new IOException("No image at " + url);
                }
                // The name comes from the URL's hash, so the same URL always overwrites the same
                // file. Two URLs with equal hashes share one file.
                File file = new File(System.getProperty("java.io.tmpdir"), "photo-" + Integer.toHexString(url.hashCode()) + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    // createScaledBitmap needs width and height above 0. PNG is lossless, so the
                    // quality value 100 has no effect.
                    Bitmap.createScaledBitmap(image, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The listener is called only on success. A failure never gets a callback.
                new Handler(Looper.getMainLooper()).post(() -> listener.imageRetrieved(imageIdentifier, file.getAbsolutePath()));
            } catch (IOException e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }).start();
    }
}
