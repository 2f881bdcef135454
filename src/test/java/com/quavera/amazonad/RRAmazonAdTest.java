/*
 * Checks RRAmazonAd through what it leaves behind: views under the game's content FrameLayout, log
 * lines from the Amazon ad classes (AdRegistration, AdLayout, InterstitialAd), UnityPlayer
 * messages and started Activities. Before each test, setUp clears the static _instance and builds
 * a new game Activity before instance() is called, so every test starts from an unkeyed bridge.
 * Loads answer on the main looper, so Unity messages are checked after idle(), while AdLayout
 * request lines are already logged when createBanner returns. field() reads private state where a
 * test must reach the refresh timer, the interstitial or its listener.
 */
package com.quavera.amazonad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.InterstitialAd;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * RRAmazonAd as Unity's scripts call it, with a plain Activity as the game's and Unity's side read
 * from what reaches UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class RRAmazonAdTest
{
	private Activity game;
	private RRAmazonAd ad;

	@Before
	public void setUp() throws Exception
	{
		// Cleared by reflection because instance() would otherwise return the bridge a previous
		// test keyed and loaded.
		Field instance = RRAmazonAd.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		startGame();
		ad = RRAmazonAd.instance();
	}

	private void startGame()
	{
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What was logged under the tag, in the lines that start with one of the prefixes.
	 */
	private static List<String> logs(String tag, String... prefixes)
	{
		// A line that matches two prefixes is added twice. The empty prefix matches every line,
		// which is how unity() gets them all.
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			for (String prefix : prefixes)
				if (item.msg.startsWith(prefix)) messages.add(item.msg);
		return messages;
	}

	private static List<String> unity()
	{
		return logs("UnityPlayer", "");
	}

	private FrameLayout content()
	{
		return game.findViewById(android.R.id.content);
	}

	private AdLayout banner()
	{
		// Asserting a single child also checks that a new banner replaced the old one rather than
		// joining it.
		assertEquals(1, content().getChildCount());
		return (AdLayout) content().getChildAt(0);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void bannerOfTheTypesWidthAtTheAlignmentsGravityLoads()
	{
		ad.setKey("app-key", true);
		// Passing true to setKey turns on both testing and logging in AdRegistration.
		assertTrue(logs("AdRegistration", "").containsAll(Arrays.asList("setAppKey: app-key", "enableTesting: true", "enableLogging: true")));
		// Type 1 at alignment 5 must give a banner 320 dp wide at the bottom centre, requested
		// with geo-location on and no advanced options.
		ad.createBanner(1, 5, false, "");

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
		assertEquals((int) (320 * game.getResources().getDisplayMetrics().density), params.width);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
		// The request is logged synchronously, before idle(); only the onAdLoaded message needs
		// the looper.
		assertEquals(Arrays.asList("loadAd SIZE_320x50 geoLocation=true advanced={}"), logs("AdLayout", "loadAd", "destroy"));
		idle();
		assertEquals(Arrays.asList("RRAmazonAdManager.onAdLoaded(IMAGE_BANNER canExpand:false)"), unity());
	}

	@Test
	public void loadsWithAnEmptyKeyFail()
	{
		// With an empty key both requests fail: the banner with the no-app-key request error, the
		// interstitial with onInterstitialFailed.
		ad.setKey("", false);
		ad.createBanner(0, 0, false, "");
		ad.requestInterstital();
		idle();
		assertEquals(Arrays.asList("RRAmazonAdManager.onAdFailedToLoad(Code: REQUEST_ERROR, Message: No app key is registered)",
				"RRAmazonAdManager.onInterstitialFailed()"), unity());
	}

	@Test
	public void createBannerBeforeSetKeyAddsNothing()
	{
		// Without setKey the banner is neither added to the content view nor requested.
		ad.createBanner(1, 0, false, "");
		idle();
		assertEquals(0, content().getChildCount());
		assertTrue(logs("AdLayout", "loadAd", "destroy").isEmpty());
	}

	@Test
	public void secondBannerReplacesTheFirstAndCarriesTheEcpm()
	{
		ad.setKey("app-key", false);
		ad.createBanner(0, 0, false, "");
		idle();
		AdLayout first = banner();
		// A non-empty eCPM is sent as advanced option ec, and the first banner is destroyed before
		// the second one loads.
		ad.createBanner(4, 6, false, "2.5");

		assertNotSame(first, banner());
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
		assertEquals(Arrays.asList("loadAd SIZE_300x50 geoLocation=true advanced={}", "destroy SIZE_300x50",
				"loadAd SIZE_728x90 geoLocation=true advanced={ec=2.5}"), logs("AdLayout", "loadAd", "destroy"));
	}

	@Test
	public void refreshingBannerReloadsEvery30SecondsUntilDestroyed() throws Exception
	{
		ad.setKey("app-key", false);
		// With refresh on, the test waits in real time, idling between 50 ms sleeps, for a second
		// loadAd. It accepts that load between 29 and 40 seconds. Each load sends one Unity
		// message, hence the count of two.
		ad.createBanner(1, 0, true, "");
		long start = System.currentTimeMillis();
		while (logs("AdLayout", "loadAd").size() < 2 && System.currentTimeMillis() - start < 40000)
		{
			idle();
			Thread.sleep(50);
		}
		long period = System.currentTimeMillis() - start;
		assertTrue("second load after " + period + " ms", period >= 29000 && period < 40000);
		assertEquals(2, unity().size());

		// The timer is captured before destroyAd. java.util.Timer throws IllegalStateException
		// when a cancelled timer is given a task, so that throw proves destroyAd cancelled it.
		Timer timer = (Timer) field(ad, RRAmazonAd.class, "adTimer");
		ad.destroyAd();
		assertEquals(0, content().getChildCount());
		try
		{
			timer.schedule(new TimerTask() { public void run() {} }, 0);
			fail("the refresh timer still runs");
		}
		catch (IllegalStateException expected) {}
	}

	@Test
	public void mediumBannerMovesIntoItsOwnScreenOnceLoaded()
	{
		ad.setKey("app-key", false);
		// Type 2 at alignment 3 is the medium banner. It waits INVISIBLE in the content view; once
		// loaded, it leaves that view, turns visible and opens RRAmazonBackgroundActivity.
		ad.createBanner(2, 3, false, "");
		AdLayout medium = banner();
		assertEquals(View.INVISIBLE, medium.getVisibility());
		idle();
		assertEquals(0, content().getChildCount());
		assertEquals(View.VISIBLE, medium.getVisibility());
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(RRAmazonBackgroundActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<RRAmazonBackgroundActivity> screen = Robolectric.buildActivity(RRAmazonBackgroundActivity.class, intent).setup();
		// The background screen shows the very RelativeLayout that holds the AdLayout, on black,
		// with a close button at index 1 aligned to the right.
		RelativeLayout layout = (RelativeLayout) medium.getParent();
		assertSame(layout, ((FrameLayout) screen.get().findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
		Button close = (Button) layout.getChildAt(1);
		assertTrue(close.getBackground() instanceof BitmapDrawable);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		close.performClick();
		assertTrue(screen.get().isFinishing());

		// Each screen is built fresh from the same intent to try the next way out: back key, then
		// stop and restart.
		screen = Robolectric.buildActivity(RRAmazonBackgroundActivity.class, intent).setup();
		assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.get().isFinishing());

		screen = Robolectric.buildActivity(RRAmazonBackgroundActivity.class, intent).setup();
		screen.stop().restart();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void interstitialLoadsShowsAndReportsItsEventsUntilDestroyed() throws Exception
	{
		ad.setKey("app-key", false);
		ad.requestInterstital();
		idle();
		// Displaying only after idle(), once the ad has loaded, yields onInterstitialOpen.
		ad.displayInterstitial();
		idle();
		InterstitialAd interstitial = (InterstitialAd) field(ad, RRAmazonAd.class, "interstitialAd");
		// The listener is taken from its private field and fired directly to raise the collapse
		// and dismiss events that reach Unity.
		AdListener listener = (AdListener) field(interstitial, InterstitialAd.class, "listener");
		listener.onAdCollapsed(interstitial);
		listener.onAdDismissed(interstitial);
		assertEquals(Arrays.asList("RRAmazonAdManager.onInterstitialLoaded()", "RRAmazonAdManager.onInterstitialOpen()",
				"RRAmazonAdManager.onInterstitialCollapsed()", "RRAmazonAdManager.onInterstitialClosed()"), unity());

		// From here on no display may reach InterstitialAd.showAd. First destroy runs before
		// display; then, from another thread, the display is queued behind destroy. Only the first
		// show is counted.
		ad.requestInterstital();
		idle();
		ad.destroyInterstitial();
		ad.displayInterstitial();
		idle();
		ad.requestInterstital();
		idle();
		// From the game's thread, the destroy comes before the queued display runs.
		Thread gameThread = new Thread(() -> { ad.displayInterstitial(); ad.destroyInterstitial(); });
		gameThread.start();
		gameThread.join();
		idle();
		assertEquals(1, logs("InterstitialAd", "showAd").size());
	}

	@Test
	public void bannerExpandAndCollapseReachUnityButDismissDoesNot()
	{
		// The banner callbacks accept a null ad; collapse reaches Unity, dismiss sends nothing.
		ad.onAdExpanded(null);
		ad.onAdCollapsed(null);
		ad.onAdDismissed(null);
		assertEquals(Arrays.asList("RRAmazonAdManager.onAdExpanded()", "RRAmazonAdManager.onAdCollapsed()"), unity());
	}

	@Test
	public void leaderboardsTakeTheLargeDeviceWidthOnLargeScreens()
	{
		// Each case is {qualifiers, banner type, px width}. On normal-xhdpi, types 3 and 4 both
		// get 728 dp times density 2, which is 1456 px; on large-xhdpi both get 1150 px.
		String[][] cases = {{"large-xhdpi", "3", "1150"}, {"large-xhdpi", "4", "1150"}, {"normal-xhdpi", "3", "1456"}, {"normal-xhdpi", "4", "1456"}};
		ad.setKey("app-key", false);
		for (String[] c : cases)
		{
			RuntimeEnvironment.setQualifiers(c[0]);
			startGame();
			ad.createBanner(Integer.parseInt(c[1]), 0, false, "");
			assertEquals(c[0] + " type " + c[1], Integer.parseInt(c[2]), banner().getLayoutParams().width);
			idle();
		}
	}

	@Test
	public void deviceClassesAndDensityConversions()
	{
		// Each case is {qualifiers, isLargeDevice, isXLargeDevice}. large-xxhdpi counts as
		// neither, so density matters alongside screen size.
		String[][] cases = {{"large-hdpi", "true", "false"}, {"xlarge-mdpi", "false", "true"}, {"large-xxhdpi", "false", "false"}, {"normal-hdpi", "false", "false"}};
		for (String[] c : cases)
		{
			RuntimeEnvironment.setQualifiers(c[0]);
			startGame();
			assertEquals(c[0], Boolean.parseBoolean(c[1]), ad.isLargeDevice());
			assertEquals(c[0], Boolean.parseBoolean(c[2]), ad.isXLargeDevice());
		}
		// Both run under the loop's last qualifiers, normal-hdpi at density 1.5: 25 dp is 37.5 px,
		// truncated to 37, and 100 px is 66.7 dp, truncated to 66.
		assertEquals(37, RRAmazonAd.dpToPx(25));
		assertEquals(66, RRAmazonAd.pxToDp(100));
	}
}
