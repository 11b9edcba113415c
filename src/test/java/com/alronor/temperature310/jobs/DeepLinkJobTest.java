/*
 * Robolectric tests for the app's custom-scheme link and for handing a body reading to a payment
 * app. Robolectric only records the activities another activity starts and does not run them.
 * followLink therefore opens each screen itself from the intent the previous one started. It then
 * feeds each screen's result back to its caller by hand, in reverse order. Shared helpers in
 * SendJobTest open activities, produce a measured MainActivity and clean up. setUp resets those
 * helpers and tearDown destroys what they opened.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.SchemeActivity;
import com.alronor.temperature310.temperature.SplashScreen;
import com.tedpark.tedonactivityresult.rx2.ProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

/** Job 17: the temperature310://insystems link returns the reading; the pay app gets it too. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    /**
     * Runs the shared reset first so that state from earlier tests does not leak in. It then
     * registers an activity with a main/launcher filter under the payment package in the shadow
     * package manager, so the app finds that package installed.
     */
    @Before
    public void installPayApp() throws Exception {
        new SendJobTest().reset();
        ComponentName pay = new ComponentName("com.hanaskcard.paycla", "com.hanaskcard.paycla.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(pay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(pay, filter);
    }

    @After
    public void tearDown() {
        SendJobTest.destroyAll();
    }

    /**
     * Formats the value to one decimal, so a body value of 36.54 becomes "36.5". Both the link
     * tests and the pay-app test compare the app's output with this string.
     */
    private String reading(MainActivity m) {
        return String.format("%.1f", SendJobTest.body(m).tempValue);
    }

    /** Opens the link from another app; with the app running or not, and checks the reading comes back. */
    private void followLink(boolean running) throws Exception {
        // The link must resolve to SchemeActivity through the manifest, so a broken intent filter
        // fails here rather than further down the chain.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("temperature310://insystems"));
        assertEquals(SchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // With running true, a measured MainActivity already exists before the link arrives. In
        // that case the proxy forwards straight to MainActivity.
        if (running) SendJobTest.measured(null, false);
        SchemeActivity scheme = SendJobTest.open(SchemeActivity.class, link);
        // SchemeActivity starts the proxy with a plain start. The proxy then starts the next
        // screen for a result, and that request is captured as forward.
        ProxyActivity proxy = SendJobTest.open(ProxyActivity.class, shadowOf(scheme).getNextStartedActivity());
        ShadowActivity.IntentForResult forward = shadowOf(proxy).getNextStartedActivityForResult();
        Activity caller = proxy;
        ShadowActivity.IntentForResult toMain = forward;
        // With the app closed, the forward targets SplashScreen. Idling the main looper for one
        // second lets SplashScreen's delayed start of MainActivity run, and that start becomes
        // toMain.
        if (!running) {
            assertEquals(SplashScreen.class.getName(), forward.intent.getComponent().getClassName());
            caller = SendJobTest.open(SplashScreen.class, forward.intent);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            toMain = shadowOf(caller).getNextStartedActivityForResult();
        }
        assertEquals(MainActivity.class.getName(), toMain.intent.getComponent().getClassName());
        // The link's URI must be carried unchanged all the way to MainActivity.
        assertEquals(link.getData(), toMain.intent.getData());
        MainActivity main = SendJobTest.measured(toMain.intent, true);
        assertTrue(main.isFinishing());
        // Results travel back one hop at a time. First MainActivity's result goes to its caller.
        // In the closed case, the finished SplashScreen's result is then relayed to the proxy.
        // Only after that can SchemeActivity finish with the reading.
        shadowOf(caller).receiveResult(toMain.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        if (!running) {
            assertTrue(caller.isFinishing());
            shadowOf(proxy).receiveResult(forward.intent, shadowOf(caller).getResultCode(), shadowOf(caller).getResultIntent());
        }
        assertTrue(scheme.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scheme).getResultCode());
        // SchemeActivity's bodyTemperature extra must equal the reading shown by MainActivity, to
        // one decimal.
        assertEquals(reading(main), shadowOf(scheme).getResultIntent().getStringExtra("bodyTemperature"));
    }

    // Job 17: with the app running, the link goes through MainActivity and the reading returns to the caller.
    @Test
    public void linkWithAppRunning() throws Exception {
        followLink(true);
    }

    // Job 17: with the app closed, the link goes through SplashScreen, which passes the reading back.
    @Test
    public void linkWithAppClosed() throws Exception {
        followLink(false);
    }

    // Job 17: back from the forwarded screen ends the link at once with a cancelled result.
    @Test
    public void linkCancelledFinishes() throws Exception {
        SchemeActivity scheme = SendJobTest.open(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("temperature310://insystems")));
        ProxyActivity proxy = SendJobTest.open(ProxyActivity.class, shadowOf(scheme).getNextStartedActivity());
        // Cancelling the forwarded screen with no data must end SchemeActivity at once with
        // RESULT_CANCELED, without any MainActivity taking part.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(scheme.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scheme).getResultCode());
    }

    // Job 17: a measurement started in the app itself opens the pay app with the reading.
    @Test
    public void measurementOpensPayApp() throws Exception {
        MainActivity main = SendJobTest.measured(null, true);
        // The reading travels as the bodyTemperature query parameter of a custom-scheme URI aimed
        // at the payment package. MainActivity then finishes without setting a result, so its
        // result code stays RESULT_CANCELED.
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals("com.hanaskcard.paycla", pay.getPackage());
        assertEquals("oneqpay", pay.getScheme());
        assertEquals(reading(main), pay.getData().getQueryParameter("bodyTemperature"));
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
    }
}
