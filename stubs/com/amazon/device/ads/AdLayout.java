/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * a banner view. A load is answered later on the main looper, by AdRegistration's rule.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdLayout extends View implements Ad
{
	private static final String TAG = "AdLayout";
	private final AdSize adSize;
	private AdListener listener;
	private boolean loading;
	private boolean destroyed;

	public AdLayout(Activity activity, AdSize adSize)
	{
		super(activity);
		this.adSize = adSize;
	}

	public void setListener(AdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only logs; the SDK applies the timeout to loads.
	 */
	public void setTimeout(int timeout)
	{
		Log.i(TAG, "setTimeout: " + timeout);
	}

	public boolean isLoading()
	{
		return loading;
	}

	public boolean loadAd(AdTargetingOptions options)
	{
		loading = true;
		Log.i(TAG, "loadAd " + adSize + " " + options);
		// Decided by the registered key alone, with no network request and nothing drawn.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				loading = false;
				if (destroyed) return;
				AdError error = AdRegistration.refusal();
				Log.i(TAG, "answered " + adSize + ": " + (error == null ? "loaded" : error.getMessage()));
				if (error != null) listener.onAdFailedToLoad(AdLayout.this, error);
				else listener.onAdLoaded(AdLayout.this, new AdProperties("IMAGE_BANNER", false));
			}
		});
		return true;
	}

	public void destroy()
	{
		destroyed = true;
		Log.i(TAG, "destroy " + adSize);
	}
}
