/*
 * Static helpers for the view layer that classify the default locale as Korean or English, resolve
 * colors, convert dp to pixels and run a scale animation.
 */
package com.alronor.temperature310.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class UIHelper {

    public final static int ENGLISH = 1;
    public final static int KOREAN = 0;

    public static final String LANGUAGE_KOREAN_KR = "kr";
    public static final String LANGUAGE_KOREAN_KO = "ko";


    /**
     * 获取当前的语言类型，0代表韩文1代表英文
     */
    public static int getCurrentLanguage() {
        int language = KOREAN;
        String localeLanguage = UIHelper.getLocaleLanguage();
        // Any language code containing "kr" or "ko" counts as Korean; every other code falls back
        // to ENGLISH.
        if (!(localeLanguage.contains(LANGUAGE_KOREAN_KR)
                || localeLanguage.contains(LANGUAGE_KOREAN_KO))) {
            language = ENGLISH;
        }
        return language;
    }

    /**
     * 获取当前的语言类型
     */
    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static int getColor(Context context, int id) {
        // Any exception, such as an unknown resource id, is swallowed and 0 (transparent) is
        // returned.
        try {
            return ContextCompat.getColor(context, id);
        } catch (Exception e) {
        }
        return 0;
    }

    public static int dip2px(float dpValue) {
        // The system density is used, so no Context is needed.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 1dp at density 2.75 gives 3.25, which truncates to 3px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * These are computed once, when the class loads.
     */
    public final static int DP1 = dip2px(1);
    public final static int DP2 = dip2px(2);
    public final static int DP4 = dip2px(4);
    public final static int DP8 = dip2px(8);
    public final static int DP12 = dip2px(12);

    public static void scaleAnimator(View view, boolean enlarged) {
        // Enlarging snaps to half size, then grows to full; shrinking runs from the current scale
        // down to zero after a 50 ms delay.
        if (enlarged) {
            view.setScaleX(0.5f);
            view.setScaleY(0.5f);
            view.animate().scaleX(1.0f).scaleY(1.0f);
        } else {
            view.animate().setStartDelay(50).scaleX(0.0f).scaleY(0.0f);
        }
    }
}
