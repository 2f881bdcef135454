/*
 * Checks MAdServe against the AdServe SDK classes it drives, reading results from three places:
 * the views under the game's content FrameLayout, log lines (MAdServe's own, AdView's request and
 * answer lines, UnityPlayer's messages), and started Activities. Before each test, setUp clears
 * the static _instance and builds a fresh game Activity, so instance() creates a new bridge bound
 * to it. Ad answers are posted to the main looper, so assertions on Unity messages or report ids
 * come only after idle(). Assertions made before idle() see the state exactly as the synchronous
 * call left it.
 */
package com.ixvidor.madserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsdk.sdk.BannerAd;
import com.adsdk.sdk.banner.AdView;
import com.adsdk.sdk.banner.BannerAdView;
import com.adsdk.sdk.banner.MediumAdActivity;
import com.adsdk.sdk.video.WebFrame;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MAdServe as Unity's scripts call it, with a plain Activity as the game's and Unity's side read
 * from what reaches UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class MAdServeTest {
	private static final String URL = "http://localhost/request";
	private Activity game;
	private MAdServe ad;

	@Before
	public void setUp() throws Exception {
		// Cleared by reflection because instance() would otherwise return the bridge a previous
		// test configured, along with its publisher id and report ids.
		Field instance = MAdServe.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		startGame();
		ad = MAdServe.instance();
	}

	private void startGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	private static String last(List<String> list) {
		return list.isEmpty() ? "" : list.get(list.size() - 1);
	}

	private RelativeLayout layout() {
		FrameLayout content = game.findViewById(android.R.id.content);
		// The bridge's layout is taken to be the first child of the content view; null means
		// createBanner never added one.
		return content.getChildCount() == 0 ? null : (RelativeLayout) content.getChildAt(0);
	}

	/** The ids that the last banner request carried, as its log line gives them. */
	private static String lastBannerIds() {
		// The ids sit between successId= and size= in the request line, for example successId=s1
		// failedId=f1 providerId= for a request made after setReportId("s1", "f1").
		String request = last(logs("AdView"));
		return request.substring(request.indexOf("successId="), request.indexOf(" size="));
	}

	private static String lastReportId() {
		// An answer line built like AdManager.answer's ends in the report id, such as pub#3 for a
		// served ad or #4 for noAdFound with an empty unit id, so everything after the last space
		// is taken.
		String answer = last(logs("AdView"));
		return answer.substring(answer.lastIndexOf(' ') + 1);
	}

	@Test
	public void createBannerBeforeSetPublisherIdIsRefused() {
		ad.createBanner("pub", 0, 0);
		idle();
		assertEquals(null, layout());
		assertTrue(logs("MAdServe").contains("You cannot request a banner without first calling init!"));
	}

	@Test
	public void bannerOfTheTypesSizeAtTheAlignmentsGravityLoads() {
		ad.setPublisherId("pub", URL);
		// Each case is {banner type, alignment, width dp, height dp, gravity}; for example type 2
		// at alignment 3 must measure 728 by 90 dp and sit centred.
		int[][] cases = {{0, 0, 320, 50, Gravity.TOP | Gravity.LEFT}, {2, 3, 728, 90, Gravity.CENTER}, {3, 6, 468, 60, Gravity.BOTTOM | Gravity.RIGHT}};
		float density = game.getResources().getDisplayMetrics().density;
		for (int[] c : cases) {
			ad.createBanner("pub", c[0], c[1]);
			assertEquals(1, layout().getChildCount());
			AdView view = (AdView) layout().getChildAt(0);
			// Measuring with unspecified specs makes the view report its own size, which must
			// equal the dp size times the density, truncated to int.
			view.measure(0, 0);
			assertEquals((int) (c[2] * density), view.getMeasuredWidth());
			assertEquals((int) (c[3] * density), view.getMeasuredHeight());
			assertEquals(c[4], layout().getGravity());
			// Idling after each banner lets its answer arrive; three adLoadSucceeded messages are
			// expected at the end.
			idle();
		}
		assertEquals(Arrays.asList("AdServeAndroidManager.adLoadSucceeded()", "AdServeAndroidManager.adLoadSucceeded()",
				"AdServeAndroidManager.adLoadSucceeded()"), logs("UnityPlayer"));
	}

	@Test
	public void emptyPublisherIdFindsNoAd() {
		// With an empty unit id there is nothing to serve, so the only message Unity gets is
		// noAdFound.
		ad.setPublisherId("", URL);
		ad.createBanner("", 0, 0);
		idle();
		assertEquals(Arrays.asList("AdServeAndroidManager.noAdFound()"), logs("UnityPlayer"));
	}

	@Test
	public void reportIdsAreHandedOnByTheirRules() {
		// Traces the id rules in turn. A success is passed on as successId alone. A failure is
		// passed on as failedId with providerId AdServe. setReportId overrides both, and an
		// interstitial request clears them. Report ids carry a running count continued from
		// earlier requests, so each one is read back from the log rather than written out.
		ad.setPublisherId("pub", URL);
		ad.createBanner("pub", 0, 0);
		idle();
		assertEquals("successId= failedId= providerId=", lastBannerIds());
		String successId = lastReportId();
		ad.createBanner("pub", 0, 0);
		idle();
		assertEquals("successId=" + successId + " failedId= providerId=", lastBannerIds());

		ad.createBanner("", 0, 0);
		idle();
		String failedId = lastReportId();
		ad.createBanner("pub", 0, 0);
		idle();
		assertEquals("successId= failedId=" + failedId + " providerId=AdServe", lastBannerIds());

		ad.setReportId("s1", "f1");
		ad.createBanner("pub", 0, 0);
		idle();
		assertEquals("successId=s1 failedId=f1 providerId=", lastBannerIds());

		ad.requestInterstital("int", URL);
		idle();
		ad.createBanner("pub", 0, 0);
		idle();
		assertEquals("successId= failedId= providerId=", lastBannerIds());
	}

	@Test
	public void destroyBannerEmptiesTheLayoutAndDropsTheInterstitial() throws Exception {
		ad.setPublisherId("pub", URL);
		ad.createBanner("pub", 0, 0);
		ad.requestInterstital("int", URL);
		idle();
		assertTrue(ad.interstitialIsLoaded());
		// From the game's thread, the display is queued behind the teardown.
		Thread gameThread = new Thread(() -> { ad.destroyBanner(); ad.displayInterstital(); });
		gameThread.start();
		gameThread.join();
		idle();
		// The layout stays in the content view but is emptied and set GONE, and the loaded
		// interstitial is dropped, so no adShown follows.
		assertEquals(0, layout().getChildCount());
		assertEquals(View.GONE, layout().getVisibility());
		assertFalse(ad.interstitialIsLoaded());
		assertFalse(logs("UnityPlayer").contains("AdServeAndroidManager.adShown()"));
	}

	@Test
	public void mediumBannerOpensItsScreenAndEachWayOutClosesIt() {
		ad.setPublisherId("pub", URL);
		// Type 1 at alignment 3 is the medium banner; it opens MediumAdActivity, with the BannerAd
		// as RICH_AD_DATA.
		ad.createBanner("pub", 1, 3);
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MediumAdActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getSerializableExtra("RICH_AD_DATA") instanceof BannerAd);

		ActivityController<MediumAdActivity> screen = Robolectric.buildActivity(MediumAdActivity.class, intent).setup();
		// The screen's root FrameLayout holds the web frame, a RelativeLayout with the banner
		// view, and the close image, in that order.
		FrameLayout background = (FrameLayout) ((FrameLayout) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(background.getChildAt(0) instanceof WebFrame);
		assertTrue(((RelativeLayout) background.getChildAt(1)).getChildAt(0) instanceof BannerAdView);
		ImageView close = (ImageView) background.getChildAt(2);
		assertTrue(close.getDrawable() instanceof BitmapDrawable);
		close.performClick();
		assertTrue(screen.get().isFinishing());
		// The screen is taken through destroy before idling; afterwards the banner layout is empty
		// and Unity's last message is adClosed.
		screen.pause().stop().destroy();
		idle();
		assertEquals(0, layout().getChildCount());
		assertEquals("AdServeAndroidManager.adClosed()", last(logs("UnityPlayer")));

		screen = Robolectric.buildActivity(MediumAdActivity.class, intent).setup();
		assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();

		screen = Robolectric.buildActivity(MediumAdActivity.class, intent).setup();
		// Stopping and restarting, as when the user leaves and comes back, also finishes the
		// screen.
		screen.pause().stop().restart();
		assertTrue(screen.get().isFinishing());
		screen.stop().destroy();
		idle();
		// One adClosed for each way out: the close button, the back key and the restart.
		assertEquals(3, logs("UnityPlayer").stream().filter(m -> m.endsWith("adClosed()")).count());
	}

	@Test
	public void interstitialIsShownOnlyOnceLoaded() {
		ad.requestInterstital("int", URL);
		// Displaying before the answer arrives does nothing; only the display after idle() reaches
		// Unity, as adShown.
		ad.displayInterstital();
		assertFalse(ad.interstitialIsLoaded());
		idle();
		assertTrue(ad.interstitialIsLoaded());
		ad.displayInterstital();
		idle();
		assertEquals(Arrays.asList("AdServeAndroidManager.adLoadSucceeded()", "AdServeAndroidManager.adShown()"), logs("UnityPlayer"));
	}

	@Test
	public void refreshRebuildsTheSameBanner() {
		ad.setPublisherId("pub", URL);
		ad.createBanner("pub", 2, 5);
		idle();
		View first = layout().getChildAt(0);
		// Called directly, as the SDK would call it. It must put a new AdView in place of the old
		// one at the same gravity, and the new request still carries 728x90 for type 2.
		ad.adRefereshed();
		assertEquals(1, layout().getChildCount());
		assertNotSame(first, layout().getChildAt(0));
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout().getGravity());
		idle();
		assertTrue(last(logs("AdView")).contains(" size=728x90 "));
	}

	@Test
	public void handlersReachUnityAndAnotherNetworkRemovesTheBanner() {
		ad.setPublisherId("pub", URL);
		ad.createBanner("pub", 0, 0);
		idle();
		ad.adClicked();
		ad.adShown(null, true);
		// Another network taking over removes the banner at once, with no idle, and all seven
		// arguments reach Unity comma-joined in order.
		ad.adOtherAdNetwork("provider", "publisher", "network", "report", "click", "unit", "1.5");
		assertEquals(0, layout().getChildCount());
		assertEquals(Arrays.asList("AdServeAndroidManager.adLoadSucceeded()", "AdServeAndroidManager.adClicked()", "AdServeAndroidManager.adShown()",
				"AdServeAndroidManager.adOtherAdNetwork(provider,publisher,network,report,click,unit,1.5)"), logs("UnityPlayer"));
	}

	@Test
	public void tabletsAreLargeOrXLargeScreensAndDensityConversionsTruncate() {
		// Each case is {qualifiers, isTabletDevice}; startGame rebuilds the Activity so that it
		// picks up the new qualifiers.
		String[][] cases = {{"large-mdpi", "true"}, {"xlarge-xhdpi", "true"}, {"normal-mdpi", "false"}, {"normal-xxhdpi", "false"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			startGame();
			assertEquals(c[0], Boolean.parseBoolean(c[1]), ad.isTabletDevice());
		}
		// Both conversions run after the loop, under its last qualifiers, normal-xxhdpi at density
		// 3: 50 dp gives 150 px, and 100 px gives 33.3 dp, truncated to 33. Reordering the cases
		// would change these results.
		assertEquals(150, MAdServe.dpToPx(50));
		assertEquals(33, MAdServe.pxToDp(100));
	}
}
