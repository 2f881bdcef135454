/*
 * Drives each ad bridge once, the way its host would, and prints a transcript of what happens.
 * run() prints the call and executes it. It then drains the main looper so that answers posted
 * there arrive. Last, it prints only the UnityPlayer log lines added since the previous run,
 * tracked by the printed counter. Unity's side is set up by making a Robolectric Activity the
 * UnityPlayer.currentActivity before any bridge is touched, and the mediation side gets proxy
 * listeners that print each callback. SERVER_PARAMETER carries only the banner and phone slots, so
 * the interstitial part relies on Robolectric's default phone-sized screen.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvidor.madserve.MAdServe;
import com.quavera.amazonad.RRAmazonAd;
import com.talravik.ads.MediationAdapter.TalravikBannerAdapter;
import com.talravik.ads.MediationAdapter.TalravikInterstitialAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * The hosts' part, and no more. As Unity it makes a plain Activity the game's and calls what C#
 * calls on RRAmazonAd and MAdServe; as the AdMob mediation SDK it requests a banner and an
 * interstitial from the Talravik custom events. It prints each call, then each message that
 * reached Unity and each listener call. Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * JSON passed as the custom events' server parameter, one tag and key per slot name; the tab_
	 * slots a large screen would look up are absent.
	 */
	private static final String SERVER_PARAMETER = "{\"banner\":{\"tag\":\"example-banner\",\"key\":\"key1\"},"
			+ "\"phone_p\":{\"tag\":\"example-interstitial\",\"key\":\"key2\"},\"phone_l\":{\"tag\":\"example-interstitial\",\"key\":\"key2\"}}";
	/**
	 * Index of the next UnityPlayer log line to print; ShadowLog keeps every line of the test, so
	 * without this counter each run would reprint all earlier messages.
	 */
	private int printed;

	private void run(String call, Runnable host) {
		System.out.println("> " + call);
		host.run();
		// Idling the main looper runs whatever the call posted there, so listener answers and
		// Unity messages are printed under the call that caused them.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("UnityPlayer");
		for (; printed < unity.size(); printed++) System.out.println("    Unity got " + unity.get(printed).msg);
	}

	/** A mediation SDK listener that prints each call. */
	private static <T> T printing(Class<T> type) {
		// One dynamic proxy handler implements every method of the listener interface; returning
		// null suits their void methods.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			// Only the first argument's class name is printed, and a call with no arguments, such
			// as onClick, prints empty parentheses.
			String arg = args == null ? "" : args[0].getClass().getSimpleName();
			System.out.println("    " + type.getSimpleName() + "." + method.getName() + "(" + arg + ")");
			return null;
		}));
	}

	@Test
	public void playTheHosts() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Set first, as the game's activity would be before any call from C#.
		UnityPlayer.currentActivity = game;

		RRAmazonAd amazon = RRAmazonAd.instance();
		run("RRAmazonAd.setKey(\"example-app-key\", true)", () -> amazon.setKey("example-app-key", true));
		run("RRAmazonAd.createBanner(1, 5, false, \"\")", () -> amazon.createBanner(1, 5, false, ""));
		run("RRAmazonAd.requestInterstital()", amazon::requestInterstital);
		run("RRAmazonAd.displayInterstitial()", amazon::displayInterstitial);
		run("RRAmazonAd.destroyAd()", amazon::destroyAd);

		MAdServe adServe = MAdServe.instance();
		run("MAdServe.setPublisherId(\"example-publisher\", \"http://localhost/request\")",
				() -> adServe.setPublisherId("example-publisher", "http://localhost/request"));
		run("MAdServe.createBanner(\"example-publisher\", 0, 1)", () -> adServe.createBanner("example-publisher", 0, 1));
		run("MAdServe.requestInterstital(\"example-unit\", \"http://localhost/request\")",
				() -> adServe.requestInterstital("example-unit", "http://localhost/request"));
		run("MAdServe.displayInterstital()", adServe::displayInterstital);
		run("MAdServe.destroyBanner()", adServe::destroyBanner);

		CustomEventBanner banner = new TalravikBannerAdapter();
		run("TalravikBannerAdapter.requestBannerAd(AdSize.BANNER, " + SERVER_PARAMETER + ")",
				() -> banner.requestBannerAd(printing(CustomEventBannerListener.class), game, "talravik", SERVER_PARAMETER,
						AdSize.BANNER, new MediationAdRequest(), null));
		CustomEventInterstitial interstitial = new TalravikInterstitialAdapter();
		run("TalravikInterstitialAdapter.requestInterstitialAd(" + SERVER_PARAMETER + ")",
				() -> interstitial.requestInterstitialAd(printing(CustomEventInterstitialListener.class), game, "talravik",
						SERVER_PARAMETER, new MediationAdRequest(), null));
		// The outcome of showing is read from the InterstitialSlot log, whose last line says
		// whether the ad was shown, for example showAd: shown.
		run("TalravikInterstitialAdapter.showInterstitial()", interstitial::showInterstitial);
		List<ShadowLog.LogItem> slot = ShadowLog.getLogsForTag("InterstitialSlot");
		System.out.println("    InterstitialSlot " + slot.get(slot.size() - 1).msg);
	}
}
