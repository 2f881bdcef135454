/*
 * Stand-in for the Talravik ad SDK (com.talravik.android.lsmsdk), which is not to be had here:
 * an interstitial slot. A fetch is answered later on the main looper by SlotView's rule, to the
 * listener set then; showing a ready ad reports onPresentInterstitialScreen to a listener that is
 * still set.
 */
package com.talravik.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialSlot {
	private static final String TAG = "InterstitialSlot";
	private SlotListener listener;
	private String slotTag;
	private boolean ready;

	public InterstitialSlot(Context context) {
	}

	public void setListener(SlotListener listener) {
		this.listener = listener;
	}

	public void setSlotTag(String slotTag) {
		this.slotTag = slotTag;
	}

	public void fetchAd() {
		Log.i(TAG, "fetchAd " + slotTag);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String refusal = SlotView.refusal(slotTag);
				ready = refusal == null;
				Log.i(TAG, "answered " + slotTag + ": " + (ready ? "served" : refusal));
				if (listener == null) return;
				if (ready) listener.onReceiveInterstitialAd(null, InterstitialSlot.this);
				else listener.onFailedToReceiveInterstitialAd(null, InterstitialSlot.this);
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public void showAd() {
		Log.i(TAG, "showAd: " + (ready ? "shown" : "not ready"));
		if (!ready) return;
		ready = false;
		if (listener != null) listener.onPresentInterstitialScreen(null, this);
	}
}
