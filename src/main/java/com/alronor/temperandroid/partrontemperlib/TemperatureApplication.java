/*
 * Application subclass built on SugarApp that records itself in onCreate, as a weak reference and
 * as a static application context, so other code can reach the application without a Context of
 * its own.
 */
package com.alronor.temperandroid.partrontemperlib;

import android.content.Context;

import com.orm.SugarApp;

import java.lang.ref.WeakReference;

public class TemperatureApplication extends SugarApp {

    private static Context context;
    protected static WeakReference<TemperatureApplication> instance;

    @Override
    public void onCreate() {
        super.onCreate();
        setCurrentApplication(this);

        context = getApplicationContext();
    }

    /**
     * Returns null before any setter has run or after the referenced object has been cleared.
     */
    public static TemperatureApplication getCurrentApplication() {
        if (instance != null) {
            return instance.get();
        }

        return null;
    }

    /**
     * Casts the application context, so a ClassCastException is thrown if the running Application
     * is not this class.
     */
    public static void setCurrentApplication(Context context) {
        instance = new WeakReference<>((TemperatureApplication) context.getApplicationContext());
    }

    public static TemperatureApplication getCurrentApplication(Context context) {
        setCurrentApplication(context);
        return (TemperatureApplication) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return TemperatureApplication.context;
    }
}
