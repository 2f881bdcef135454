/*
 * Stand-in for the legacy AdMob mediation SDK (com.google.ads), which is not to be had here:
 * a custom event banner, created and called by the SDK.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);

	void destroy();
}
