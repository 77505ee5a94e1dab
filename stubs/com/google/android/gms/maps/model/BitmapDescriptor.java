package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps v2's BitmapDescriptor (Google Play services runs only on a device): a
 * marker image, either the default marker tinted with a hue or a bitmap.
 */
public final class BitmapDescriptor {
    private final float mHue;
    private final Bitmap mBitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        mHue = hue;
        mBitmap = bitmap;
    }

    public float getHue() {
        return mHue;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
