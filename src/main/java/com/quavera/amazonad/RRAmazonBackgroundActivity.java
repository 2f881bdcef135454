/*
 * Full-screen activity that shows a medium-banner AdLayout passed in through the static _adView.
 * The banner sits centered on a black, clickable RelativeLayout, with a square close button on the
 * right. _adView must be set, with no parent view, before the activity starts, because onCreate
 * adds it directly. The close button, the Back key and a restart of the stopped activity each call
 * destroy(), which clears the views and finishes. The close button's image is loaded by resource
 * name and scaled by display density.
 */
package com.quavera.amazonad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;

public class RRAmazonBackgroundActivity extends Activity
{
    private RelativeLayout _layout = null;
    private Button _button = null;
    public static String TAG = "RRAmazonBackgroundActivity";
    /**
     * Written by RRAmazonAd.onAdLoaded just before startActivity and read once in onCreate; this
     * class never clears it.
     */
    public static AdLayout _adView = null;
    /**
     * Alias of this, used when building the close button.
     */
    private Activity _activity = null;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // The size is only logged; it does not affect the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // This works only in version >= 3.2
            display.getSize(size);
        }
        else
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        Log.d(TAG, "Size of _layout " + size.x + " y: " + size.y);

        _activity = this;
        _layout = new RelativeLayout(this);
        _layout.setGravity(Gravity.CENTER);
        _layout.setBackgroundColor(Color.BLACK);
        // A clickable background takes taps on the black area so that they have no effect.
        _layout.setClickable(true);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // addView fails if the banner still has a parent, which is why RRAmazonAd.onAdLoaded
        // detaches it before starting this activity.
        _layout.addView(_adView, adParams);

        // Added after the banner so that the button is drawn above it.
        addCloseButton();

        setContentView(_layout);
    }

    @SuppressLint("NewApi")
    private void addCloseButton()
    {
        _button = new Button(_activity);
        // May be null if the drawable is missing; the button then has no background image.
        Drawable d = buildDrawable(_activity, "rr_amazon_close_button");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            _button.setBackground(d);
        }
        else
        {
            //noinspection deprecation
            _button.setBackgroundDrawable(d);
        }

        int dpPixelCorner = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, _activity.getResources().getDisplayMetrics());
        int widthPixels = _activity.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = _activity.getResources().getDisplayMetrics().heightPixels;

        // Side of the button is 8% of the shorter screen side. The compound assignment truncates
        // to int: 1080 * 0.08 = 86.4 gives 86 px.
        int minSize = Math.min(widthPixels, heightPixels);
        minSize *= 0.08;

        Log.d(TAG, "Medium Banner button size : " + minSize);

        RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(minSize, minSize);
        lb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        _button.setVisibility(View.VISIBLE);
        _button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                destroy();
            }
        });

        _layout.addView(_button, lb);
    }

    // ------------------------------------------------------------------------
    // buildDrawable
    // ------------------------------------------------------------------------
    private static Drawable buildDrawable(Context ctx, String name)
    {
        try
        {
            // An unknown name gives id 0 and a null bitmap, which is logged. Any exception also
            // ends in a null return.
            int nID = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
            Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), nID);

            if(bm != null)
            {
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();

                int bitmapWidth = bm.getWidth();
                int bitmapHeight = bm.getHeight();
                // The bitmap's pixel size is treated as dp: 36x36 at density 2.0 becomes 72x72.
                int scaleWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapWidth, metrics);
                int scaleHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmapHeight, metrics);

                // At density 1.0 the sizes match and the bitmap is not rescaled.
                if(scaleWidth != bitmapWidth || scaleHeight != bitmapHeight)
                    bm = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, false);

                return new BitmapDrawable(ctx.getResources(), bm);
            }
            else Log.i(TAG, "buildDrawable Bitmap - Null! Resource name: " + name + nID);
        }
        catch(Exception ignored) {}

        return null;
    }

    // ------------------------------------------------------------------------
    // destroy
    // ------------------------------------------------------------------------
    public void destroy()
    {
        // The null check lets repeated calls skip the cleanup; they only call finish again.
        Log.d("CustomAds", "destroy background splash");
        if(_layout != null)
        {
            _layout.removeAllViews();
            _button = null;
            _layout = null;
        }
        finish();
    }

    /**
     * The same cleanup as destroy, without finishing; onDestroy uses it.
     */
    void removeViews()
    {
        if(_layout != null)
        {
            _layout.removeAllViews();
            _button = null;
            _layout = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "-------->>>>> onDestroy <<<<<-------");
        removeViews();
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        // onRestart runs when the stopped activity comes back to the foreground, so the banner
        // closes instead of being shown again.
        Log.i(TAG, "-------->>>>> onRestart <<<<<-------");
        // The result is set first, because destroy() already finishes.
        setResult(RESULT_OK);
        destroy();

        finish();
        super.onRestart();
    }

    @Override
    public void finish()
    {
        Log.i(TAG, "-------->>>>> finish <<<<<-------");
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.i(TAG, "----->>>>> onKeyDown <<<<<------");
            // Returning true consumes Back, so the default back handling does not run after this
            // close.
            setResult(RESULT_OK);
            destroy();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static float pixelToDp(Context context, float pixel)
    {
        // Same conversion as Utils.pixelToDp: the argument is taken as dp and pixels are returned.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
    }
}
