/*
 * Stand-in for the Talravik ad SDK (com.talravik.android.lsmsdk), which is not to be had here:
 * a banner slot view. A load is answered later on the main looper, to the listener set then:
 * served when the slot tag URL carries a tag (the path after /m2/) and an adkey.
 */
package com.talravik.android.lsmsdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class SlotView extends View {
	private static final String TAG = "SlotView";
	private SlotListener listener;
	private String slotTag;

	public SlotView(Context context) {
		super(context);
	}

	public void setListener(SlotListener listener) {
		this.listener = listener;
	}

	public void setSlotTag(String slotTag) {
		this.slotTag = slotTag;
	}

	public void loadAd() {
		Log.i(TAG, "loadAd " + slotTag);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String refusal = refusal(slotTag);
				Log.i(TAG, "answered " + slotTag + ": " + (refusal == null ? "served" : refusal));
				if (listener == null) return;
				if (refusal == null) listener.onReceiveAd(null, SlotView.this);
				else listener.onFailedToReceiveAd(null, SlotView.this);
			}
		});
	}

	/**
	 * Why a slot tag URL is not served, or null when it is.
	 */
	static String refusal(String slotTag) {
		Uri uri = Uri.parse(slotTag);
		String path = uri.getPath();
		if (path == null || !path.startsWith("/m2/") || path.length() == 4) return "no tag";
		if (TextUtils.isEmpty(uri.getQueryParameter("adkey"))) return "no adkey";
		return null;
	}
}
