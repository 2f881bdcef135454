/*
 * Checks the Talravik custom events the way the AdMob mediation SDK would call them. requestBanner
 * and requestInterstitial each build a fresh adapter and pass it the parameter JSON, the test
 * Activity and a recording listener; every listener call lands in calls, and the banner's view is
 * kept in received. Each request is read from the last SlotView or InterstitialSlot log line,
 * which must show URL followed by the slot's tag, ad_size and key. Answers come on the main
 * looper, so listener calls appear only after idling.
 */
package com.talravik.ads.MediationAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.talravik.android.lsmsdk.SlotListener;
import com.talravik.android.lsmsdk.SlotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The custom events as the AdMob mediation SDK creates and calls them, with listeners that record
 * what reaches the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class TalravikAdaptersTest {
	private static final String URL = "http://mobile-android.lfstmedia.com/m2/";
	/**
	 * Every tag and key is distinct, so the URL tells which slot was chosen; for example IAB_MRECT
	 * gives tag m with key km.
	 */
	private static final String PARAMETER = "{\"banner\":{\"tag\":\"b\",\"key\":\"kb\"},"
			+ "\"medium\":{\"tag\":\"m\",\"key\":\"km\"},\"leaderboard\":{\"tag\":\"l\",\"key\":\"kl\"},"
			+ "\"tab_l\":{\"tag\":\"tl\",\"key\":\"k1\"},\"tab_p\":{\"tag\":\"tp\",\"key\":\"k2\"},"
			+ "\"phone_l\":{\"tag\":\"pl\",\"key\":\"k3\"},\"phone_p\":{\"tag\":\"pp\",\"key\":\"k4\"}}";

	private final List<String> calls = new ArrayList<>();
	private View received;
	private Activity activity;

	/**
	 * received keeps the view handed to onReceivedAd, so tests can check its layout and reach its
	 * SlotListener.
	 */
	private final CustomEventBannerListener bannerListener = new CustomEventBannerListener() {
		public void onReceivedAd(View view) { received = view; calls.add("onReceivedAd"); }
		public void onFailedToReceiveAd() { calls.add("onFailedToReceiveAd"); }
		public void onClick() { calls.add("onClick"); }
		public void onPresentScreen() { calls.add("onPresentScreen"); }
		public void onLeaveApplication() { calls.add("onLeaveApplication"); }
	};

	private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
		public void onReceivedAd() { calls.add("onReceivedAd"); }
		public void onFailedToReceiveAd() { calls.add("onFailedToReceiveAd"); }
		public void onPresentScreen() { calls.add("onPresentScreen"); }
		public void onDismissScreen() { calls.add("onDismissScreen"); }
		public void onLeaveApplication() { calls.add("onLeaveApplication"); }
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		// Returning an empty string when nothing was logged keeps the equality asserts from
		// throwing.
		return items.isEmpty() ? "" : items.get(items.size() - 1).msg;
	}

	private CustomEventBanner requestBanner(String parameter, AdSize size) {
		CustomEventBanner banner = new TalravikBannerAdapter();
		banner.requestBannerAd(bannerListener, activity, "label", parameter, size, new MediationAdRequest(), null);
		return banner;
	}

	private CustomEventInterstitial requestInterstitial(String parameter) {
		CustomEventInterstitial interstitial = new TalravikInterstitialAdapter();
		interstitial.requestInterstitialAd(interstitialListener, activity, "label", parameter, new MediationAdRequest(), null);
		return interstitial;
	}

	@Test
	public void bannerLoadsTheSlotOfItsSizeAndHandsOverTheSlotView() {
		requestBanner(PARAMETER, AdSize.BANNER);
		// BANNER maps to the banner slot, so the URL gets tag b, ad_size=320x50 and adkey=kb, and
		// this is logged before any idling.
		assertEquals("loadAd " + URL + "b?ad_size=320x50&adkey=kb", lastLog("SlotView"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("onReceivedAd"), calls);
		assertTrue(received instanceof SlotView);
		// The slot view must be sized 320 by 50 dp times the density, truncated, and centred in
		// its parent.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) received.getLayoutParams();
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (320 * density), params.width);
		assertEquals((int) (50 * density), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}

	@Test
	public void bannerSizeKeyComesFromTheAdSizeAndFallsBackToBanner() {
		requestBanner(PARAMETER, AdSize.IAB_MRECT);
		assertEquals("loadAd " + URL + "m?ad_size=300x250&adkey=km", lastLog("SlotView"));
		requestBanner(PARAMETER, AdSize.IAB_LEADERBOARD);
		assertEquals("loadAd " + URL + "l?ad_size=728x90&adkey=kl", lastLog("SlotView"));
		// 468x60 matches no mapped size, so the request falls back to the banner slot and its
		// 320x50 size.
		requestBanner(PARAMETER, new AdSize(468, 60));
		assertEquals("loadAd " + URL + "b?ad_size=320x50&adkey=kb", lastLog("SlotView"));
	}

	@Test
	public void malformedParameterStillLoadsWithEmptyTagAndKeyAndFails() {
		// Text that is not JSON leaves tag and key empty, so nothing follows the base URL and
		// adkey= is empty. The load is still made and ends in onFailedToReceiveAd.
		requestBanner("not json", AdSize.BANNER);
		assertEquals("loadAd " + URL + "?ad_size=320x50&adkey=", lastLog("SlotView"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onFailedToReceiveAd"), calls);
	}

	@Test
	public void bannerEventsAreForwardedUntilDestroy() throws Exception {
		TalravikBannerAdapter banner = (TalravikBannerAdapter) requestBanner(PARAMETER, AdSize.BANNER);
		shadowOf(Looper.getMainLooper()).idle();
		// The loaded slot reports a tap to the listener it holds.
		Field field = SlotView.class.getDeclaredField("listener");
		field.setAccessible(true);
		SlotListener slot = (SlotListener) field.get(received);
		slot.onClick(null, received);
		slot.onPresentScreen(null, received);
		slot.onLeaveApplication(null, received);
		slot.onClick(null, received);
		// After destroy, direct calls into the adapter's own slot callbacks are no longer
		// forwarded, so calls still ends with the second onClick.
		banner.destroy();
		banner.onReceiveAd(null, received);
		banner.onClick(null, null);
		assertEquals(Arrays.asList("onReceivedAd", "onClick", "onPresentScreen", "onLeaveApplication", "onClick"), calls);
	}

	@Test
	public void interstitialSlotFollowsTabletAndOrientation() {
		// Each case is {qualifiers, expected slot and size}. Large and xlarge screens use the tab_
		// slots and others the phone_ slots, with l for landscape and p for portrait; for example
		// normal-land fetches pl at 480x320 with key k3.
		String[][] cases = {{"xlarge-land", "tl?ad_size=1024x768&adkey=k1"}, {"large-port", "tp?ad_size=768x1024&adkey=k2"},
				{"normal-land", "pl?ad_size=480x320&adkey=k3"}, {"normal-port", "pp?ad_size=320x480&adkey=k4"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			// The Activity is rebuilt after setQualifiers so the adapter sees the new screen.
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			requestInterstitial(PARAMETER);
			assertEquals(c[0], "fetchAd " + URL + c[1], lastLog("InterstitialSlot"));
		}
	}

	@Test
	public void interstitialIsShownOnlyOnceReady() {
		CustomEventInterstitial interstitial = requestInterstitial(PARAMETER);
		// Showing before the answer does nothing: the last InterstitialSlot line is still the
		// fetch.
		interstitial.showInterstitial();
		assertTrue(lastLog("InterstitialSlot").startsWith("fetchAd"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onReceivedAd"), calls);
		interstitial.showInterstitial();
		assertEquals("showAd: shown", lastLog("InterstitialSlot"));
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen"), calls);
	}

	@Test
	public void interstitialWithoutItsSlotFails() {
		// On the default phone-sized screen the adapter looks up a phone_ slot, which this
		// parameter lacks.
		requestInterstitial("{\"tab_l\":{\"tag\":\"tl\",\"key\":\"k1\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onFailedToReceiveAd"), calls);
	}

	@Test
	public void dismissIsReportedThenTheAdapterIsDestroyed() {
		TalravikInterstitialAdapter interstitial = (TalravikInterstitialAdapter) requestInterstitial(PARAMETER);
		shadowOf(Looper.getMainLooper()).idle();
		interstitial.showInterstitial();
		// The dismiss callback is called directly, and onDismissScreen must follow
		// onPresentScreen.
		interstitial.onDismissInterstitialScreen(null, null);
		assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onDismissScreen"), calls);
	}
}
