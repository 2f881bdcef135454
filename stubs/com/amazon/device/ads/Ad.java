/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not to be had here:
 * an ad, a banner (AdLayout) or an interstitial (InterstitialAd).
 */
package com.amazon.device.ads;

public interface Ad
{
}
