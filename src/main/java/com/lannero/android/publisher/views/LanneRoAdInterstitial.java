package com.lannero.android.publisher.views;

import android.app.Dialog;
import android.content.Context;

/**
 * An ad shown over the whole screen once it has loaded.
 */
public class LanneRoAdInterstitial extends LanneRoAdView {
    private final Dialog mDialog;

    public LanneRoAdInterstitial(Context context) {
        super(context);
        // The dialog takes the whole screen, and this view is its only content, so the ad fills
        // the screen.
        mDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(this);
    }

    @Override
    public void loadSuccesful() {
        super.loadSuccesful();
        // The dialog opens only after the ad has loaded, so a failed ad never covers the screen.
        mMainHandler.post(mDialog::show);
    }

    /** The ad failed: the interstitial goes without showing. */
    public void dismissIntestitial() {
        dismiss();
    }

    /** The ad's close: the interstitial closes. */
    public void dismiss() {
        mMainHandler.post(mDialog::dismiss);
    }
}
