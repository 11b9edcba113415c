package com.alronor.temperandroid.partrontemperlib.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18 and TemperLib's rules; plain JUnit, TemperLib needs no Android. */
public class TemperLibTest {

    /** Packet as the PCM decoder gives it: 4 header bytes, then each word as low and high nibble. */
    private static byte[] packet(int... words) {
        byte[] b = new byte[4 + 2 * words.length];
        for (int i = 0; i < words.length; i++) {
            b[4 + 2 * i] = (byte) (words[i] & 0xF);
            b[5 + 2 * i] = (byte) (words[i] >> 4);
        }
        return b;
    }

    // Job 18: app's TempReadThread packet types 1 and 3, then the body fragment's chain and FT.
    @Test
    public void job18Chain() {
        int[] serial = new int[34];
        serial[0] = 0x04; serial[1] = 0x70; // c0 = 0x470 * 32 = 36352
        serial[3] = 0x40;                   // c1 = 0x40 * 32 = 2048
        int[] mtp = new int[34];
        int[] c = new int[14];
        TemperLib.P_make_data(packet(serial), mtp);
        TemperLib.P_Coeff_calc_2(mtp, c);
        double[] raw = new double[2];
        TemperLib.P_make_raw_data(packet(0, 0xC0, 0, 0, 0x80, 0, 0), raw);
        double obj = TemperLib.P_ApplyTPCoefficientsToRawData(c, raw[0], raw[1]);
        double amb = TemperLib.P_GetCorrectedTemp_TP(c, raw[1]);
        assertEquals(36.5, obj, 1e-9); // (2048 * 0.5 + 36352) / 1024
        assertEquals(32.5, amb, 1e-5);

        TemperLib lib = new TemperLib();
        double sum = 0;
        for (int n = 1; n <= 5; n++) { // MAVR 3 and m_00 0.1, m_11 30 are the preference defaults
            float a = lib.P_MAVR_AmbDegree((float) amb, 3);
            double slope = lib.P_MAVR_slope((float) lib.P_MAVRGetSlopeByDegree(a));
            float o = lib.P_MAVR_Degree((float) obj, 3);
            assertTrue(lib.P_slope_abs(0.002f, (float) slope));
            if (n >= 4) sum += o + slope * 30 + 0.1;
        }
        TemperLib body = new TemperLib();
        double to = body.P_get_finalTargetTemp(body.P_get_sTs(1.0, body.P_get_sTmeas(sum / 2), amb));
        assertEquals(38.19, body.P_FT_Algorithm(to), 0.005); // FT(36.6), above the 38.1 mark_h band
    }

    // Coeff_calc_2: 3-bit high fields from words 28..33, sign-magnitude, scaled by 32.
    @Test
    public void coeffSignMagnitude() {
        int[] s = new int[34];
        s[0] = 0x12; s[1] = 0x34; // c0 field 2: (0x20000 | 0x1234) * 32
        s[2] = 0x01;              // c1 field 5: -(0x10100) * 32
        s[27] = 0x05;             // c13 field 4: -(0x5) * 32
        s[29] = 2 | 5 << 3;       // word 0
        s[32] = 0x08;             // word 2, field 3 = 4 << 9
        int[] c = new int[14];
        TemperLib.P_Coeff_calc_2(s, c);
        assertEquals(4343424, c[0]);
        assertEquals(-2105344, c[1]);
        assertEquals(-160, c[13]);
        assertEquals(0, c[2]);
    }

