/*
 * Robolectric tests of the mraid bridge, driven the way an ad's page drives it. Each test takes
 * the JavaScriptHandler that a view registered on its WebView and calls its methods directly.
 * Because the views post their visibility and dialog changes to the main looper, the tests idle
 * that looper before asserting. The tests cover four things: processHTML showing or hiding each
 * non-interstitial view, and showing an interstitial's dialog only for non-empty HTML; close
 * dismissing an interstitial but leaving a banner shown; the reported state and screen size; and
 * open starting a view intent on the given URL.
 */
package com.lannero.android.publisher.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.lannero.android.publisher.views.LanneRoAdInterstitial;
import com.lannero.android.publisher.views.LanneRoAdView;
import com.lannero.android.publisher.views.LanneRoMobStream;
import com.lannero.android.publisher.views.LanneRoMobWall;
import com.lannero.android.publisher.views.LanneRoMobWidget;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Calls the bridge as an ad's page does: through the object that the view registered on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptHandlerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A real started activity supplies the views' Context, and its shadow records activities
        // that are started from it.
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static JavaScriptHandler mraid(LanneRoAdView ad) {
        // This is the same name as LanneRoAdView.BRIDGE_NAME; the cast fails if another object was
        // registered under it.
        return (JavaScriptHandler) shadowOf(ad.getWebView()).getJavascriptInterface("mraid");
    }

    private static void idle() {
        // This runs the runnables the views posted. Without it, the assertions would see the state
        // from before the posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processHtmlShowsALoadedAdAndHidesAFailedOne() {
        // These are the four views without a dialog; they share the base's show and hide
        // behaviour.
        for (LanneRoAdView ad : Arrays.asList(new LanneRoAdBanner(activity), new LanneRoMobStream(activity),
                new LanneRoMobWidget(activity), new LanneRoMobWall(activity))) {
            mraid(ad).processHTML("<p>ad</p>");
            idle();
            assertEquals(View.VISIBLE, ad.getWebView().getVisibility());
            // Empty HTML is how a page with no ad reports back.
            mraid(ad).processHTML("");
            idle();
            assertEquals(View.GONE, ad.getWebView().getVisibility());
        }

        mraid(new LanneRoAdInterstitial(activity)).processHTML("");
        idle();
        // Null means no dialog has been shown: the failed interstitial built its dialog but never
        // showed it.
        assertNull(ShadowDialog.getLatestDialog());
        // A fresh interstitial is used, so the latest dialog is the one this load shows.
        mraid(new LanneRoAdInterstitial(activity)).processHTML("<p>ad</p>");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeClosesOnlyAnInterstitial() {
        LanneRoAdInterstitial interstitial = new LanneRoAdInterstitial(activity);
        mraid(interstitial).processHTML("<p>ad</p>");
        idle();
        assertEquals("close", mraid(interstitial).close());
        idle();
        // After close and an idle, the interstitial's dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        LanneRoAdBanner banner = new LanneRoAdBanner(activity);
        mraid(banner).processHTML("<p>ad</p>");
        // There is no idle before close, so the post that shows the banner and any posts from
        // close run in order at the next idle.
        assertEquals("close", mraid(banner).close());
        idle();
        assertEquals(View.VISIBLE, banner.getWebView().getVisibility());
    }

    @Test
    public void stateIsDefaultAndScreenSizeIsTheDevicesScreen() throws Exception {
        // Any ad view would do, since all of them register the same bridge.
        JavaScriptHandler mraid = mraid(new LanneRoMobWall(activity));
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();

        assertEquals("default", mraid.getState());
        // The screen size comes back as JSON text with width and height in pixels, taken from the
        // same display metrics.
        JSONObject size = new JSONObject(mraid.getScreenSize());
        assertEquals(screen.widthPixels, size.getInt("width"));
        assertEquals(screen.heightPixels, size.getInt("height"));
    }

    @Test
    public void openStartsTheBrowserOnTheUrl() {
        mraid(new LanneRoAdBanner(activity)).open("http://127.0.0.1:8765/offer");

        // Robolectric records the intent instead of launching anything, and getNextStartedActivity
        // returns it.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/offer", browser.getDataString());
    }
}
