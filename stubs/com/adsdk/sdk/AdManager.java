/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * the interstitial manager. A request is answered later on the main looper by answer()'s rule;
 * showing a loaded ad reports adShown.
 */
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AdManager {
	private static final String TAG = "AdManager";
	private static final String NETWORK = "AdServe";
	private static int requests;
	private final Ad ad = new Ad() {};
	private final String requestURL;
	private final String unitId;
	private AdListener listener;
	private String lastFailedId = "";
	private String lastSuccessId = "";
	private String lastProviderId = "";
	private boolean loaded;

	public AdManager(Context context, String requestURL, String unitId, boolean includeLocation) {
		this.requestURL = requestURL;
		this.unitId = unitId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setLastFailedId(String id) {
		lastFailedId = id;
	}

	public void setLastSuccessId(String id) {
		lastSuccessId = id;
	}

	public void setLastProviderId(String id) {
		lastProviderId = id;
	}

	/**
	 * requestAd here never contacts requestURL, which only goes into the log line; the AdServe SDK
	 * sends the request to its server.
	 */
	public void requestAd() {
		loaded = false;
		final String request = describe(requestURL, unitId, lastSuccessId, lastFailedId, lastProviderId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = answer(TAG, request, unitId, ad, listener);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		Log.i(TAG, "showAd: " + (loaded ? "shown" : "not loaded"));
		if (loaded) {
			loaded = false;
			listener.adShown(ad, true);
		}
	}

	/**
	 * One line that says what a request carries, for the log.
	 */
	public static String describe(String requestURL, String unitId, String successId, String failedId, String providerId) {
		return "request " + requestURL + " unit=" + unitId + " successId=" + successId + " failedId=" + failedId + " providerId=" + providerId;
	}

	/**
	 * Answers a request: adLoadSucceeded, with a report id made from the unit id and a running
	 * count, when the unit id is not empty, else noAdFound. Returns whether an ad was served.
	 */
	public static boolean answer(String tag, String request, String unitId, Ad ad, AdListener listener) {
		String reportId = unitId + "#" + (++requests);
		boolean served = !TextUtils.isEmpty(unitId);
		Log.i(tag, request + " answered: " + (served ? "adLoadSucceeded " : "noAdFound ") + reportId);
		if (served) listener.adLoadSucceeded(ad, NETWORK, NETWORK, reportId);
		else listener.noAdFound(NETWORK, NETWORK, reportId);
		return served;
	}
}
