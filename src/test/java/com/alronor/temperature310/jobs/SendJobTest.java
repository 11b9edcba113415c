/*
 * Drives the send dialog of a MainActivity that a simulated dongle has fed, and checks three
 * outcomes: saving a reading to a chosen user and opening that user's chart, saving or sharing a
 * screenshot, and writing the reading into the health store. Every activity is opened through
 * open, which records its controller in the static started list so tearDown can destroy it.
 * measured resets the static state a measurement depends on before opening MainActivity. send then
 * acts on that activity's dialog, and healthRows queries the store.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.SchemeActivity;
import com.alronor.temperature310.SettingUserEditActivity;
import com.alronor.temperature310.Temperature;
import com.alronor.temperature310.TemperatureChart;
import com.alronor.temperature310.TemperatureMainBodyFragment;
import com.alronor.temperature310.UserData;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.Shealth.SHealthDataHelper;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.SplashScreen;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 6, 7, 8: the send dialog's save to a user, screenshot, Samsung Health. */
@RunWith(RobolectricTestRunner.class)
public class SendJobTest {
    /**
     * Newest controller first, because open inserts at index 0, so destroyAll tears activities
     * down in the reverse of the order they were opened; the static list is emptied after every
     * test.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();
    MainActivity main;

    /** Clears what activities left undestroyed by other tests keep in statics. */
    @Before
    public void reset() throws Exception {
        MainActivity.activity = null;
        SchemeActivity.rootActivity = null;
        SplashScreen.activity = null;
    }

    @After
    public void tearDown() {
        // Destroys every activity the test opened, including ones opened after an earlier mid-test
        // destroyAll.
        destroyAll();
    }

