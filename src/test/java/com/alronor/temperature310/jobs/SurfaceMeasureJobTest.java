/*
 * Checks the surface page, page 1 of MainActivity, by feeding readings and reading back the shown
 * value. It covers the material buttons, the emissivity wheel, start and stop, Fahrenheit, the
 * ambient display and out-of-range values. setUp reuses BodyMeasureJobTest.start, so ctl, page and
 * text refer to the activity that class opens, and tearDown destroys it.
 */
package com.alronor.temperature310.jobs;

import static com.alronor.temperature310.jobs.BodyMeasureJobTest.ctl;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.page;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.WheelView;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.usb.UsbControllor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 5: surface measurement, slips 1 and 2 of issue 6. */
@RunWith(RobolectricTestRunner.class)
public class SurfaceMeasureJobTest {

    /** One reading from the dongle (object, ambient); returns the value shown. */
    static String read(float obj, float amb) {
        // A bare MainActivity instance delivers the reading; the value is then read from page 1 of
        // the running activity.
        new MainActivity().returnIBleInforInterfaceCb(obj, amb, 0f, obj);
        return text(1, R.id.value_text_view);
    }

    static void tap(int id) {
        page(1).findViewById(id).performClick();
    }

    @Before
    public void setUp() throws Exception {
        BodyMeasureJobTest.start();
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
    }

    // Job 5 and slip 1: materials, EMS wheel, start / stop, unit, progress, out of range, Ambient.
    @Test
    public void surfaceMeasurement() {
        tap(R.id.surface_start_button);
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.view_stop_container).getVisibility());
        assertEquals("36.5", read(36.5f, 25f));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.circle_progress).getVisibility());
        tap(R.id.view_met_container);
        // Selecting metal turns the same 36.5 reading into 57.8.
        assertEquals("57.8", read(36.5f, 25f));
        tap(R.id.view_ems_container);
        ShadowLooper.idleMainLooper();
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
        // Scrolls the wheel to offset 80 and releases the touch so it settles there; the item
        // picked gives 41.1 for the same reading.
        wheel.scrollTo(0, 2 * 40);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("41.1", read(36.5f, 25f));
        // Unit 1 is Fahrenheit: 36.5 × 1.8 + 32 = 97.7.
        TemperaturePreference.get().setKeyTempUnit(1);
        tap(R.id.view_nom_container);
        assertEquals("97.7", read(36.5f, 25f));
        tap(R.id.view_tem_container);
        // The ambient button shows the 25 ambient value instead: 25 × 1.8 + 32 = 77.0.
        assertEquals("77.0", read(36.5f, 25f));
        assertEquals("Out of range", read(200f, 25f));
        tap(R.id.surface_stop_button);
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.surface_start_button).getVisibility());
        // After stop, even an in-range reading shows Out of range.
        assertEquals("Out of range", read(36.5f, 25f));
    }

    // Slip 2: a re-created surface view highlights Normal and corrects with Normal's emissivity.
    @Test
    public void recreatedViewResetsToNormal() {
        tap(R.id.view_met_container);
        ctl.recreate();
        // The connection is reported again after recreation, before measuring.
        UsbControllor.getInstance().onConnect();
        ImageView nom = page(1).findViewById(R.id.ic_nom);
        // Normal's icon shows its on drawable after recreation, even though metal was chosen
        // before.
        assertEquals(R.drawable.meterial_nom_on, shadowOf(nom.getDrawable()).getCreatedFromResId());
        tap(R.id.surface_start_button);
        assertEquals("36.5", read(36.5f, 25f));
    }
}
