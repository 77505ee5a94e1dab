/*
 * A LanneRoAdView that adds no behaviour to the base's web view and bridge.
 */
package com.lannero.android.publisher.views;

import android.content.Context;

public class LanneRoMobWidget extends LanneRoAdView {
    public LanneRoMobWidget(Context context) {
        super(context);
    }
}
