/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * a full-screen ad. A load is answered later on the main looper, by AdRegistration's rule;
 * showing a loaded ad reports onAdExpanded.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad
{
	private static final String TAG = "InterstitialAd";
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Activity activity)
	{
	}

	public void setListener(AdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only logs; the SDK applies the timeout.
	 */
	public void setTimeout(int timeout)
	{
		Log.i(TAG, "setTimeout: " + timeout);
	}

	public boolean loadAd(AdTargetingOptions options)
	{
		Log.i(TAG, "loadAd " + options);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				AdError error = AdRegistration.refusal();
				loaded = error == null;
				Log.i(TAG, "answered: " + (loaded ? "loaded" : error.getMessage()));
				if (loaded) listener.onAdLoaded(InterstitialAd.this, new AdProperties("INTERSTITIAL", true));
				else listener.onAdFailedToLoad(InterstitialAd.this, error);
			}
		});
		return true;
	}

	/**
	 * Draws nothing, where the SDK shows a full-screen ad.
	 */
	public boolean showAd()
	{
		Log.i(TAG, "showAd: " + (loaded ? "shown" : "not loaded"));
		if (!loaded) return false;
		loaded = false;
		listener.onAdExpanded(this);
		return true;
	}
}
