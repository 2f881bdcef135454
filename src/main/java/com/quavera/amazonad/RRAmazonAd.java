/*
 * Connects the Amazon mobile ads SDK to a Unity game through a singleton from instance(), which
 * finds Unity's UnityPlayer class by reflection to get the current activity and to forward ad
 * events as UnitySendMessage calls to the "RRAmazonAdManager" object. createBanner does nothing
 * until setKey has stored a key. After that it builds an AdLayout on the UI thread, lays it over
 * the activity content at a gravity picked by an alignment index, and either loads it once or
 * reloads it every 30 s from a Timer. A 300x250 banner stays invisible until it loads, then moves
 * into RRAmazonBackgroundActivity through a static field. Interstitials are requested, shown and
 * dropped with a separate listener. Runnables posted to the UI thread read fields (adView,
 * adTimer, interstitialAd, eCPM) that the calling thread writes.
 */
package com.quavera.amazonad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.quavera.adnetworkmediation.MediumBannerInterface;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the AdListener for every banner it creates. Its MediumBannerInterface method has no
 * body.
 */
public class RRAmazonAd implements AdListener, MediumBannerInterface
{
	/**
	 * Null until setKey runs; createBanner returns early while it is null.
	 */
	private String APP_KEY;
	private final static String LOG_TAG = "RRAmazonAd";
	private final static String UNITY_MANAGER = "RRAmazonAdManager";
	/**
	 * Period of the banner refresh timer in milliseconds: 30 * 1000 = 30000.
	 */
	private final static long AD_DELAY = 30 * 1000;   // 30 s
	private boolean isInterstitialLoaded;
	
	private AdLayout adView;
    /**
     * Size picked by the latest createBanner; onAdLoaded checks it to decide whether the banner
     * moves to the background activity.
     */
    private AdSize adSize;
    /**
     * Non-null only while a banner runs in refresh mode; destroyAd cancels it and sets it back to
     * null.
     */
    private Timer adTimer;
    private InterstitialAd interstitialAd;
    /**
     * Empty means no "ec" targeting option is sent. It must not be null, because refreshAd and
     * requestInterstital call equals on it.
     */
    private String eCPM = "";

    /**
     * These three statics are filled once by instance(). Each stays null when its lookup fails;
     * then getActivity falls back to _activity and UnitySendMessage only logs.
     */
    private static Field _unityPlayerActivityField;
    private static Method _unitySendMessageMethod;
    private static Class<?> _unityPlayerClass;

    /**
     * Ordinals 0 to 5 list the same sizes, in the same order, as createBanner's type cases; qty
     * has ordinal 6, the number of sizes.
     */
    public enum eAdSize
    {
		SIZE_300x50,
    	SIZE_320x50,
    	SIZE_300x250,
    	SIZE_600x90,
        SIZE_728x90,
        SIZE_1024x50,
        qty    	
    }
    
    /**
     * Sets the key globally in AdRegistration. isTesting turns SDK logging and test ads on or off
     * together.
     */
    public void setKey(String key_, boolean isTesting)
    {
    	APP_KEY = key_;
    	AdRegistration.setAppKey(APP_KEY);
        AdRegistration.enableLogging(isTesting);
        AdRegistration.enableTesting(isTesting);
        Log.i(LOG_TAG, "APP KEY: " + APP_KEY);
    }
    
