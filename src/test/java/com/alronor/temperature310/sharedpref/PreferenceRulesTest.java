package com.alronor.temperature310.sharedpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preferences: fresh-install defaults and each stored type through both TemperaturePreference classes. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {

    private final TemperaturePreference app = TemperaturePreference.get();
    private final com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference lib =
            com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference.get();

    // Defaults on a fresh install, the same in the app's and the library's class.
    @Test
    public void defaults() {
        assertEquals(0, app.getTempUnit());
        assertEquals(2000, app.get_THRESHOLD());
        assertEquals(3, app.getObjectMAVR());
        assertEquals(3, lib.getAmbientMAVR());
        assertEquals(0.1, app.get_m_00(), 0);
        assertEquals(0.1, lib.get_m_00(), 0);
        assertEquals(30, lib.get_m_11());
        assertEquals(0, lib.get_SOUND_SEL());
        assertEquals(0L, lib.getAlarmStartTime());
        assertNull(app.getRecentConnectedBleAddress());
        assertFalse(app.get_S_HEALTH());
    }

    // int, long, String, double, boolean round trips; both classes share the "temperature" file.
    @Test
    public void roundTripShared() {
        app.set_THRESHOLD(1500);
        assertEquals(1500, lib.get_THRESHOLD());
        lib.setAlarmStartTime(1234567890123L);
        assertEquals(1234567890123L, app.getAlarmStartTime());
        app.setRecentConnectedBleAddress("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", lib.getRecentConnectedBleAddress());
        lib.set_m_00(0.1 + 0.2); // 0.30000000000000004 comes back exactly
        assertEquals(0.1 + 0.2, app.get_m_00(), 0);
        app.set_m_00(-0.25);
        assertEquals(-0.25, lib.get_m_00(), 0);
        app.set_S_HEALTH(true);
        assertTrue(app.get_S_HEALTH());
    }
}