    static void destroyAll() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, so the returned activity
        // already has its views.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(0, c);
        return c.get();
    }

    /** MainActivity with the USB dongle attached; measures a body reading when readings is true. */
    static MainActivity measured(Intent intent, boolean readings) throws Exception {
        // setInt with a null target works because the field is static; it and the PTDCommon flags
        // are put back to zero or false before every measurement, since statics persist between
        // tests.
        Field blecount = TemperatureMainBodyFragment.class.getDeclaredField("mBlecount");
        blecount.setAccessible(true);
        blecount.setInt(null, 0);
        PTDCommon.timerwork = 0;
        PTDCommon.KFDA = false;
        TemperaturePreference.setDisableGuide(RuntimeEnvironment.getApplication(), true);
        MainActivity m = open(MainActivity.class, intent);
        // Runs what the activity posted to the main looper during setup, before the connection is
        // reported.
        ShadowLooper.idleMainLooper();
        m.onConnect();
        if (readings) {
            m.findViewById(R.id.start_btn_image_view).performClick();
            // Advances the paused main looper's clock by 2100 ms, so work the start click
            // scheduled within that span runs before the readings arrive.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            // Six identical readings of 36.5 object and 25 ambient; the tests read the fragment's
            // resulting tempValue back rather than assume it.
            for (int i = 0; i < 6; i++) m.returnIBleInforInterfaceCb(36.5f, 25f, 0f, 36.5f);
        }
        return m;
    }

    static TemperatureMainBodyFragment body(MainActivity m) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // fetches the page at position 0.
        return (TemperatureMainBodyFragment) m.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
    }

    /**
     * Milliseconds in a day; x / DAY * DAY truncates a time to the start of its UTC day, so
     * 129_600_000 becomes 86_400_000.
     */
    static final long DAY = 86_400_000L;

    /** The health store's body temperature rows of the day starting at day: their count and the last one's value. */
    static float[] healthRows(MainActivity m, long day) {
        // Index 0 holds the row count, index 1 the last row's body temperature, or 0 when there
        // are no rows.
        float[] last = new float[2];
        // The array is returned right after the read call, so the result only holds if the helper
        // calls back before returning; otherwise both entries stay 0.
        new SHealthDataHelper(new HealthDataStore(m, () -> { }), m).readSHealthBodyTemperature((n, l, rows) -> {
            last[0] = n;
            last[1] = n > 0 ? rows[n - 1].bodytemper : 0;
        }, day);
        return last;
    }

    private Dialog send(int button) {
        main.findViewById(R.id.main_send_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Fetched again after the click, so when the button opens a second dialog, such as the
        // user picker, that one is returned.
        return ShadowDialog.getLatestDialog();
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Job 6: save picks the second of two users, stores the reading and opens that user's chart.
    @Test
    public void saveToUserOpensChart() throws Exception {
        new UserData("Ann").save();
        new UserData("Bob").save();
        main = measured(null, true);
        float value = body(main).tempValue;
        assertTrue(value > 32.7 && value < 42);
        Dialog users = send(R.id.phone);
        // Button 2 shows the second saved user, and button 3 is hidden because only two users
        // exist.
        assertEquals("Bob", ((TextView) users.findViewById(R.id.user_btn_2)).getText().toString());
        assertEquals(android.view.View.GONE, users.findViewById(R.id.user_btn_3).getVisibility());
        users.findViewById(R.id.user_btn_2).performClick();
        List<Temperature> saved = Temperature.listAll(Temperature.class);
        assertEquals(1, saved.size());
        // The reading is filed under the id of the second user in saved order.
        assertEquals(UserData.listAll(UserData.class).get(1).getId().longValue(), saved.get(0).userId);
        assertEquals(value, saved.get(0).temperature, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TemperatureChart.class.getName(), next.getComponent().getClassName());
        TemperatureChart chart = open(TemperatureChart.class, next);
        assertEquals("Bob", text(chart, R.id.user_text_view));
        // The chart text starts with the value rounded to one decimal: 36.54 gives
        // Math.round(365.4) = 365, and 365 / 10f = 36.5.
        assertTrue(text(chart, R.id.temperature_text_view).startsWith(String.valueOf(Math.round(value * 10) / 10f)));
    }

    // Job 6 and 8 rules: with no reading, save and Samsung Health each give a toast and Samsung Health
    // gets no row (issue 10.2); with no users the editor files the reading under the first user.
    @Test
    public void noReadingAndNoUsers() throws Exception {
        main = measured(null, false);
        long today = System.currentTimeMillis() / DAY * DAY;
        float rows = healthRows(main, today)[0];
        send(R.id.phone);
        send(R.id.send_SHealth);
        // One toast for each of the two buttons pressed, and the latest is the no-reading message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.no_value_body_temperature), ShadowToast.getTextOfLatestToast());
        assertEquals(rows, healthRows(main, today)[0], 0);
        // Destroys the first activity before the second measured run, so only one MainActivity is
        // live.
        destroyAll();
        main = measured(null, true);
        float value = body(main).tempValue;
        // Presses the edit button in the user picker, which starts the user editor instead of
        // saving.
        send(R.id.phone).findViewById(R.id.user_edit_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingUserEditActivity.class.getName(), next.getComponent().getClassName());
        SettingUserEditActivity edit = open(SettingUserEditActivity.class, next);
        // Adding a user and then tapping the first user row files the pending reading under that
        // first user.
        edit.findViewById(R.id.add_image_view).performClick();
        edit.findViewById(R.id.user_edit_relative_layout_1).performClick();
        Temperature saved = Temperature.listAll(Temperature.class).get(0);
        assertEquals(UserData.listAll(UserData.class).get(0).getId().longValue(), saved.userId);
        assertEquals(value, saved.temperature, 0);
        assertEquals(TemperatureChart.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 7: gallery keeps a JPEG under Pictures; share sends a PNG under PTD300/ through the provider.
    @Test
    public void screenshotToGalleryAndShare() throws Exception {
        main = measured(null, false);
        send(R.id.gallary);
        assertEquals(main.getString(R.string.save_gallay), ShadowToast.getTextOfLatestToast());
        File[] jpgs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, jpgs.length);
        send(R.id.kakao);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; that intent's EXTRA_STREAM carries
        // the screenshot's URI.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.alronor.temperature310.provider", uri.getAuthority());
        // The file is named by the URI's last segment and resolved under PTD300 in external
        // storage.
        File png = new File(Environment.getExternalStorageDirectory(), "PTD300/" + uri.getLastPathSegment());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
    }

    // Job 8 (issue 6 slip 11): send_SHealth inserts the reading into the health store; a read of the
    // day before does not return it.
    @Test
    public void sendToSamsungHealth() throws Exception {
        main = measured(null, true);
        float value = body(main).tempValue;
        long today = System.currentTimeMillis() / DAY * DAY;
        // Counts for today and the day before are taken first, so the test holds whatever rows the
        // store already has.
        float before = healthRows(main, today)[0];
        float dayBefore = healthRows(main, today - DAY)[0];
        send(R.id.send_SHealth);
        float[] after = healthRows(main, today);
        assertEquals(before + 1, after[0], 0);
        assertEquals(value, after[1], 0);
        assertEquals(dayBefore, healthRows(main, today - DAY)[0], 0);
    }
}
