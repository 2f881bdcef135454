package com.quavera.adnetworkmediation;

import android.content.Context;
import android.util.TypedValue;

public class Utils 
{
	/**
	 * Takes the argument in dp and returns pixels, e.g. 10 at density 2.0 gives 20.0.
	 */
	public static float pixelToDp(Context context, float pixel)
	{
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
    }
}
