/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * the options sent with a load. toString lists them, for the loads' log lines.
 */
package com.amazon.device.ads;

import java.util.Map;
import java.util.TreeMap;

public class AdTargetingOptions
{
	private boolean geoLocation;
	private final Map<String, String> advancedOptions = new TreeMap<String, String>();

	public AdTargetingOptions enableGeoLocation(boolean enable)
	{
		geoLocation = enable;
		return this;
	}

	public AdTargetingOptions setAdvancedOption(String key, String value)
	{
		advancedOptions.put(key, value);
		return this;
	}

	@Override
	public String toString()
	{
		return "geoLocation=" + geoLocation + " advanced=" + advancedOptions;
	}
}
