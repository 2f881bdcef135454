/*
 * Stand-in for the legacy AdMob mediation SDK (com.google.ads), which is not to be had here:
 * what a custom event banner reports to the SDK.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();

	void onPresentScreen();

	void onLeaveApplication();
}
