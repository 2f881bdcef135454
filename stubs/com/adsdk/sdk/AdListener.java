/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * the events of a banner or an interstitial.
 */
package com.adsdk.sdk;

public interface AdListener {
	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad, String networkId, String providerName, String reportId);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound(String networkId, String providerName, String reportId);

	void adRefereshed();

	void adOtherAdNetwork(String adProvider, String publisherId, String networkId, String reportId, String clickUrl, String adUnitId, String eCPM);
}
