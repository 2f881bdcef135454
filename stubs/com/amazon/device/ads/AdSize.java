/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * the banner sizes.
 */
package com.amazon.device.ads;

public enum AdSize
{
	SIZE_300x50,
	SIZE_320x50,
	SIZE_300x250,
	SIZE_600x90,
	SIZE_728x90,
	SIZE_1024x50
}
