/*
 * A LanneRoAdView that adds nothing to the base's web view and bridge.
 */
package com.lannero.android.publisher.views;

import android.content.Context;

public class LanneRoMobStream extends LanneRoAdView {
    public LanneRoMobStream(Context context) {
        super(context);
    }
}
