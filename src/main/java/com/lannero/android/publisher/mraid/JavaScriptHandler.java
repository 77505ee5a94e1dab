package com.lannero.android.publisher.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lannero.android.publisher.views.LanneRoAdBanner;
import com.lannero.android.publisher.views.LanneRoAdInterstitial;
import com.lannero.android.publisher.views.LanneRoAdView;
import com.lannero.android.publisher.views.LanneRoMobStream;
import com.lannero.android.publisher.views.LanneRoMobWall;
import com.lannero.android.publisher.views.LanneRoMobWidget;

import org.json.JSONObject;

/*
 * Bridge exposed to the ad's JavaScript, forwarding calls to the hosting ad view.
 */
@SuppressLint("JavascriptInterface")
public class JavaScriptHandler {
    /**
     * All fields are set once by the constructor and never reassigned in this class.
     */
    Context mContext;
    JSONObject mScreenSize;
    WebView mWebView;
    LanneRoAdView mAd;

    public JavaScriptHandler(
    		Context context,
    		WebView webView, 
    		LanneRoAdView ad,
    		JSONObject ss) {
        this.mContext = context;
        this.mWebView = webView;
        this.mAd = ad;
        this.mScreenSize = ss;
    }

    /**
     * Reports the result of loading the ad to the hosting view.
     * 
     * If the Html content is empty, then the ad load failed,
     * Otherwise, succeed.
     */    
    @JavascriptInterface
    public void processHTML (String html) {
    	// An empty string counts as a failed load; a null html would throw here. The instanceof
    	// checks are independent, so a view matching several types gets every matching call.
    	if (html.contentEquals("")) {
    		if(mAd instanceof LanneRoAdInterstitial){
    			((LanneRoAdInterstitial) mAd).dismissIntestitial();
    		}

    		if(mAd instanceof LanneRoAdBanner){
    			((LanneRoAdBanner) mAd).hideWebView();
    		}

    		if(mAd instanceof LanneRoMobStream){
    			((LanneRoMobStream) mAd).hideWebView();
    		}
    		
    		
    		if(mAd instanceof LanneRoMobWidget){
    			((LanneRoMobWidget) mAd).hideWebView();
    		}
    		
    		if(mAd instanceof LanneRoMobWall){
    			((LanneRoMobWall) mAd).hideWebView();
    		}
    		
    		
    		
    	} else {
        	if(mAd instanceof LanneRoAdInterstitial){
    			((LanneRoAdInterstitial) mAd).loadSuccesful();
    		}

    		if(mAd instanceof LanneRoAdBanner){
    			((LanneRoAdBanner) mAd).loadSuccesful();
    		}

    		if(mAd instanceof LanneRoMobStream){
    			((LanneRoMobStream) mAd).loadSuccesful();
    		}
         	
    		if(mAd instanceof LanneRoMobWidget){
    			((LanneRoMobWidget) mAd).loadSuccesful();
    		}

    		if(mAd instanceof LanneRoMobWall){
    			((LanneRoMobWall) mAd).loadSuccesful();
    		}    	
     	}
    }
   
    
    /*
     * This function closes the ad if it is an interstitial.
     * 
     * return "close"
     */
    @JavascriptInterface
    public String close() {
    	if(mAd instanceof LanneRoAdInterstitial){
			((LanneRoAdInterstitial) mAd).dismiss();
		}
        // "close" is returned whether or not the view was an interstitial; other view types are
        // left open.
        return "close";
    } 
    
    /*
     * This function return the status of state of the ad.
     * 
     * The current state is always "default".
     */
    @JavascriptInterface
    public String getState() {
        // A fixed value is returned regardless of what the ad view is doing, so scripts cannot
        // observe expanded or hidden states through this bridge.
        return "default";
    }
    
    /*
     * This function return the screen size of current device.
     */
    @JavascriptInterface
    public String getScreenSize() {    	
        // Returns the JSON object passed at construction serialized as text; a null screen size
        // would throw here.
        return this.mScreenSize.toString();
    } 
    
    
    /*
     * This function redirect the user
     */
    @JavascriptInterface
    public void open(String uri) {
    	
    	// The uri goes to the view's redirect unchanged; a view type not listed here ignores the
    	// call.
    	if(mAd instanceof LanneRoAdInterstitial){
    		((LanneRoAdInterstitial) mAd).redirect(uri);
		}

		if(mAd instanceof LanneRoAdBanner){
			((LanneRoAdBanner) mAd).redirect(uri);
		}
		
		if(mAd instanceof LanneRoMobStream){
			((LanneRoMobStream) mAd).redirect(uri);
		}

		if(mAd instanceof LanneRoMobWidget){
			((LanneRoMobWidget) mAd).redirect(uri);
		}
		
		if(mAd instanceof LanneRoMobWall){
			((LanneRoMobWall) mAd).redirect(uri);
		}
		
    }        
    
    
    /** empty function, does nothing */
    @JavascriptInterface
    public void isViewable() {    	
    	
    } 
    
    /** empty function, does nothing */
    @JavascriptInterface
    public void setPosition() {    	
    	
    } 
}
