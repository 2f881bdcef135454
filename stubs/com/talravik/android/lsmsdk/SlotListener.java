/*
 * Stand-in for the Talravik ad SDK (com.talravik.android.lsmsdk), which is not to be had here:
 * the events of a banner slot and of an interstitial slot.
 */
package com.talravik.android.lsmsdk;

import android.view.View;

public interface SlotListener {
	void onClick(BannerAdapter<?> adapter, View view);

	void onClose(BannerAdapter<?> adapter, View view);

	void onDestroyCustomEventBannerAdapter(BannerAdapter<?> adapter, String slotId);

	void onDismissScreen(BannerAdapter<?> adapter, View view);

	void onFailedToReceiveAd(BannerAdapter<?> adapter, View view);

	void onLeaveApplication(BannerAdapter<?> adapter, View view);

	void onPresentScreen(BannerAdapter<?> adapter, View view);

	void onReceiveAd(BannerAdapter<?> adapter, View view);

	void onClickInterstitialAd(InterstitialAdapter<?> adapter, Object slotView);

	void onDestroyCustomEventInterstitialAdapter(InterstitialAdapter<?> adapter, String slotId);

	void onDismissInterstitialScreen(InterstitialAdapter<?> adapter, Object slotView);

	void onFailedToReceiveInterstitialAd(InterstitialAdapter<?> adapter, Object slotView);

	void onLeaveApplicationInterstitial(InterstitialAdapter<?> adapter, Object slotView);

	void onPresentInterstitialScreen(InterstitialAdapter<?> adapter, Object slotView);

	void onReceiveInterstitialAd(InterstitialAdapter<?> adapter, Object slotView);
}
