/*
 * Bridges an ad SDK to Unity through a singleton obtained from instance(). It creates and destroys
 * a banner overlay and requests and shows interstitials, running all view work on the UI thread of
 * the activity found by getActivity. Each AdListener callback is forwarded to a Unity object
 * through UnitySendMessage, which is found by reflection. setPublisherId must come before
 * createBanner, because createBanner returns early while the request URL is null. The network,
 * success and failed report ids from the last callback are passed into the next banner or
 * interstitial request, and switching between the two kinds clears them.
 */
package com.ixvidor.madserve;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MAdServe implements AdListener
{
	private String _adUnitId;
	/**
	 * Fallback activity, used when the UnityPlayer currentActivity field could not be found or
	 * read.
	 */
	public static Activity _activity;
	private static MAdServe _instance;
	/**
	 * Resolved once in instance(); these stay null when UnityPlayer is absent, and messages are
	 * then only logged.
	 */
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;
	/**
	 * The receiver name passed as the first argument of every UnitySendMessage call.
	 */
	private static final String UNITY_MANAGER = "AdServeAndroidManager";
	private static final String LOG_TAG = "MAdServe";
	
	// Ad vars
	private RelativeLayout _layout;
	private AdView _adView;
    private AdManager _interstitial;
    private String _adRequestURL;
    /**
     * lastType and lastAlignment are remembered so adRefereshed can rebuild the same banner.
     */
    private int lastType;
    private int lastAlignment;
    private String lastAdProvider = "";
    private String lastAdNetworkId = "";
    private boolean interstitialLoaded = false;
	/**
	 * True when the last request was a banner, so the next request of the other kind knows to
	 * clear the report ids.
	 */
	private boolean isBannerType = false;
	/**
	 * True only while a 300x250 banner (type 1) is shown; adClosed then removes the banner.
	 */
	private boolean _medium = false;
	
	private String lastSuccessId = "";
	private String lastFailedId = "";

	public enum eAdNetwork
	{
		AdServe,
		AdMob,
		Amazon,
		qty
	}
	public enum eAdSize
	{
		AdServe_320x50,
		AdServe_300x250,
		AdServe_728x90,
		AdMob_320x50,
		AdMob_300x250,
		AdMob_468x60,
		AdMob_728x90,
		Amazon_300x50,
		Amazon_320x50,
		Amazon_300x250,
		Amazon_600x90,
		Amazon_728x90,
		Amazon_1024x50,
		qty
	}
	
	public void setPublisherId(String publisherId, String requestURL)
	{
		_adUnitId = publisherId;
		_adRequestURL = requestURL;
		Log.i(LOG_TAG, "setPublisherId: " + publisherId + " " + requestURL);
	}
	
	/**
	 * Seeds the report ids that the next banner or interstitial request forwards.
	 */
	public void setReportId(String successId, String failedId)
	{
		lastSuccessId = successId;
		lastFailedId = failedId;	
	}
	
	/**
	 * type 0 to 3 picks 320x50, 300x250, 728x90 or 468x60; any other value keeps the 320x50
	 * default. The publisher id is stored at once, while the view work runs later on the UI
	 * thread.
	 */
	public void createBanner(String publisherId, final int type, final int alignment)
	{
		_adUnitId = publisherId;
		
		if (_adRequestURL == null) {
			Log.i(LOG_TAG, "You cannot request a banner without first calling init!");
			return;
		}		
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Get Display Metrics
				DisplayMetrics display = new DisplayMetrics(); 
				Activity currentActivity = getActivity(); 
				currentActivity.getWindowManager().getDefaultDisplay().getMetrics(display);
				
				int width = 320; 
				int height = 50; 
				// isL and isXL are only logged and do not affect the size.
				boolean isL = isLargeDevice();
				boolean isXL = isXLargeDevice();
								
				// This already runs on the UI thread, so destroyBanner's runOnUiThread executes at
				// once; it also drops _interstitial.
				if(_adView != null)
					destroyBanner();
				
				_medium = false;
				switch (type) {
				// 320x50
				case 0:
					width = 320;
					height = 50;
					break;					
				// 300x250
				case 1:
					_medium = true;
					width = 300;
					height = 250;
					break;				
				// 728x90
				case 2:
					width = 728;
					height = 90;
					break;					
				// 468x60
				case 3:
					width = 468;
					height = 60;
					break;
				}
				
				Log.i("QuaveRa", "Banner Size: " + width + "x" + height + " xL: " + isXL + " L: " + isL);
				
				// prepLayoutOld reuses _layout and detaches it from its old parent, because
				// addContentView fails for a view that already has one.
				prepLayoutOld(alignment);
				
				_adView = new AdView(getActivity(),_adRequestURL,_adUnitId,true,true);
				_adView.setWidth(width);
				_adView.setHeight(height);
				_adView.setAdListener(MAdServe.this);
				
				_layout.addView(_adView);
				
				getActivity().addContentView(_layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				_layout.setVisibility(View.VISIBLE);
				
				lastType = type;
				lastAlignment = alignment;
				
				// The previous request was an interstitial, so its ids do not carry over to this
				// banner.
				if(!isBannerType)
				{
					lastFailedId = "";
					lastSuccessId = "";
					lastAdNetworkId = "";	
				}
				
				// The network id is forwarded only when there is an empty success id. After
				// noAdFound or adOtherAdNetwork the success id is "", so the network id stays;
				// after adLoadSucceeded it holds a report id, so the network id is cleared.
				if(lastSuccessId == null || !lastSuccessId.equals(""))
					lastAdNetworkId = "";
				
				_adView.setLastFailedId(lastFailedId);
				_adView.setLastSuccessId(lastSuccessId);	
				
				_adView.setLastProviderId(lastAdNetworkId);
				isBannerType = true;
			}
		});
	}
	
	/**
	 * Besides removing the banner views, this also drops the interstitial manager, so the next
	 * requestInterstital builds a new AdManager.
	 */
	public void destroyBanner()
	{
		if(_adView != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_layout.removeAllViews();
					_layout.setVisibility(View.GONE);
					_adView = null;
					_interstitial = null;
				}
			});
		}
	}
	
	/**
	 * The unit id and URL are used only when a new AdManager is built; while one exists, later
	 * calls reuse it with its original values.
	 */
	public void requestInterstital(final String interstitialUnitId, final String requestURL)
	{
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_interstitial == null)
				{
					_interstitial = new AdManager(getActivity(),requestURL ,interstitialUnitId,true);
				}
				
				// Default to empty id's - if we are switching from banner to full-screen
				// NOTE: _id's are not clearing if we never request a banner.
                if(isBannerType)
                {
                    lastFailedId = "";
                    lastSuccessId = "";
                    lastAdNetworkId = "";
                }
                // If we have a new success ID then this isn't an aggregated mediation call
                if(lastSuccessId == null || !lastSuccessId.equals(""))
					lastAdNetworkId = "";
                
                // Set our internal aggregated-mediation tracking id's to the new ad-request
                _interstitial.setLastFailedId(lastFailedId);
                _interstitial.setLastSuccessId(lastSuccessId);	
				_interstitial.setLastProviderId(lastAdNetworkId);
				
				_interstitial.setListener(MAdServe.this);
				// Marks the last request as an interstitial, so the next createBanner clears the
				// ids.
				isBannerType = false;
				Log.i(LOG_TAG, lastAdNetworkId+ " Failed Id: "+lastFailedId + " Success Id: "+lastSuccessId);
	    		_interstitial.requestAd();
			}
		});
	}
	
	/**
	 * If the ad is not loaded yet nothing is shown, and no callback is sent.
	 */
	public void displayInterstital()
	{
		if(_interstitial != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A teardown queued before this may have dropped the interstitial.
					if (_interstitial != null && _interstitial.isAdLoaded()) 
						_interstitial.showAd();
				}
			});
		}
	}
	
	public boolean interstitialIsLoaded() {
		return (_interstitial == null) ? false : _interstitial.isAdLoaded();
	}
	
	/**
	 * Alignment 0 to 6 maps to top, centre or bottom positions; any other value leaves gravity 0.
	 */
	private void prepLayoutOld(int alignment)
	{
		if(_layout == null)
		{
			_layout = new RelativeLayout(getActivity());
		}
		else
		{
			// The parent is the container addContentView placed _layout in on the previous
			// createBanner.
			FrameLayout parentView = (FrameLayout) _layout.getParent();
			if (parentView != null) {
				parentView.removeView(_layout);
			}
		}
		
		int _gravity = 0;
		
		switch (alignment) {
		case 0:
			_gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 1:
			_gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 2:
			_gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 3:
			_gravity = Gravity.CENTER;
			break;
		case 4:
			_gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 5:
			_gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 6:
			_gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		
		Log.i("QuaveRa", "alignement set to: " + alignment);
		_layout.setGravity(_gravity);
	}
	
	/**
	 * Same alignment-to-gravity mapping as prepLayoutOld, but it only returns the value and does
	 * not touch _layout.
	 */
	private int prepLayout(int alignment)
	{
		int _gravity = 0;
		
		switch (alignment) {
		case 0:
			_gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 1:
			_gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 2:
			_gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 3:
			_gravity = Gravity.CENTER;
			break;
		case 4:
			_gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 5:
			_gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 6:
			_gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		
		Log.i(LOG_TAG, "alignement set to: " + alignment);
		return _gravity;
	}
	
    public boolean isTabletDevice(){
		return(isLargeDevice() || isXLargeDevice());
	}
    
    /**
     * The reflection lookup runs together with the first creation; lookup failures are logged and
     * the instance is still created.
     */
    public static MAdServe instance()
    {
        if( _instance == null )
        {
        	try 
        	{
        		_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        		_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
        		_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        	} 
        	catch (ClassNotFoundException e) 
        	{
        		Log.i(LOG_TAG, "could not find UnityPlayer class: " + e.getMessage());
        	} 
        	catch (NoSuchFieldException e) 
        	{
        		Log.i(LOG_TAG, "could not find currentActivity field: " + e.getMessage());
        	} 
        	catch (Exception e) 
        	{
        		Log.i(LOG_TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        	}
        	
        	_instance = new MAdServe();
        }

        return _instance;
    }
    
    /**
     * The field is static, so the argument passed to get is ignored; any failure falls back to
     * _activity.
     */
    private static Activity getActivity()
    {
    	if (_unityPlayerActivityField != null)
		{
    		try 
            {
    			return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
            }
    		catch (Exception e)
            {
    			Log.i(LOG_TAG, "error getting currentActivity: " + e.getMessage());
            }
		}

    	return _activity;
    }
    
  //Determine if running on a large-screen device
  	public boolean isLargeDevice(){
  		Activity activity = getActivity();
  		
  		// Returns true only for mdpi, hdpi and xhdpi. Any other density on a large screen gives
  		// false.
  		boolean isLarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
  		if(isLarge){
  			DisplayMetrics metrics = new DisplayMetrics();
  			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
  			switch(metrics.densityDpi){
  				case DisplayMetrics.DENSITY_HIGH:
  					return true;
  				case DisplayMetrics.DENSITY_XHIGH:
  					return true;
  				case DisplayMetrics.DENSITY_MEDIUM:
  					return true;
  			}
  		}
  		return false;
  	}
  	
  	//Determine if running on an extra-large-screen device
  	public boolean isXLargeDevice(){
  		Activity activity = getActivity();
  		
  		boolean isXLarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
  		if(isXLarge){
  			DisplayMetrics metrics = new DisplayMetrics();
  			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
  			switch(metrics.densityDpi){
  				case DisplayMetrics.DENSITY_HIGH:
  					return true;
  				case DisplayMetrics.DENSITY_XHIGH:
  					return true;
  				case DisplayMetrics.DENSITY_MEDIUM:
  					return true;
  			}
  		}
  		return false;
  	}
    
    /**
     * Uses the system display density and truncates, for example 50 dp at 3.0 gives 150 px; pxToDp
     * reverses it, 150 / 3.0 giving 50.
     */
    public static int dpToPx(int dp) 
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    
    public static int pxToDp(int px) 
	{
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
    
    /**
     * Invoked with a null target as a static method; invoke failures are only logged, and without
     * UnityPlayer the message is just logged.
     */
    private void UnitySendMessage(String go, String m, String p)
    {
    	if (_unitySendMessageMethod != null)
        {
    		try
    		{
    			_unitySendMessageMethod.invoke(null, go, m, p);
    		}
            catch (IllegalArgumentException e) 
            {
                Log.i(LOG_TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch (IllegalAccessException e) 
            {
            	Log.i(LOG_TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } 
            catch (InvocationTargetException e) 
            {
            	Log.i(LOG_TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        }
    	else
    		Log.i(LOG_TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
    }

	@Override
	public void adClicked() {
		Log.d(LOG_TAG, "adView: adClicked");
		UnitySendMessage(UNITY_MANAGER, "adClicked", "");
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
		Log.d(LOG_TAG, "adView: adClosed");
		if(_medium) destroyBanner();
		UnitySendMessage(UNITY_MANAGER, "adClosed", "");
		
	}

	@Override
	public void adLoadSucceeded(Ad ad, String networkId, String providerName, String reportId) {
		Log.d(LOG_TAG, "adView: adLoadSucceeded");
		lastAdNetworkId = networkId;
		lastAdProvider = providerName;
		lastSuccessId = reportId;
		lastFailedId = "";
		UnitySendMessage(UNITY_MANAGER, "adLoadSucceeded", "");
		
	}

	@Override
	public void adShown(Ad ad, boolean succeeded) {
		Log.d(LOG_TAG, "adView: adShown");
		UnitySendMessage(UNITY_MANAGER, "adShown", "");
	}

	@Override
	public void noAdFound(String networkId, String providerName, String reportId) {
		Log.d(LOG_TAG, "adView: noAdFound");
		lastAdNetworkId = networkId;		
		lastAdProvider = providerName;
		lastSuccessId = "";
		lastFailedId = reportId;
		UnitySendMessage(UNITY_MANAGER, "noAdFound", "");
	}

	@Override
	public void adRefereshed() {
		Log.d(LOG_TAG, "adView: adRefereshed");		
		destroyBanner();
		createBanner(_adUnitId, lastType, lastAlignment);
	}

	@Override
	public void adOtherAdNetwork(String adProvider, String publisherId, String networkId, String reportId, String clickUrl, String adUnitId, String eCPM) {
		Log.d(LOG_TAG, "adView: adOtherAdNetwork. networkId: " + networkId);
		destroyBanner();
		lastAdNetworkId = networkId;
		lastAdProvider = adProvider;
		lastSuccessId = "";
		lastFailedId = "";
		UnitySendMessage(UNITY_MANAGER, "adOtherAdNetwork", adProvider + "," + publisherId + "," + networkId + "," + reportId + "," + clickUrl + "," + adUnitId + "," + eCPM);
	}
}
