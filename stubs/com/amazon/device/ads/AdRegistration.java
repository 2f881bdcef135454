/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * the app's registration. A load is served only while a non-empty app key is registered.
 */
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration
{
	private static final String TAG = "AdRegistration";
	private static String appKey;

	public static void setAppKey(String key)
	{
		appKey = key;
		Log.i(TAG, "setAppKey: " + key);
	}

	/**
	 * These two only log; the SDK's switch its logging and test ads.
	 */
	public static void enableLogging(boolean enable)
	{
		Log.i(TAG, "enableLogging: " + enable);
	}

	public static void enableTesting(boolean enable)
	{
		Log.i(TAG, "enableTesting: " + enable);
	}

	/**
	 * The answer to a load: null when it is served, else the error.
	 */
	static AdError refusal()
	{
		return appKey == null || appKey.isEmpty() ? new AdError("REQUEST_ERROR", "No app key is registered") : null;
	}
}
