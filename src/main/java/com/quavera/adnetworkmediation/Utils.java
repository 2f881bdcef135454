/*
 * Display helpers: a density conversion of a value taken as dp, and a screen-size check that reads
 * the configuration's layout bits.
 */
package com.quavera.adnetworkmediation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

public class Utils 
{
	public static float pixelToDp(Context context, float pixel)
	{
    	// applyDimension with COMPLEX_UNIT_DIP treats the argument as dp and returns pixels, e.g.
    	// 10 at density 2.0 gives 20.0.
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
    }

	/**
	 * True for a large or xlarge screen layout.
	 */
	public static boolean isTablet(Context context)
	{
		// The mask keeps only the size bits of screenLayout, dropping the other layout flags.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
