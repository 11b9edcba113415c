package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.TemperatureMainBodyFragment;
import com.alronor.temperature310.temperature.TempReadThread;
import com.alronor.temperature310.usb.UsbControllor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 4: body measurement, its range and retry rules, slips 5 and 6 of issue 6. */
@RunWith(RobolectricTestRunner.class)
public class BodyMeasureJobTest {
    static ActivityController<MainActivity> ctl;

    /** Resets statics, opens MainActivity, USB reports connected. */
    static void start() throws Exception {
        PTDCommon.KFDA = false;
        PTDCommon.SendON = true;
        PTDCommon.timerwork = 0;
        PTDCommon.firmware_version = 1;
        PTDCommon.displayTemperatureStatus = false;
        PTDCommon.surfaceMeasureStatus = false;
        TempReadThread.smconfig = 0;
        Field f = TemperatureMainBodyFragment.class.getDeclaredField("mBlecount");
        f.setAccessible(true);
        f.setInt(null, 0);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        UsbControllor.getInstance().onConnect();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static View page(int i) {
        return ctl.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + i).getView();
    }

    static String text(int page, int id) {
        return ((TextView) page(page).findViewById(id)).getText().toString();
    }

    static int mark() {
        ImageView v = page(0).findViewById(R.id.body_mark);
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    /** Taps start, confirms the guide if it shows (never: its "don't show" box) and waits out the self-timer. */
    static void go(boolean never) {
        int n = ShadowDialog.getShownDialogs().size();
        page(0).findViewById(R.id.start_btn_image_view).performClick();
        if (ShadowDialog.getShownDialogs().size() > n) {
            Dialog d = ShadowDialog.getLatestDialog();
            ((CheckBox) d.findViewById(R.id.guide_disable_check)).setChecked(never);
            d.findViewById(R.id.btn_measure).performClick();
        }
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
    }

    /** Six readings as the dongle readers hand them over: five buffered, the sixth makes the result. */
    static void feed(float temp, float acc) {
        for (int i = 0; i < 6; i++) {
            new MainActivity().returnIBleInforInterfaceCb(temp, 30f, 25f, acc);
        }
    }

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
    }

    // Job 4: start, guide, self-timer, averaged and compensated result with mark and scale position;
    // readings that arrive during the self-timer do not count (issue 14.15).
    @Test
    public void bodyMeasurementShowsResultWithMark() {
        page(0).findViewById(R.id.start_btn_image_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_measure).performClick();
        feed(0f, 30f);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNotEquals("Measuring...", text(0, R.id.value_text_view));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Measuring...", text(0, R.id.value_text_view));
        for (float acc : new float[] {20f, 20f, 20f, 34.8f, 35.2f, 20f}) {
            new MainActivity().returnIBleInforInterfaceCb(0f, 30f, 25f, acc);
        }
        assertEquals("36.9", text(0, R.id.object_temp));
        assertEquals(R.drawable.mark_a, mark());
        assertEquals(117f, page(0).findViewById(R.id.body_mark).getY(), 0f);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("", text(0, R.id.value_text_view));
    }

    // Slip 5 / rule: a raw 30.0 gives no result and no mark; Retry shows 5 s after the start;
    // the next start averages its own readings (issue 10.1).
    @Test
    public void outOfRangeGivesNoResultThenRetry() {
        go(false);
        feed(0f, 30f);
        assertEquals(0, mark());
        assertEquals("Measuring...", text(0, R.id.value_text_view));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Retry", text(0, R.id.value_text_view));
        go(false);
        feed(0f, 35f);
        assertEquals("36.9", text(0, R.id.object_temp));
    }

    // Slip 6: firmware 0 averages temp; here to a high reading with mark_h.
    @Test
    public void firmwareZeroAveragesTemp() {
        PTDCommon.firmware_version = 0;
        go(false);
        feed(36.6f, 0f);
        assertEquals("38.2", text(0, R.id.object_temp));
        assertEquals(R.drawable.mark_h, mark());
    }
}