    /**
     * Called from the Timer's thread, so the load is posted to the UI thread. A banner that is
     * still loading is left alone, so a slow request is not restarted by the next tick.
     */
    private void refreshAd()
    {
    	getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (adView != null && !adView.isLoading()) 
                {
                	// Refresh the ads by starting the Ad Request
                	AdTargetingOptions adOptions = new AdTargetingOptions();
                    adOptions.enableGeoLocation(true);
                    
                    // The same targeting as the first load in createBanner, with the eCPM stored
                    // at creation.
                    if (!eCPM.equals("")) adOptions.setAdvancedOption("ec", eCPM);
                    adView.loadAd(adOptions);
                }
            }
        });
    }
    
    // ------------------------------------------------------------------------
    // maps an alignment index to a gravity
    // ------------------------------------------------------------------------
    private int prepLayout(int alignment)
    {
    	// An index outside 0..6 leaves align at 0 (no gravity bits). For example, 5 gives
    	// CENTER_HORIZONTAL | BOTTOM.
    	int align = 0;
        switch (alignment)
        {
        	case 0:
        		// top left
        		align = Gravity.LEFT | Gravity.TOP;
        		break;
        	case 1:
        		// Top Center
        		align = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        		break;
        	case 2:
        		// Top Right
        		align = Gravity.RIGHT | Gravity.TOP;
        		break;
        	case 3:
        		// Center
                align = Gravity.CENTER;
                break;
        	case 4:
                // Bottom left
                align = Gravity.LEFT | Gravity.BOTTOM;
                break;
        	case 5:
        		// Bottom Center
        		align = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        		break;
        	case 6:
                // Bottom right
                align = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }

        Log.i(LOG_TAG, "alignement set to: " + alignment);
        return align;
    }
    
	/**
	 * type picks the size (0..5), alignment goes to prepLayout, ad_refresh chooses one load or a
	 * 30 s timer, and cp is the eCPM value. cp must not be null, since it is passed to equals.
	 */
	public void createBanner(final int type, final int alignment,
							 final boolean ad_refresh,
							 final String cp)
	{  
		// Stored before the guard, so later refreshes and interstitials use this eCPM even when
		// this call returns early.
		eCPM = cp;
        if (APP_KEY == null || (adView != null && adView.isLoading()))
        {
            Log.i(LOG_TAG, "APP_KEY null or another ad is loading!");
            return;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                DisplayMetrics metrics = new DisplayMetrics();

                Activity activity = RRAmazonAd.getActivity();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // density stays 1, so the dp sizes below are scaled only by applyDimension. Only
                // the large-device 600/728 cases replace it, with xdpi / 160.
                float density = 1;
                int bannerWidth = 320;

                boolean largeBanner = isLargeDevice();

                // Already on the UI thread, so runOnUiThread inside destroyAd runs at once. The
                // old view is removed and its timer cancelled before the new ones are assigned.
                if (adView != null) destroyAd();

                switch (type)
                {
                    case 0:
                        bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300 * density, getActivity().getResources().getDisplayMetrics());
                        adSize = AdSize.SIZE_300x50;
                        break;
                    case 1:
                        bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320 * density, getActivity().getResources().getDisplayMetrics());
                        adSize = AdSize.SIZE_320x50;
                        break;
                    case 2:
                        bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300 * density, getActivity().getResources().getDisplayMetrics());
                        adSize = AdSize.SIZE_300x250;
                        break;
                    case 3:
                        if(largeBanner)
                        {
                            // For example, xdpi 320 gives density 2 and a width of 575 * 2 = 1150
                            // px. On a device that is not large at density 2.0, applyDimension
                            // gives 728 dp = 1456 px.
                            density = metrics.xdpi / 160;
                            bannerWidth = (int)(575 * density);
                        }
                        else bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728 * density, getActivity().getResources().getDisplayMetrics());
                        adSize = AdSize.SIZE_600x90;
                        break;
                    case 4:
                        if(largeBanner)
                        {
                            density = metrics.xdpi / 160;
                            bannerWidth = (int)(575 * density);
                        }
                        else bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728 * density, getActivity().getResources().getDisplayMetrics());
                        adSize = AdSize.SIZE_728x90;
                        break;
                    case 5:
                        bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1024 * density, getActivity().getResources().getDisplayMetrics());
                        adSize = AdSize.SIZE_1024x50;
                        break;
                }

                // A type outside 0..5 falls through the switch, so the width stays 320 raw pixels
                // and adSize keeps its value from the previous call.
                Log.d(LOG_TAG, " density: " + Resources.getSystem().getDisplayMetrics().density
                        + " xdpi: " + metrics.xdpi
                        + " ydpi: " + metrics.ydpi
                        + " wdith: " + bannerWidth);

                // prepare layout
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(bannerWidth, FrameLayout.LayoutParams.WRAP_CONTENT, prepLayout(alignment));
                adView = new AdLayout(getActivity(), adSize);
                // Banner load, failure, expand and collapse events arrive in this class's
                // AdListener methods.
                adView.setListener(RRAmazonAd.this);
                adView.setTimeout(2000);
                // A medium banner is not shown in place; onAdLoaded makes it visible and moves it
                // into RRAmazonBackgroundActivity.
                if (adSize == AdSize.SIZE_300x250) adView.setVisibility(View.INVISIBLE);

                getActivity().addContentView(adView, adParams);

                // Start the Ad Request!
                if(!ad_refresh)
                {
                    AdTargetingOptions adOptions = new AdTargetingOptions();
                    adOptions.enableGeoLocation(true);
                    if (!cp.equals("")) adOptions.setAdvancedOption("ec", cp);
                    adView.loadAd(adOptions);
                }
                else
                {
                    // A first delay of 0 makes the first refreshAd run right away, then every
                    // AD_DELAY ms.
                    adTimer = new Timer();
                    adTimer.scheduleAtFixedRate(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            refreshAd();
                            Log.d(LOG_TAG, "Refreshing Ad!");
                        }
                    }, 0, AD_DELAY);
                }
            }
        });
	}

	/**
	 * adView is checked on the calling thread and again on the UI thread, since another queued
	 * call may have cleared it in between.
	 */
	public void destroyAd()
    {
		if(adView!=null) getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{                
				if (adTimer != null)
                {
                    // The timer is cancelled first so that no later tick calls refreshAd for a
                    // view that is being destroyed.
                    adTimer.cancel();
                    adTimer.purge();
                    adTimer = null;
                }

                if (adView != null)
                {
                    FrameLayout parentView = (FrameLayout)adView.getParent();
                    // A null parent means the view is no longer attached, so only destroy and the
                    // reset run.
                    if (parentView != null)
                    {
                    	Log.d(LOG_TAG, "Removing from parent!.");
                        parentView.removeView(adView);
                    }
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // GameThread:: interstitial Controller
    // ------------------------------------------------------------------------
	public void requestInterstital()
    {
        // create the interstitial and set the adListener to this activity
        interstitialAd = null;
        
        // Each call builds a new InterstitialAd on the UI thread and replaces the old one. The
        // field is nulled on the caller's thread first, so displayInterstitial does nothing until
        // the new object exists.
        getActivity().runOnUiThread(new Runnable()
    	{
			public void run()
			{
				interstitialAd = new InterstitialAd(getActivity());
				// This listener sends interstitial-specific message names to Unity, apart from the
				// banner AdListener methods of this class.
				interstitialAd.setListener(new DefaultAdListener()
				{
					@Override
					public void onAdLoaded(Ad ad_, AdProperties adProperties)
					{
						Log.i(LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
						UnitySendMessage(UNITY_MANAGER, "onInterstitialLoaded", "");
					}
					
					@Override
					public void onAdFailedToLoad(Ad ad, AdError error)
					{
						Log.w(LOG_TAG, "Amazon Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
						UnitySendMessage(UNITY_MANAGER, "onInterstitialFailed", "");
					}
			
					/**
					 * This event is called once an ad leaves the screen.
					 * 
					 * @param ad
					 *            the ad that has been dismissed.
					 */
					@Override
					public void onAdDismissed(Ad ad)
					{
						Log.i(LOG_TAG, "Amazon Ad has been dismissed by the user.");
						UnitySendMessage(UNITY_MANAGER, "onInterstitialClosed", "");
					}
					/**
					 * This event is called once an ad expands and overlaps your
					 * application.
					 * 
					 * @param view
					 *            the ad that has expanded.
					 */
					@Override
					public void onAdExpanded(Ad view)
					{
						Log.d(LOG_TAG, "Default Amazon ad listener called - Ad Will Expand.");
						// An expanding interstitial is reported to Unity as "onInterstitialOpen".
						UnitySendMessage(UNITY_MANAGER, "onInterstitialOpen", "");
					}
					
					/**
					 * This event is called once the ad was collapsed and the
					 * user is returned to your application.
					 * 
					 * @param view
					 *            the ad view that has been collapsed.
					 */
					@Override
					public void onAdCollapsed(Ad view)
					{
						Log.d(LOG_TAG, "Default Amazon ad listener called - Ad Collapsed.");
						UnitySendMessage(UNITY_MANAGER, "onInterstitialCollapsed", "");
					}
				});
		
				// Load an interstitial ad
				AdTargetingOptions adOptions = new AdTargetingOptions();
				adOptions.enableGeoLocation(true);
				
				// Uses the eCPM stored by the last createBanner; empty means no "ec" option.
				if (!eCPM.equals("")) adOptions.setAdvancedOption("ec", eCPM);
				
				interstitialAd.setTimeout(2000);
				
				interstitialAd.loadAd(adOptions);
			}
        });
    }

    /**
     * Does nothing if no interstitial was requested or it was destroyed, also when that happens
     * after this call and before the UI thread runs it.
     */
    public void displayInterstitial()
    {
        if (interstitialAd != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    if (interstitialAd != null) interstitialAd.showAd();
                }
            });
        }
    }
    
    // ------------------------------------------------------------------------
    // destroyInterstitial
    // ------------------------------------------------------------------------
	public void destroyInterstitial()
	{
        // Only drops the reference; no SDK method is called on the interstitial.
        interstitialAd = null;
    }
	
	// ------------------------------------------------
	// Ad Delegates
	// ------------------------------------------------
	public void onAdCollapsed(Ad view)
	{
		// Banner events are sent to the same Unity object as interstitial events, under names
		// without the "Interstitial" part.
		Log.d(LOG_TAG, "Ad collapsed.");
		UnitySendMessage(UNITY_MANAGER, "onAdCollapsed", "");
    }
	
	/**
	 * A dismissed banner sends nothing to Unity.
	 */
	public void onAdDismissed(Ad view) {}
	
	public void onAdFailedToLoad(Ad view, AdError error)
	{
		Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
		// The failure details go to Unity as one string in the form "Code: <code>, Message:
		// <message>".
		UnitySendMessage(UNITY_MANAGER, "onAdFailedToLoad", "Code: " + error.getCode() + ", Message: " + error.getMessage());
	}
	
	public void onAdLoaded(Ad view, AdProperties adProperties)
	{
		Log.d(LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully." );
		// The value has the form "<adType> canExpand:<true|false>".
		UnitySendMessage(UNITY_MANAGER, "onAdLoaded", adProperties.getAdType().toString() + " canExpand:" + adProperties.canExpand());
		
		// medium banners are shown in their own background activity
		if (adSize == AdSize.SIZE_300x250)
		{
			adView.setVisibility(View.VISIBLE);
			
			FrameLayout parentView = (FrameLayout)adView.getParent();
            if (parentView != null) 
            {
            	Log.d(LOG_TAG, "Removing from parent!.");
                parentView.removeView(adView);
            }
        
            Intent intent = new Intent(RRAmazonAd.getActivity(), RRAmazonBackgroundActivity.class);
            // Set before startActivity because the new activity's onCreate reads this static to
            // add the view.
            RRAmazonBackgroundActivity._adView = adView;
            RRAmazonAd.getActivity().startActivity(intent);
		}
	}
	
	public void onAdExpanded(Ad view)
	{
		Log.d(LOG_TAG, "Ad expanded.");
		UnitySendMessage(UNITY_MANAGER, "onAdExpanded", "");
    }
	
	// ------------------------------------------------
	// Instance Access
	// ------------------------------------------------
	public static RRAmazonAd instance()
	{
		// The lookups run only on the first call. The try stops at the first failure, so a missing
		// currentActivity field also leaves the send method null. The instance is created whether
		// or not the lookups succeeded.
		if(_instance == null)
		{
			try
			{
				// try to grab the unity player class
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			
				// try and grab the currentActivity field
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");

				// try and locate UnitySendMessage method;
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class,String.class,String.class);
			}
	    	catch (ClassNotFoundException e)
	    	{
	    		Log.i("ExampleDev", "could not find UnityPlayer class: " + e.getMessage());
	    	}
	    	catch (NoSuchFieldException e)
	    	{
	    		Log.i("ExampleDev", "could not find currentActivity field: " + e.getMessage());
	    	}
	    	catch (Exception e)
	    	{
	    		Log.i("ExampleDev", "unkown exception occurred locating getActivity(): " + e.getMessage());
	    	}
			_instance = new RRAmazonAd();
		}
		return _instance;
	}
	
	private static RRAmazonAd _instance;
	/**
	 * Fallback returned by getActivity when the Unity field is missing or cannot be read. If it is
	 * also null, every runOnUiThread call in this class throws NullPointerException.
	 */
	public static Activity _activity;
	
	private static Activity getActivity()
	{
        if(_unityPlayerActivityField != null)
        {
	    	try {
				// currentActivity is read as a static field, so Field.get ignores the object
				// passed in.
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i("ExampleDev", "error getting currentActivity: " + e.getMessage());
			}
        }
        
        return _activity;
	}
	
	/**
	 * Invoked statically with a null receiver. Reflection errors are logged and not rethrown;
	 * without Unity the message is only logged.
	 */
	private void UnitySendMessage(String module, String function, String value)
	{
		// send hooks to unity
    	if(_unitySendMessageMethod != null)
    	{
    		try
    		{
    			_unitySendMessageMethod.invoke(null, module, function, value);
			}
    		catch (IllegalArgumentException e)
    		{
    			Log.i("ExampleDev", "could not find UnitySendMessage method: " + e.getMessage());
			}
    		catch (IllegalAccessException e)
    		{
    			Log.i("ExampleDev", "could not find UnitySendMessage method: " + e.getMessage());
			}
    		catch (InvocationTargetException e)
    		{
    			Log.i("ExampleDev", "could not find UnitySendMessage method: " + e.getMessage());
			}
    	}
    	else
    	{
    		Log.i("ExampleDev", "UnitySendMessage: " + module + ", " + function + ", " + value);
    	}
    }

	// ------------------------------------------------------------------------
    // GetSizes
    // ------------------------------------------------------------------------
    public boolean isLargeDevice()
    {
        Activity activity = getActivity();

        // True only for the LARGE size class (not XLARGE) with densityDpi 160 (medium), 240 (high)
        // or 320 (xhigh). Other densities return false, and createBanner then uses the dp widths.
        boolean isLarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (isLarge)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int densityDpi = metrics.densityDpi;

            Log.d(LOG_TAG, "large DPI: " + densityDpi);

            if (densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) return true;
        }
        return false;
    }

    /**
     * Same test as isLargeDevice, but for the XLARGE size class.
     */
    public boolean isXLargeDevice()
    {
        Activity activity = getActivity();

        boolean isXLarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        if (isXLarge)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int densityDpi = metrics.densityDpi;
            Log.d(LOG_TAG, "xlarge DPI: " + densityDpi);

            if (densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) return true;
        }
        return false;
    }

    public static int dpToPx(int dp)
    {
        // Uses the system display density, not the activity's, and truncates: 50 dp at density 1.5
        // gives 75 px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px)
    {
        // Truncates toward zero: 100 px at density 1.5 gives 66, not 67.
        return (int)(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Has no body, so a medium-banner close that reaches this method has no effect and sends
     * nothing to Unity.
     */
    public void onMediumBannerClosed()
	{
        // Required Stub
    }
}
