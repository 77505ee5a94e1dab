package com.lannero.android.publisher.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannero.android.publisher.mraid.JavaScriptHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common base of the ad views: it holds the ad's WebView, with the mraid bridge registered on
 * it. The bridge calls in from the WebView's own thread, so what it changes is done on the main
 * thread.
 */
public abstract class LanneRoAdView extends FrameLayout {
    /** The name under which the ad's page reaches the bridge. */
    public static final String BRIDGE_NAME = "mraid";
    /**
     * It stays GONE until the page reports its HTML, so an ad that fails takes no room in the
     * layout.
     */
    protected final WebView mWebView;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ads run script in the page and call the bridge, so JavaScript must stay enabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public LanneRoAdView(Context context) {
        super(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before any page loads, so the ad's script finds it under
        // BRIDGE_NAME. The screen size it gets is read once, here.
        mWebView.addJavascriptInterface(new JavaScriptHandler(context, mWebView, this, screenSize(context)), BRIDGE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The ad's HTML goes back to the bridge: an empty page means that no ad was loaded.
                view.loadUrl("javascript:" + BRIDGE_NAME + ".processHTML(document.body ? document.body.innerHTML : '')");
            }
        });
        // It is hidden with GONE rather than INVISIBLE, so with WRAP_CONTENT the banner takes no
        // height until the ad is shown.
        mWebView.setVisibility(GONE);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static JSONObject screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            return new JSONObject().put("width", metrics.widthPixels).put("height", metrics.heightPixels);
        } catch (JSONException e) {
            // Putting ints under non-null keys does not fail, so this only wraps the declared
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadAd(String url) {
        mWebView.loadUrl(url);
    }

    /** The ad failed: its web view is hidden. */
    public void hideWebView() {
        mMainHandler.post(() -> mWebView.setVisibility(GONE));
    }

    /** The ad loaded: its web view shows. */
    public void loadSuccesful() {
        mMainHandler.post(() -> mWebView.setVisibility(VISIBLE));
    }

    /** Opens uri in the app that views it, a browser for a web page. */
    public void redirect(String uri) {
        // NEW_TASK lets the view start the activity from a context that is not an Activity.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
