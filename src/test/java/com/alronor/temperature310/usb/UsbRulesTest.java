package com.alronor.temperature310.usb;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.alronor.temperature310.IBleInfoInterface;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.usb.parser.TempHandler;
import com.alronor.temperature310.usb.parser.TempReadParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alronor.temperature310.usb.parser.Temp;

/** Rules of the USB dongle's reading path: frame parsing and TempHandler's correction. */
@RunWith(RobolectricTestRunner.class)
public class UsbRulesTest {
    private final MainActivity main = new MainActivity();
    private float[] last;
    private final IBleInfoInterface cb = (a, b, c, d) -> last = new float[]{a, b, c, d};

    @Before
    public void register() {
        MainActivity.activity = main;
        main.setIBleInfoInterfaceCb(cb);
    }

    @After
    public void unregister() {
        main.unsetIBleInfoInterfaceCb(cb);
        MainActivity.activity = null;
    }

    private static TempHandler handler() {
        TempHandler h = new TempHandler();
        h.setInitailize();
        return h;
    }

    private float[] feed(TempHandler h, float amb, float obj, float hum) {
        h.handleMessage(Message.obtain(h, 1, new Temp(amb, obj, hum, 1)));
        return last;
    }

    // Rule: a sign digit of 1 negates its value, 'F' padding is dropped, the last digit is the version.
    @Test
    public void parserSignsAndPadding() throws Exception {
        Temp t = (Temp) new TempReadParser("1FF2500036501000122".getBytes()).getItem();
        assertEquals(-250f, t.getAmbientTemp(), 0);
        assertEquals(3650f, t.getObjectTemp(), 0);
        assertEquals(-12f, t.getHumanTemp(), 0);
        assertEquals(2, t.getVersion());
    }

    // Rule: ambient bands (below 28 / 28 to 31 / above 31) correct readings of 32 or more; objects from 90 are remapped.
    @Test
    public void ambientBandsAndObjectRemap() {
        assertEquals(36.1f, feed(handler(), 2799, 3000, 3600)[3], 0.001);
        assertEquals(35.89f, feed(handler(), 2800, 3000, 3600)[3], 0.001);
        assertEquals(35.5f, feed(handler(), 3200, 3000, 3600)[3], 0.001);
        assertEquals(31.99f, feed(handler(), 2500, 3000, 3199)[3], 0.001);
        assertEquals(89.99f, feed(handler(), 2500, 8999, 3600)[0], 0.001);
        assertEquals(94.94f, feed(handler(), 2500, 9000, 3600)[0], 0.001);
    }

    // Issue 6 slip 4: after 70 samples the slope filter keeps unity gain; a slope of 0.006 or more adds EQ3, and EQ2 from 28.
    @Test
    public void slopeFilterKeepsUnityGain() {
        TempHandler h = handler();
        for (int i = 0; i < 300; i++) feed(h, 2000 + 2 * i, 3000, 3600);
        assertEquals(0.02f, last[2], 0.0005);
        assertEquals(36 + 30 * last[2] + 0.1f - 0.15f, last[3], 0.015);
        for (int i = 300; i < 450; i++) feed(h, 2000 + 2 * i, 3000, 3600);
        double a = last[1], eq1 = 0.00578704 * a * a * a - 0.50595238 * a * a + 14.60135582 * a - 139.31944444;
        assertEquals(36 + eq1 + 30 * last[2] + 0.1f - 0.15f, last[3], 0.015);
    }
}
