/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * what kind of ad was loaded.
 */
package com.amazon.device.ads;

public class AdProperties
{
	private final String adType;
	private final boolean canExpand;

	AdProperties(String adType, boolean canExpand)
	{
		this.adType = adType;
		this.canExpand = canExpand;
	}

	public String getAdType()
	{
		return adType;
	}

	public boolean canExpand()
	{
		return canExpand;
	}
}
