/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * a frame that holds a WebView.
 */
package com.adsdk.sdk.video;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebFrame extends FrameLayout {
	private final WebView webView;

	public WebFrame(Context context, boolean allowNavigation, boolean scroll, boolean showExit) {
		super(context);
		webView = new WebView(context);
		addView(webView);
	}

	public void setEnableZoom(boolean enable) {
		webView.getSettings().setSupportZoom(enable);
		webView.getSettings().setBuiltInZoomControls(enable);
	}

	public WebView getWebView() {
		return webView;
	}
}
