/*
 * Feeds synthetic audio-dongle data to both the app's and the library's TempReadThread and Utils,
 * and compares the results. It covers PCM frame decoding, handler packets that load coefficients
 * or carry readings, unit conversion and rounding, and per-model thresholds. Readings reach the
 * test through the callback registered on a bare MainActivity placed in MainActivity.activity.
 * setUp and tearDown reset the PTDCommon statics that these classes share.
 */
package com.alronor.temperature310.temperature;

import static com.alronor.temperature310.jobs.AudioDongleJobTest.pcm;
import static com.alronor.temperature310.jobs.AudioDongleJobTest.pkt4;
import static com.alronor.temperature310.jobs.AudioDongleJobTest.sync;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Message;

import com.alronor.temperature310.IBleInfoInterface;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.sharedpref.TemperaturePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Rules of the audio dongle in both TempReadThread / Utils copies (app and library). */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity main = new MainActivity();
    /**
     * Indices 0, 1 and 3 take the object, ambient and fourth callback values; index 2 is never
     * written.
     */
    private final float[] got = new float[4];
    private final IBleInfoInterface cb = (a, b, c, d) -> {
        got[0] = a;
        got[1] = b;
        got[3] = d;
    };

    @Before
    public void setUp() {
        PTDCommon.KFDA = false;
        PTDCommon.PTD200_FORCE = false;
        PTDCommon.firmware_version = 0;
        MainActivity.activity = main;
        main.setIBleInfoInterfaceCb(cb);
    }

    @After
    public void tearDown() {
        main.unsetIBleInfoInterfaceCb(cb);
        MainActivity.activity = null;
        PTDCommon.PRate = 0;
    }

    private void send(TempReadThread t, int... nib) {
        byte[] b = new byte[nib.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) nib[i];
        // NaN marks that no reading arrived, since a packet that yields none leaves it untouched.
        got[0] = Float.NaN;
        // Calls handleMessage directly with what 1, so the packet is processed synchronously on
        // the test thread.
        t.myHandler.handleMessage(Message.obtain(null, 1, b));
    }

    // Rule: parsePcm and pcmStarted in both copies: a clean frame, noise just under THRESH, the start burst.
    @Test
    public void pcmDecodeBothCopies() {
        int[] p = pkt4(3650, 3650, 65436, 3);
        short[] frame = pcm(p), noise = sync(1999);
        // The expected result is the packet bytes followed by one trailing zero byte.
        byte[] want = new byte[p.length + 1];
        for (int i = 0; i < p.length; i++) want[i] = (byte) p[i];
        TempReadThread t = new TempReadThread(app);
        var lib = new com.alronor.temperandroid.partrontemperlib.temperature.TempReadThread();
        assertArrayEquals(want, t.parsePcm(frame, frame.length));
        assertArrayEquals(want, lib.parsePcm(frame, frame.length));
        assertNull(t.parsePcm(noise, 512));
        assertNull(lib.parsePcm(noise, 512));
        assertTrue(t.pcmStarted(sync(2000), 512));
        assertTrue(lib.pcmStarted(sync(2000), 512));
        assertFalse(t.pcmStarted(noise, 512));
        assertFalse(lib.pcmStarted(noise, 512));
    }

    // Rule: packet types 1-3: coefficient rows latch, type 3 waits for both rows, firmware 3 ignores them.
    @Test
    public void coefficientPacketsThenRawReading() {
        TempReadThread t = new TempReadThread(app);
        int[] p1 = new int[72];
        p1[0] = 9;
        p1[1] = 1;
        p1[4] = 4;
        p1[7] = 9; // coefficient 0 = 0x0490 * 32 = 36.5 * 1024
        int[] p3 = new int[24];
        p3[0] = 9;
        p3[1] = 3;
        p3[22] = 2;
        send(t, p1);
        assertTrue(PTDCommon.MTP1_READY);
        // 0x0490 * 32 = 1168 * 32 = 37376.
        assertEquals(37376, TempReadThread.coefficients_TP[0][0]);
        p1[4] = 5;
        send(t, p1);
        // A second type-1 packet with a different byte leaves the latched row unchanged.
        assertEquals(37376, TempReadThread.coefficients_TP[0][0]);
        send(t, p3);
        assertTrue(Float.isNaN(got[0]));
        p1[1] = 2;
        p1[4] = 4;
        send(t, p1);
        send(t, p3);
        assertEquals(36.6f, got[0], 0); // 36.5 plus the default correction 0.1
        assertEquals(32.5f, got[1], 0);
        assertEquals(2, PTDCommon.firmware_version);
        // Clears the latched rows, so the type-2 packet below counts as new, this time under
        // firmware 3.
        TempReadThread.clearConfig();
        PTDCommon.firmware_version = 3;
        send(t, p1);
        assertFalse(PTDCommon.MTP2_READY);
    }

    // Rule + slip 3: type 4 with a negative object (65436 is -1.00), firmware latched once, correction off after 35 flat readings.
    @Test
    public void readingPacketsNegativeLatchAndCorrectionOff() {
        TempReadThread t = new TempReadThread(app);
        send(t, pkt4(65436, 3650, 2500, 5));
        assertEquals(-1.0f, got[0], 0);
        assertEquals(25.0f, got[1], 0);
        assertEquals(36.6f, got[3], 0);
        // 33 more packets with firmware byte 7, 34 in all.
        for (int i = 2; i <= 34; i++) send(t, pkt4(3650, 3650, 2500, 7));
        // The firmware version stays at the 5 taken from the first packet.
        assertEquals(5, PTDCommon.firmware_version);
        assertEquals(36.6f, got[3], 0);
        send(t, pkt4(3650, 3650, 2500, 7));
        // The 35th flat reading turns the 0.1 correction off, so 36.5 shows as read.
        assertEquals(36.5f, got[3], 0);
    }

    // Rule: units and rounding in both Utils copies; library plusOrMinus (slip 3) and its boundary.
    @Test
    public void unitsAndRounding() {
        Utils u = new Utils();
        var lu = new com.alronor.temperandroid.partrontemperlib.temperature.Utils();
        assertEquals("36.6\u02daC", u.rtnTempUnitvalue(36.56f, true));
        assertEquals(36.57f, u.roundUp2(36.565, 2), 0);
        TemperaturePreference.get().setKeyTempUnit(1);
        // Unit 1 converts to Fahrenheit: 36.6 × 1.8 + 32 = 97.88, shown as 97.9.
        assertEquals("97.9", u.rtnTempUnitvalue(36.6f, false));
        assertEquals("97.9\u02daF", lu.rtnTempUnitvalue(36.6f, true));
        // 65436 − 65536 = −100, while 61440 comes back unchanged, on the positive side of the
        // boundary.
        assertEquals(-100f, lu.plusOrMinus(65436f), 0);
        assertEquals(61440f, lu.plusOrMinus(61440f), 0);
    }

    // Slips 7 and 8: model thresholds in the app's and the library's setThreshold.
    @Test
    public void modelThresholds() {
        // Each copy picks its threshold from the build model when constructed, so the model is set
        // first.
        ShadowBuild.setModel("TG-L900S");
        new TempReadThread(app);
        assertEquals(10000, PTDCommon.THRESH);
        ShadowBuild.setModel("LG-F240K");
        new com.alronor.temperandroid.partrontemperlib.temperature.TempReadThread();
        assertEquals(5500, com.alronor.temperandroid.partrontemperlib.temperature.TempReadThread.THRESH);
    }
}
