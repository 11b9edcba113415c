/*
 * Screen helpers built on the application context. They convert dp to pixels, report the display
 * size and check orientation. getDisplayMetrics fills a static DisplayMetrics once and reuses it.
 * So getPixelFromDP uses the metrics from the first call even if the display changes later, while
 * convertDpToPixel reads fresh metrics from the given context.
 */
package com.alronor.temperature310.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.alronor.temperature310.TemperatureApplication;

public class ScreenUtility {

	static DisplayMetrics displaymetrics;
	public static int getPixelFromDP(float dp) {

        // Rounded to the nearest whole pixel. For example, 1.5 px rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics()));
	}

    public static  DisplayMetrics getDisplayMetrics(){

        // Filled only on the first call. Later calls return the same object without re-reading the
        // display.
        if(displaymetrics==null){
            displaymetrics = new DisplayMetrics();
            WindowManager wm  = (WindowManager) TemperatureApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
        }

        return displaymetrics;
    }

	public static Point getDisplaySize(){
        Point size = null;

        try {
            WindowManager wm  = (WindowManager) TemperatureApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            size = new Point();
            display.getSize(size);
        }catch (Exception e ){

        }

		// A failed lookup, or a width under 100 px, falls back to a fixed 800x480 or 480x800 size
		// chosen by the current orientation.
		if(size!=null && size.x>=100){
		    return size;
        }

        if(isLandScape(TemperatureApplication.getAppContext())){
            return new Point(800,480);
        }else{
            return new Point(480,800);
        }
    }

	public static boolean isLandScape(Context context){
		int orientation = context.getResources().getConfiguration().orientation;
		if(orientation== Configuration.ORIENTATION_LANDSCAPE){
			return true;
		}else{
			return false;
		}
    }

    // convert from dp to pixel
    public static float convertDpToPixel(Context context, float dp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the baseline density: at 320 dpi the factor is 2, so 10 dp gives 20 px. The
        // result is not rounded.
        return dp * (metrics.densityDpi / 160f);
    }

}
