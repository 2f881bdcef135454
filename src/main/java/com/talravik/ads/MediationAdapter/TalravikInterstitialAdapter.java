/*
 * Requests a full-screen ad from the Talravik SDK through the Google mediation custom event
 * interface and relays its lifecycle events back. requestInterstitialAd picks a size key from the
 * device class and orientation, reads the matching tag and key from the server parameter JSON, and
 * fills a slot tag URL template. It then starts a fetch on a new InterstitialSlot that reports to
 * this object. The interstitial callbacks forward to the stored listener, while the banner
 * callbacks do nothing. showInterstitial shows the ad only once the slot is ready, and both a
 * dismissal and a failed fetch end in destroy.
 */
package com.talravik.ads.MediationAdapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.quavera.adnetworkmediation.Utils;
import com.talravik.android.lsmsdk.BannerAdapter;
import com.talravik.android.lsmsdk.InterstitialAdapter;
import com.talravik.android.lsmsdk.InterstitialSlot;
import com.talravik.android.lsmsdk.SlotListener;
import com.talravik.android.lsmsdk.SlotView;

import org.json.JSONException;
import org.json.JSONObject;

public class TalravikInterstitialAdapter implements CustomEventInterstitial,SlotListener  {

	
	/**
	 * Set by requestInterstitialAd and cleared by destroy; the interstitial callbacks call it
	 * directly, so they rely on an earlier request having set it.
	 */
	CustomEventInterstitialListener interstitialListener;
	/**
	 * A new slot is created on every request; the field is null before the first request and after
	 * destroy.
	 */
	InterstitialSlot interstitial = null;
	
	
	/**
	 * Detaching this object from the slot first means the slot no longer calls back into an
	 * adapter whose references are gone.
	 */
	@Override
	public void destroy() {
		Log.d("CustomInterstitial","TalravikInterstitialAdapter destroy");
		if(interstitial != null)
			interstitial.setListener(null);
		interstitialListener = null;
		interstitial = null;
	}

	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener interstitialListener,
			Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {

		// Pass the CustomEventListener reference to the class
	    this.interstitialListener = interstitialListener;
		
	    // The three placeholders are replaced below with plain String.replace calls, so the
	    // inserted values go into the URL exactly as read, without any encoding.
	    String slotTagUrl = "http://mobile-android.lfstmedia.com/m2/%tag?ad_size=%size&adkey=%key";	
		String slottag,sizekey, key, size;
	
		//choose the size of the ad, specifically tablet, phone, lantscape, potrait
		boolean isAdSizeTablet;
		boolean isAdSizeLandscape;
		
		//landscape or potrait
		isAdSizeLandscape = (activity.getResources().getConfiguration().orientation ==
		          Configuration.ORIENTATION_LANDSCAPE);
		
		//tablet/mobile
		isAdSizeTablet = Utils.isTablet(activity);
		
		// Two flags give four cases, each with a config key and a pixel size. For example, a phone
		// in landscape gives "phone_l" and "480x320", with the width first in landscape.
		if(isAdSizeTablet){
			if(isAdSizeLandscape){
				sizekey = "tab_l";
				size = "1024x768";
			} else{
				sizekey = "tab_p";
				size = "768x1024";
			}
		} else{
			if(isAdSizeLandscape){
				sizekey = "phone_l";
				size = "480x320";
			} else{
				sizekey = "phone_p";
				size = "320x480";
			}
		}
			
		
		//config
		slottag = "";
		key = "";
		// serverParameter must be a JSON object with one entry per size key, each holding "tag"
		// and "key" strings. On a parse error or a missing entry the stack trace is printed and
		// the unread values stay empty, so the URL is still built and the fetch still runs.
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
				

	      // The listener is attached before fetchAd, so the result of this fetch reaches this
	      // object.
	      interstitial = new InterstitialSlot(activity /*context*/);
				
	     //set listener
		 interstitial.setListener(this);
		 //set tag
	     interstitial.setSlotTag(slotTagUrl);
	    
	   Log.d("CustomInterstitial","custom lsm key " + slotTagUrl + " serverParameter: " + serverParameter );
		 //load ad
	     interstitial.fetchAd();

	}

	/**
	 * These banner callbacks of SlotListener are not used for an interstitial and are left empty.
	 */
	@Override
	public void onClick(BannerAdapter<?> adapter, View view) {
		
		
	}

	@Override
	public void onClose(BannerAdapter<?> adapter, View view) {
		
		
	}

	@Override
	public void onDestroyCustomEventBannerAdapter(BannerAdapter<?> adapter,
			String slotId) {

		
	}

	@Override
	public void onDismissScreen(BannerAdapter<?> adapter, View view) {
		
	}

	@Override
	public void onFailedToReceiveAd(BannerAdapter<?> adapter, View view) {
		
		
	}

	@Override
	public void onLeaveApplication(BannerAdapter<?> adapter, View view) {

		
	}

	@Override
	public void onPresentScreen(BannerAdapter<?> adapter, View view) {
	
	}

	@Override
	public void onReceiveAd(BannerAdapter<?> adapter, View view) {

		
		
	}

	// Interstitial ad
	
	@Override
	public void onClickInterstitialAd(InterstitialAdapter<?> adapter,
			Object slotView) {
		
		
	}

	@Override
	public void onDestroyCustomEventInterstitialAdapter(
			InterstitialAdapter<?> adapter, String slotId) {
	
		
		
	}

	/**
	 * The dismissal is forwarded first, then destroy releases the slot and the listener, so this
	 * adapter serves a single ad.
	 */
	@Override
	public void onDismissInterstitialScreen(InterstitialAdapter<?> adapter,
			Object slotView) {
		interstitialListener.onDismissScreen();
		destroy();
	}
	

	@Override
	public void onFailedToReceiveInterstitialAd(
			InterstitialAdapter<?> adapter, Object slotView) {
		
		 // Here, the adapter indicates it has failed to
	    // receive an ad through its interstitialListener.
		Log.d("CustomInterstitial","failed to receive lsm interstitial");
	    // The failure is reported before the listener is cleared and the adapter destroyed.
	    interstitialListener.onFailedToReceiveAd();
	    interstitialListener = null;
	    destroy();

	}

	@Override
	public void onLeaveApplicationInterstitial(
			InterstitialAdapter<?> adapter, Object slotView) {
		
		interstitialListener.onLeaveApplication();
	}

	@Override
	public void onPresentInterstitialScreen(InterstitialAdapter<?> adapter,
			Object slotView) {
		
		interstitialListener.onPresentScreen();
		
	}

	@Override
	public void onReceiveInterstitialAd(InterstitialAdapter<?> adapter,
			Object slotView) {
		
		
		Log.d("CustomInterstitial","received lsm interstitial");
		// Here, the adapter indicates it has
		// received an ad through its interstitialListener.
		interstitialListener.onReceivedAd();
		// The slot and the listener are kept, for showInterstitial and for the present, dismiss
		// and leave events that follow it. The dismissal destroys the adapter.
		
		
	}

	/**
	 * If the slot is not ready, the call only logs and the mediation listener receives no event.
	 */
	@Override
	public void showInterstitial() {
	
		Log.d("CustomInterstitial","Custom LSM Interstitial Show Interstitials" );
		if(interstitial.isAdReady()){
	    	
	    	 Log.d("CustomInterstitial","Custom LSM Interstitial showing" );
	    	 interstitial.showAd();
	    } else{
	    	Log.d("CustomInterstitial","Custom LSM Interstitial not ready" );
	    }
		
	}

}
