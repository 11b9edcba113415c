/*
 * Application subclass on SugarApp that keeps itself in a static weak reference and caches the
 * application context, so code without a Context can reach both. onCreate stores both before
 * registering the lifecycle callbacks, and getAppContext returns null until that has run. Of the
 * lifecycle callbacks, only onActivityCreated does any work.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orm.SugarApp;

import java.lang.ref.WeakReference;

public class TemperatureApplication extends SugarApp implements Application.ActivityLifecycleCallbacks {

    /**
     * getCurrentApplication returns null if this was never set or the referent has been cleared.
     */
    protected static WeakReference<TemperatureApplication> instance;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        setCurrentApplication(this);
        context = getApplicationContext();

        // Define logger prefix; logging is turned off
        L.initialize("ptd310_", false);

        registerActivityLifecycleCallbacks(this);
    }

    public static TemperatureApplication getCurrentApplication(){
        return instance != null ? instance.get() : null;
    }

    /**
     * Any Context is accepted; its application context is cast, so a different Application class
     * would throw ClassCastException.
     */
    public static void setCurrentApplication(Context context){
        instance = new WeakReference<>((TemperatureApplication)context.getApplicationContext());
    }

    /**
     * Refreshes the stored reference as a side effect, then returns the application directly
     * rather than through the weak reference.
     */
    public static TemperatureApplication getCurrentApplication(Context context){
        setCurrentApplication(context);
        return (TemperatureApplication)context.getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An activity restored from saved state restarts the whole task instead
        if (savedInstanceState != null) {
            // The recreated activity is finished first, and both transition overrides of 0, 0
            // suppress animations. The restart intent clears the task and starts the package's
            // launch activity as its new root.
            activity.finish();
            activity.overridePendingTransition(0, 0);
            L.d("[onActivityCreated] reCreated");
            startActivity(Intent.makeRestartActivityTask(getPackageManager()
                    .getLaunchIntentForPackage(getPackageName()).getComponent()));
            activity.overridePendingTransition(0, 0);
            L.d("[onActivityCreated] reCreated finish.");
        }
    }

    /**
     * The remaining callbacks do nothing; the interface requires every one of them.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
