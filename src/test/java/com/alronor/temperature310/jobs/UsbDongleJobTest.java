/*
 * Simulates the dongle as a USB CDC serial device through Robolectric's UsbManager shadow,
 * attaches it and grants permission. It then pushes 20-byte frames through the opened connection,
 * or straight into EventServiceImpl.onNewData, and checks what reaches a callback registered on
 * MainActivity. frame builds a one-byte checksum, and await polls until the expected number of
 * callbacks has arrived.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.*;

import com.alronor.temperature310.IBleInfoInterface;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.usb.EventServiceImpl;
import com.alronor.temperature310.usb.UsbConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 3: the dongle through USB serial. */
@RunWith(RobolectricTestRunner.class)
public class UsbDongleJobTest {
    /**
     * Copy-on-write, so the polling loop can read while the callback adds.
     */
    private final List<float[]> got = new CopyOnWriteArrayList<>();
    private final IBleInfoInterface cb = (a, b, c, d) -> got.add(new float[]{a, b, c, d});
    private ActivityController<MainActivity> ctl;
    private MainActivity main;

    @Before
    public void start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        main.setIBleInfoInterfaceCb(cb);
        // A communication interface with no endpoints and a data interface with bulk IN 0x81
        // (20-byte packets) and bulk OUT 0x02 (64-byte packets); bit 7 of the address marks IN.
        UsbInterface comm = new UsbInterface(0, 0, "c", UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new UsbEndpoint[0]);
        UsbInterface data = new UsbInterface(1, 0, "d", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 20, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, "x", 0, 0);
        conf.setInterfaces(new UsbInterface[]{comm, data});
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x16d0, 0x087e, 2, 0, 0, "m", "p", "1",
                new UsbConfiguration[]{conf}, "s", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String p) { return "s"; } });
        UsbManager um = main.getSystemService(UsbManager.class);
        // Registered without permission first, so the attach broadcast alone must leave the state
        // False.
        shadowOf(um).addOrUpdateUsbDevice(dev, false);
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dev));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.Connected.False, main.getUsbConnectState());
        // Permission is granted only now, and the grant broadcast then opens the connection.
        shadowOf(um).addOrUpdateUsbDevice(dev, true);
        main.sendBroadcast(new Intent(UsbConstant.INTENT_ACTION_GRANT_USB).putExtra(UsbManager.EXTRA_DEVICE, dev)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.Connected.True, main.getUsbConnectState());
    }

    @After
    public void stop() {
        main.unsetIBleInfoInterfaceCb(cb);
        ctl.pause().stop().destroy();
    }

    static byte[] frame(String s) {
        byte[] f = Arrays.copyOf(s.getBytes(), 20);
        // Byte 19 starts at 0 from the padding, and subtracting the first 19 bytes makes all 20
        // sum to 0 modulo 256: if they add up to 300, byte 19 becomes 212 unsigned, and 300 + 212
        // = 512.
        for (int i = 0; i < 19; i++) f[19] -= f[i];
        return f;
    }

    private void await(int n) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper so posted callbacks run;
        // the count must then equal n exactly, so extra callbacks fail too.
        for (int i = 0; i < 500 && got.size() < n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(n, got.size());
    }

    // Job 3: a frame from the dongle reaches the fragments' callback, corrected; a bad checksum gives nothing.
    @Test
    public void dongleFrameReachesCallback() throws Exception {
        UsbDeviceConnection conn = ReflectionHelpers.getField(EventServiceImpl.getInstance(), "mUsbDeviceConnection");
        byte[] good = frame("0025000036500036001");
        byte[] bad = good.clone();
        // Changing one byte breaks the checksum, so this frame must produce no callback.
        bad[3] = '6';
        shadowOf(conn).writeIncomingData(good);
        await(1);
        assertArrayEquals(new float[]{36.5f, 25f, 0f, 36.1f}, got.get(0), 0.001f);
        shadowOf(conn).writeIncomingData(bad);
        shadowOf(conn).writeIncomingData(good);
        await(2);
        assertArrayEquals(got.get(0), got.get(1), 0.001f);
    }

    // Rule: short reads are gathered into 20-byte frames, bytes past a frame start the next one;
    // a longer read is checked on its first 20 bytes.
    @Test
    public void shortReadsMakeOneFrame() throws Exception {
        EventServiceImpl svc = (EventServiceImpl) EventServiceImpl.getInstance();
        byte[] f = frame("0025000036500036001");
        // 12 bytes alone are not a frame; the remaining 8 complete it.
        svc.onNewData(Arrays.copyOf(f, 12));
        ShadowLooper.idleMainLooper();
        assertEquals(0, got.size());
        svc.onNewData(Arrays.copyOfRange(f, 12, 20));
        await(1);
        assertArrayEquals(new float[]{36.5f, 25f, 0f, 36.1f}, got.get(0), 0.001f);
        byte[] two = Arrays.copyOf(f, 40);
        System.arraycopy(f, 0, two, 20, 20);
        // Chunks 0–12, 12–24, 24–36 and 36–40: the first frame completes inside the second chunk,
        // and its last 4 bytes begin a frame that completes with the last chunk, giving two more
        // callbacks.
        for (int i = 0; i < 40; i += 12) svc.onNewData(Arrays.copyOfRange(two, i, Math.min(i + 12, 40)));
        await(3);
        // One 24-byte read yields one callback, from its first 20 bytes.
        svc.onNewData(Arrays.copyOf(two, 24));
        await(4);
    }
}
