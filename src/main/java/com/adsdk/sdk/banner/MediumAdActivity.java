/*
 * Shows a rich ad full-screen from the BannerAd passed in the intent extra "RICH_AD_DATA". A black
 * WebFrame fills the screen, a BannerAdView sits centred above it, and a close image is pinned to
 * the top-right corner on top of both. The close button, the Back key and a return to the stopped
 * activity (onRestart) all tear down the views, set RESULT_OK and finish. The static rootListener
 * is shared by every instance and must be set through setRootListener before launch. It is handed
 * to the banner and, from onDestroy, gets adClosed posted through the Handler made in onCreate.
 */
package com.adsdk.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.BannerAd;
import com.adsdk.sdk.video.WebFrame;

public class MediumAdActivity extends Activity {
	
	private static String TAG = "MediumAdActivity";
    private BannerAd response;
    private BannerAdView mBannerView;
    private FrameLayout _backgroundLayout;
    private Handler mHandler;
    
    /**
     * Static, so the value set last is the one the next launched instance hands to its
     * BannerAdView in onCreate.
     */
    private static AdListener rootListener = null;
    
    public static void setRootListener(AdListener listener){
        rootListener = listener;
    }
    

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Created on the main thread in onCreate so notifyAdClosed can post to it later from
        // onDestroy.
        mHandler = new Handler();
        
        // Window flags and the no-title feature are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Request no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Bundle extras = getIntent().getExtras();
        // The launcher must put a BannerAd under this key, since the cast expects that type.
        response = (BannerAd) extras.getSerializable("RICH_AD_DATA");
        
        _backgroundLayout = new FrameLayout(this);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        
        WebFrame rootView = new WebFrame(this, true, true, false);
        rootView.setBackgroundColor(Color.BLACK);
        rootView.setEnableZoom(false);
        rootView.getWebView().setFocusableInTouchMode(true);

        ImageView exitButton = new ImageView(this);
        
        int padding_in_px = (int) TypedValue
    			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
    					getResources().getDisplayMetrics());
        
    	// Close button is 10% of the shorter screen side
    	int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    	// For example, a 1080x1920 screen gives min 1080, so the button is 108 by 108 px in either
    	// orientation.
    	int buttonSize = (int)(size * 0.1);
    	final FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams(buttonSize, buttonSize,
                Gravity.TOP | Gravity.RIGHT);
    	// A 10 dp inset from the top and right edges, for example 20 px at density 2.0.
    	exitParams.topMargin = (int) TypedValue
    			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
    					getResources().getDisplayMetrics());
    	exitParams.rightMargin = (int) TypedValue
    			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
    					getResources().getDisplayMetrics());
    	
    	exitButton.setAdjustViewBounds(false);
        // buildDrawable returns null when the "skip" drawable is missing; the ImageView then shows
        // nothing but still takes clicks.
        Drawable drawable = buildDrawable(this, "skip");
        exitButton.setImageDrawable(drawable);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG , "------>>>> onClick Close <<<<-------");
                destroyBanner();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // The banner is built with a fixed 300 by 250 size and with rootListener as it stands at
        // this moment.
        mBannerView = new BannerAdView(this,response,true,rootListener,300,250);

        // The order of addView sets stacking: the web frame goes at the bottom, the centred banner
        // layer next, and the close button last so it stays on top and tappable.
        _backgroundLayout.addView(rootView,new FrameLayout.LayoutParams(screenWidth, screenHeight));
        RelativeLayout dummyLayout = new RelativeLayout(this);
        // The full-size RelativeLayout exists to centre the banner through its gravity.
        dummyLayout.setGravity(Gravity.CENTER);
        _backgroundLayout.addView(dummyLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dummyLayout.addView(mBannerView);
        _backgroundLayout.addView(exitButton,exitParams);
        
        setContentView(_backgroundLayout);
    }

    /**
     * Guarded by mBannerView, so a second teardown (for example a close followed by Back) does
     * nothing; it empties the whole background layout, not only the banner.
     */
    private void destroyBanner(){
    	if(mBannerView != null){    		
        	_backgroundLayout.removeAllViews();
        	_backgroundLayout.setVisibility(View.GONE);
        	mBannerView = null;
        }
    }
    /**
     * Posted through the Handler, so adClosed runs after the current lifecycle call returns;
     * completed is always passed as true.
     */
    private void notifyAdClosed() {
        if(rootListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    rootListener.adClosed(response, true);
                }
            });
        }
    }
    
    /**
     * Every path that finishes the activity ends here, so the listener hears adClosed however the
     * ad was dismissed.
     */
    protected void onDestroy(){
    	Log.i(TAG , "-------->>>>> onDestroy <<<<<-------");
    	notifyAdClosed();
        super.onDestroy();
    }	
    
    /**
     * Coming back to this activity after it was stopped closes it instead of showing the ad again.
     */
    protected void onRestart(){
    	Log.i(TAG , "-------->>>>> onRestart <<<<<-------");
    	destroyBanner();
    	setResult(Activity.RESULT_OK);
	    finish();
	    super.onRestart();
    }
    
    public void finish(){
    	Log.i(TAG , "-------->>>>> finish <<<<<-------");
    	super.finish();
    }
    
    /**
     * Returning true for Back stops the default back handling, because this method has already
     * finished the activity; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventHandled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG , "----->>>>> onKeyDown <<<<<------");
			destroyBanner();
		    setResult(Activity.RESULT_OK);
		    finish();
			eventHandled = true;
			
		} else {
			eventHandled = super.onKeyDown(keyCode, event);
		}
		
		return eventHandled;
	}

    /** Build a Drawable from a Bitmap and a given name of the Resource to use. Return null if the Resource could not be found */
	private static Drawable buildDrawable(Context ctx, String resourceName) {
		try {
			// getIdentifier returns 0 for an unknown name; the decode then yields no bitmap or
			// throws, and both cases end in a null return.
			int resID = ctx.getResources().getIdentifier(resourceName, "drawable", ctx.getPackageName());
			Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), resID);
			if(b != null) {
				DisplayMetrics m = ctx.getResources().getDisplayMetrics();
				int w = b.getWidth();
				int h = b.getHeight();
				// The bitmap's pixel size is treated as dp, so a 40x40 bitmap at density 2.0
				// becomes 80x80.
				int imageWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, m);
				int imageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, m);
				// At density 1.0 the sizes match, and the bitmap is used without a scaled copy.
				if(imageWidth != w || imageHeight != h) {
					b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, false);
				}
				return new BitmapDrawable(ctx.getResources(), b);
			} else {
				Log.i(TAG,"buildDrawable Bitmap - Null! Resource name: " + resourceName + resID);
			}
		} catch(Exception e){}
		return null;
	}
}
