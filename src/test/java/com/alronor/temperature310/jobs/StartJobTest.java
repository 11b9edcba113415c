/*
 * Walks the launch path twice. On the first run the splash screen starts the tutorial after one
 * second, and the tutorial's last page creates the default users and opens MainActivity. On the
 * second run the stored tutorial-disable flag sends the splash screen straight to MainActivity.
 * The second half depends on the preference written in the first half. Finally back must be
 * pressed twice to finish MainActivity.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.UserData;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.SplashScreen;
import com.alronor.temperature310.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 1: splash, first-run tutorial, default users, later runs, back twice. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstRunGoesThroughTutorialAndLaterRunsStraightToMain() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 900 ms nothing has started; another 100 ms, 1000 ms in all, brings the tutorial.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Jumps without smooth scrolling to the last of the seven pages, which holds the disable
        // box and the start button.
        pager.setCurrentItem(6, false);
        ShadowLooper.idleMainLooper();
        ((android.widget.CheckBox) tutorial.findViewById(R.id.tutorial_disable_check)).setChecked(true);
        Button start = tutorial.findViewById(R.id.app_start_button);
        start.performClick();
        assertEquals(4, UserData.listAll(UserData.class).size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // The checked box is stored as 1, and that changes where the next splash screen goes.
        assertEquals(1, TemperaturePreference.get().getTutorialDisable());
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // On the second run MainActivity is started for a result, so it is read with
        // getNextStartedActivityForResult.
        next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A new-task start for a result is cancelled at once, and MainActivity's result would be lost.
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // The first back press leaves the activity running; only the second finishes it.
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }
}
