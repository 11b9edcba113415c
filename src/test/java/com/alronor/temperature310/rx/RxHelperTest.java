/*
 * Checks that RxHelper.runOnBackground passes an exception thrown by doInBackground to onError,
 * polling the main looper so that delivery can run.
 */
package com.alronor.temperature310.rx;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** RxHelper's error path: a failing background task reaches its onError on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RxHelperTest {
    @Test
    public void backgroundErrorReachesOnError() throws Exception {
        Throwable[] err = new Throwable[1];
        RxHelper.runOnBackground(new RxTaskCall<String>() {
            public String doInBackground() { throw new IllegalStateException("no data"); }
            public void onResult(String r) { }
            public void onError(Throwable e) { err[0] = e; }
        });
        // Up to 200 rounds of 10 ms, about 2 s, idling the main looper each time so a posted
        // onError can run.
        for (int i = 0; i < 200 && err[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("onError not called", err[0] instanceof IllegalStateException);
    }
}
