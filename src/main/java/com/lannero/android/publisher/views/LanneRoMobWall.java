/*
 * A LanneRoAdView that keeps the base's web view and bridge unchanged.
 */
package com.lannero.android.publisher.views;

import android.content.Context;

public class LanneRoMobWall extends LanneRoAdView {
    public LanneRoMobWall(Context context) {
        super(context);
    }
}
