/*
 * Robolectric test of the hidden mode switched on by PTDCommon.KFDA. It reuses
 * BodyMeasureJobTest's activity controller and its helpers for pages, feeds, marks and text. One
 * test walks through three steps: surface measuring with its HTTP log, body measuring with its
 * debug views, and saving, which in this mode must store 21 readings. PRate is forced to 0 so the
 * surface debug line has a known value.
 */
package com.alronor.temperature310.jobs;

import static com.alronor.temperature310.jobs.BodyMeasureJobTest.ctl;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.feed;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.go;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.mark;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.page;
import static com.alronor.temperature310.jobs.BodyMeasureJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.R;
import com.alronor.temperature310.Temperature;
import com.alronor.temperature310.UserData;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 14: hidden (KFDA) mode: surface readings go to the log address, body saves add 20 readings in °C, debug value. */
@RunWith(RobolectricTestRunner.class)
public class HiddenModeJobTest {

    @Before
    public void setUp() throws Exception {
        BodyMeasureJobTest.start();
        PTDCommon.KFDA = true;
        PTDCommon.PRate = 0;
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
    }

    @Test
    public void hiddenModeExtras() throws Exception {
        BlockingQueue<String> got = new ArrayBlockingQueue<>(10);
        // A local HTTP server on a fixed port stands in for the log address. Each request's path
        // and query go into a queue and get an empty 200 reply, since a length of -1 sends no
        // body.
        HttpServer log = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        log.createContext("/", e -> {
            got.offer(e.getRequestURI().toString());
            e.sendResponseHeaders(200, -1);
            e.close();
        });
        log.start();
        try {
            page(1).findViewById(R.id.surface_start_button).performClick();
            SurfaceMeasureJobTest.read(36.5f, 25f);
            // The test waits up to ten seconds because the upload runs off the test thread. A null
            // result makes the assertion below fail.
            String uri = got.poll(10, TimeUnit.SECONDS);
            // Values are sent with two decimals, so 36.5 becomes 36.50 and 25 becomes 25.00.
            assertTrue(uri, uri.startsWith("/log?sm1=36.50&sm2=36.50&ambient=25.00&"));
            assertEquals("PRate : 0.0", text(1, R.id.surface_debug));
        } finally {
            log.stop(1);
        }
        page(1).findViewById(R.id.surface_stop_button).performClick();

        // In hidden mode a raw feed of 20 is shown unchanged, with the Celsius mark and the debug
        // panel visible. After go(false) one dialog is showing. A feed of 35 then shows 36.9,
        // while the debug line keeps the raw 35.0.
        go(true);
        feed(0f, 20f);
        assertEquals("20.0", text(0, R.id.object_temp));
        assertEquals(R.drawable.mark_c, mark());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.debug_view).getVisibility());
        go(false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        feed(0f, 35f);
        assertEquals("36.9", text(0, R.id.object_temp));
        assertTrue(text(0, R.id.debug_value).startsWith("Value : 35.0"));

        new UserData("A").save();
        TemperaturePreference.get().setKeyTempUnit(1);
        ctl.get().findViewById(R.id.main_send_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_btn_1).performClick();
        // The unit preference was set to 1 just before saving. Still, 21 rows are saved and each
        // must lie between 32 and 42, a Celsius range, so stored values are not converted to the
        // display unit.
        List<Temperature> saved = Temperature.listAll(Temperature.class);
        assertEquals(21, saved.size());
        for (Temperature t : saved) assertTrue(String.valueOf(t.temperature), t.temperature >= 32 && t.temperature <= 42);
    }
}
