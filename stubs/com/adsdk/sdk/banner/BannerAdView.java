/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * the view that shows a served banner, of the given size in dp.
 */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.BannerAd;

public class BannerAdView extends View {
	private final int width;
	private final int height;

	public BannerAdView(Context context, BannerAd ad, boolean animation, AdListener listener, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		Log.i("BannerAdView", "showing " + width + "x" + height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (width * density), (int) (height * density));
	}
}
