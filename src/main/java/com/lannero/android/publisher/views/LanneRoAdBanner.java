/*
 * A LanneRoAdView that adds nothing to the base's web view and mraid bridge.
 */
package com.lannero.android.publisher.views;

import android.content.Context;

public class LanneRoAdBanner extends LanneRoAdView {
    public LanneRoAdBanner(Context context) {
        super(context);
    }
}
