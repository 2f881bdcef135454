package com.talravik.ads.MediationAdapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.quavera.adnetworkmediation.Utils;
import com.talravik.android.lsmsdk.BannerAdapter;
import com.talravik.android.lsmsdk.InterstitialAdapter;
import com.talravik.android.lsmsdk.SlotListener;
import com.talravik.android.lsmsdk.SlotView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom event banner that serves Talravik ads through the Google Mobile Ads SDK.
 */


public class TalravikBannerAdapter implements CustomEventBanner, SlotListener {

	/**
	 * Set in requestBannerAd and cleared in destroy. Every callback checks it for null, because a
	 * callback can arrive after destroy.
	 */
	private CustomEventBannerListener bannerListener = null;
	private SlotView adView;
	
	@Override
	public void destroy() {
		
		// adView is created only in requestBannerAd, so this method expects a request to have been
		// made first.
		adView.setListener(null);
		adView = null;
		bannerListener = null;

	}

	@Override
	public void requestBannerAd(CustomEventBannerListener bannerListener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		
		//get listener
		this.bannerListener = bannerListener;
		
		// Each placeholder is filled in below, and replace() substitutes every occurrence. With
		// tag "abc" and key "k1" on the banner path, the string ends as
		// ".../m2/abc?ad_size=320x50&adkey=k1".
		String slotTagUrl = "http://mobile-android.lfstmedia.com/m2/%tag?ad_size=%size&adkey=%key";	
		String slottag, sizekey, key, size;
		
		//choose the size of the ad and the matching server parameter entry
		int width = adSize.getWidth();
		int height = adSize.getHeight();
		
			
		// Only an exact width and height match selects medium or leaderboard. Any other requested
		// size falls back to the "banner" entry and "320x50".
		if (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()){
						sizekey = "banner";
						size = "320x50";
					} else if (width == AdSize.IAB_MRECT.getWidth() && height == AdSize.IAB_MRECT.getHeight()) {
						sizekey = "medium";
						size = "300x250";
					} else if (width == AdSize.IAB_LEADERBOARD.getWidth() && height == AdSize.IAB_LEADERBOARD.getHeight()) {
						sizekey = "leaderboard";
						size = "728x90";
					} else {
						sizekey = "banner";
						size = "320x50";
					}
		
		
		//config
		slottag = "";
		key = "";
		// serverParameter must be a JSON object with one entry per size key, each holding "tag"
		// and "key" strings. If it fails to parse, or the entry or a field is missing, slottag and
		// key stay empty. The placeholders are then replaced by empty text and the load still goes
		// ahead.
		try {
			JSONObject jobject = new JSONObject(serverParameter);
			JSONObject detail = jobject.getJSONObject(sizekey);
			slottag =  detail.getString("tag");
			key = detail.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//replace tag
		slotTagUrl = slotTagUrl.replace("%tag", slottag);
		//replace key
		slotTagUrl = slotTagUrl.replace("%key", key);
		//replace size
		slotTagUrl = slotTagUrl.replace("%size", size);
				
		Log.d("CustomAds","Talravik appKey " + slotTagUrl + " serverParameter: " + serverParameter );
		
		// Every request builds a new SlotView, and it replaces any earlier one held here.
		adView = new SlotView(activity);
		Log.d("CustomAds"," lsm ad Ad Size W: " +  adSize.getWidth() + " H: " + adSize.getHeight());
		
			
			// Set the size of the Talravik Mobile ad
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	        		(int)Utils.pixelToDp(activity, width ),(int)Utils.pixelToDp(activity, height ));
	        
	        
	        // Center the ad
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);
	        adView.setLayoutParams(params);	
	        // The listener is attached before loadAd so that callbacks from this load reach this
	        // adapter.
	        adView.setListener(this);
			// The slot tag is the whole built string, not only the tag value.
			adView.setSlotTag(slotTagUrl);
			adView.loadAd();
	
		
	}

	
	// Here are a list of listeners surrounding get the ad result back
	
    /**
     * A Banner has been clicked.
     */
    public void onClick(BannerAdapter<?> adapter, View ad) {
        if (bannerListener != null) {
            bannerListener.onClick();
        }
    }

    /**
     * A Banner is closed.
     */
    public void onClose(BannerAdapter<?> adapter, View ad) {
    }

    /**
     * A Banner has failed to load.
     */

    public void onFailedToLoadSlotView(SlotView slotView) {
			
		Log.d("CustomAds","fail to receive lsm ad");
		// After a failure is reported, the view is detached, so it sends no further callbacks
		// here.
		if (bannerListener != null) {
			
			bannerListener.onFailedToReceiveAd();
	        adView.setListener(null);
	    }
	}

	public void onFailedToReceiveAd(BannerAdapter<?> adapter, View view) {
    	Log.d("CustomAds","fail to receive lsm ad");	
        if (bannerListener != null) {
			bannerListener.onFailedToReceiveAd();
	        adView.setListener(null);
	    }
    }

 
    /**
     * A Banner has loaded successfully.
     */
    public void onReceiveAd(BannerAdapter<?> adapter, View ad) {
    	Log.d("CustomAds","receied lsm ad Ad view Size W: " + ad.getWidth() + " H: " + ad.getHeight()); 
        if (bannerListener != null) {
        	
        	// The SlotView itself is handed over as the view that displays the ad. The listener
        	// stays, so later clicks on this view are forwarded until destroy.
        	bannerListener.onReceivedAd(adView);
            
    		
        }
    }

    /**
     * A Banner is about to load another Activity.
     */
    public void onLeaveApplication(BannerAdapter<?> adapter, View ad) {
        if (bannerListener != null) {
        	
            bannerListener.onLeaveApplication();
        }
    }
    
	/**
     * A Banner is about to launch a screen
     */
    public void onPresentScreen(BannerAdapter<?> adapter, View ad) {
        if (bannerListener != null) {
            bannerListener.onPresentScreen();
        }
    }

    /**
     * A Banner has dismissed the full screen launched after clicking
     * on an ad.
     */

    public void onDismissScreen(BannerAdapter<?> adapter, View ad) {
    }

    /**
     * A Banner is destroyed.
     */
    public void onDestroyCustomEventBannerAdapter(BannerAdapter<?> adapter, String slotId) {
    }

    /**
     * SlotListener also declares interstitial callbacks. This banner adapter ignores all of them.
     */
    @Override
	public void onClickInterstitialAd(InterstitialAdapter<?> adapter,
			Object slotView) {
		
		
	}

	@Override
	public void onDestroyCustomEventInterstitialAdapter(
			InterstitialAdapter<?> adapter, String slotId) {

	}

	@Override
	public void onDismissInterstitialScreen(InterstitialAdapter<?> adapter,
			Object slotView) {
		
	}

	@Override
	public void onFailedToReceiveInterstitialAd(
			InterstitialAdapter<?> adapter, Object slotView) {
		
	}

	@Override
	public void onLeaveApplicationInterstitial(
			InterstitialAdapter<?> adapter, Object slotView) {
		
	}

	@Override
	public void onPresentInterstitialScreen(InterstitialAdapter<?> adapter,
			Object slotView) {
		
	}

	@Override
	public void onReceiveInterstitialAd(InterstitialAdapter<?> adapter,
			Object slotView) {

	}


}
