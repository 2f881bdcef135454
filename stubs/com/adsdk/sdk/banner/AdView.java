/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * a banner view of the given size in dp. It loads once, later on the main looper, by
 * AdManager.answer()'s rule, and opens MediumAdActivity for a loaded 300x250 ad.
 */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.BannerAd;

public class AdView extends View {
	private static final String TAG = "AdView";
	private int width;
	private int height;
	private AdListener listener;
	private String lastFailedId = "";
	private String lastSuccessId = "";
	private String lastProviderId = "";

	public AdView(Context context, final String requestURL, final String unitId, boolean includeLocation, boolean animation) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				load(requestURL, unitId);
			}
		});
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setLastFailedId(String id) {
		lastFailedId = id;
	}

	public void setLastSuccessId(String id) {
		lastSuccessId = id;
	}

	public void setLastProviderId(String id) {
		lastProviderId = id;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (width * density), (int) (height * density));
	}

	private void load(String requestURL, String unitId) {
		String request = AdManager.describe(requestURL, unitId, lastSuccessId, lastFailedId, lastProviderId) + " size=" + width + "x" + height;
		BannerAd ad = new BannerAd();
		if (AdManager.answer(TAG, request, unitId, ad, listener) && width == 300 && height == 250) {
			MediumAdActivity.setRootListener(listener);
			Intent intent = new Intent(getContext(), MediumAdActivity.class);
			intent.putExtra("RICH_AD_DATA", ad);
			getContext().startActivity(intent);
		}
	}
}
