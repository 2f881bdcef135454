/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * a served banner, handed to MediumAdActivity in its intent.
 */
package com.adsdk.sdk;

import java.io.Serializable;

public class BannerAd implements Ad, Serializable {
	private static final long serialVersionUID = 1L;
}