    // ApplyTPCoefficientsToRawData and GetCorrectedTemp_TP use every coefficient they read.
    @Test
    public void tpCoefficients() {
        int[] c = {35837, 2048, 4, 8, 16, 4, 2, 4, 8, 16, 8, 1 << 19, 1 << 20, -(1 << 20)};
        // ambient (12582912 - 2^23) / 2^23 = 0.5 -> 16/16 + 8/8 + 4/4 + 2/2 + 4 = 8;
        // object 2^22 - 8 + 8 = 2^22 -> 0.5; (16/16 + 8/8 + 4/4 + 2048/2 + 35837) / 1024 = 36
        assertEquals(36.0, TemperLib.P_ApplyTPCoefficientsToRawData(c, 12582912, 12582912), 1e-9);
        // 2^21 + 4 * 2^19 = 2^22; 2^23 + 2^22 * 2^22 / 2^23 = 1.25 * 2^23;
        // * (2^23 - 2^22 * 1.25) / 2^23 = 3932160; 3932160 / 16777215 * 105 - 20
        assertEquals(4.6093765, TemperLib.P_GetCorrectedTemp_TP(c, 8388608 + (1 << 21)), 1e-6);
    }

    // make_raw_data: entry 0 skipped, entries 1..3 and 4..6 packed to 24 bits; a short input leaves 0.
    @Test
    public void rawDataPacking() {
        double[] raw = new double[2];
        TemperLib.P_make_raw_data(packet(0xFF, 0x12, 0x34, 0x56, 0xAB, 0xCD, 0xEF), raw);
        assertEquals(0x123456, raw[0], 0);
        assertEquals(0xABCDEF, raw[1], 0);
        raw = new double[2];
        TemperLib.P_make_raw_data(packet(0xFF, 0x12, 0x34, 0x56), raw);
        assertEquals(0x123456, raw[0], 0);
        assertEquals(0, raw[1], 0);
    }

    // MAVR_Degree / MAVR_AmbDegree / MAVR_slope: running mean until full, then drop one max and one min.
    @Test
    public void trimmedAverages() {
        TemperLib lib = new TemperLib();
        float[] in = {1, 2, 3, 4, 5, 100, 0};
        float[] out = {1, 1.5f, 2, 2.5f, 3, 4, 4}; // (2+3+4+5+100-2-100)/3, (3+4+5+100+0-0-100)/3
        for (int i = 0; i < in.length; i++) {
            assertEquals(out[i], lib.P_MAVR_Degree(in[i], 5), 1e-6);
            assertEquals(out[i], lib.P_MAVR_AmbDegree(in[i], 5), 1e-6);
        }
        double m = 0;
        for (int k = 0; k < 20; k++) m = lib.P_MAVR_slope(k * 0.001);
        assertEquals(0.0095, m, 1e-9);
        // window 0.001..0.019 and 1.0: drop 0.001 and 1.0, (0.002 + ... + 0.019) / 18
        assertEquals(0.0105, lib.P_MAVR_slope(1.0), 1e-9);
    }

    // MAVRGetSlopeByDegree: newest minus oldest, / intervals so far while filling, / 19 when full; slope_abs strict.
    @Test
    public void slope() {
        TemperLib lib = new TemperLib();
        assertEquals(0, lib.P_MAVRGetSlopeByDegree(20.0), 0);
        assertEquals(0.1, lib.P_MAVRGetSlopeByDegree(20.1), 1e-9);
        double s = 0;
        for (int k = 2; k <= 20; k++) s = lib.P_MAVRGetSlopeByDegree(20.0 + 0.1 * k);
        assertEquals(0.1, s, 1e-9); // (22.0 - 20.1) / 19
        assertTrue(lib.P_slope_abs(0.002f, -0.001f));
        assertFalse(lib.P_slope_abs(0.002f, 0.002f));
    }

    // Emissivity chain: inverses at emissivity 1; at 0.32 the reflected ambient share is removed.
    @Test
    public void emissivityChain() {
        TemperLib lib = new TemperLib();
        assertEquals(36.5, lib.P_get_finalTargetTemp(lib.P_get_sTs(1.0, lib.P_get_sTmeas(36.5), 20)), 1e-3);
        // (1/0.32) * sTmeas(36.5) - (0.68/0.32) * Tw(25), inverted: about 57.84 (Metal at 25 degrees)
        assertEquals(57.84, lib.P_get_finalTargetTemp(lib.P_get_sTs(0.32, lib.P_get_sTmeas(36.5), 25)), 0.01);
    }
}
