/*
 * Feeds MainActivity synthetic microphone PCM through a Robolectric AudioRecord source and checks
 * what the surface page and connection state show. pkt4 packs values into nibbles, pcm turns
 * nibbles into pulse-width square waves, and play serves a sync burst and then that frame once
 * every 40 reads while plugged is true. The reader runs on its own thread, so tests poll with
 * await, which sleeps and idles the main looper. Static state in PTDCommon, MainActivity and Utils
 * is reset before and after each test.
 */
package com.alronor.temperature310.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.widget.TextView;

import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.temperature.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job 2 (audio-jack dongle into MainActivity's pages). */
@RunWith(RobolectricTestRunner.class)
public class AudioDongleJobTest {
    /**
     * Amplitude 20000 matches the level run() writes into frames.
     */
    static final short[] SYNC = sync(20000);
    /**
     * These two are shared between the test thread and the audio reader thread, so volatile makes
     * each side's writes visible to the other.
     */
    static volatile boolean plugged;
    static volatile int reads;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Start burst: level changes every 2 samples at the given amplitude. */
    public static short[] sync(int amp) {
        short[] s = new short[512];
        // (i & 2) changes every two indices, so the 512 samples go +amp, +amp, -amp, -amp and so
        // on.
        for (int i = 0; i < s.length; i++) s[i] = (short) ((i & 2) == 0 ? amp : -amp);
        return s;
    }

    /** One frame: lead-in low, the 40-sample preamble (top bit of nibble 0), then 40-sample 1s and 20-sample 0s. */
    public static short[] pcm(int... nib) {
        // The 200 covers the lead-in (10), the preamble (40) and the tail (5). Each nibble needs
        // at most 4 bits × 40 samples = 160. Unused samples stay zero.
        short[] s = new short[200 + nib.length * 160];
        // The chained runs write 10 low, 20 high and 20 low, and return index 50, where the bits
        // start.
        int i = run(s, run(s, run(s, 0, -1, 10), 1, 20), -1, 20);
        // k starts at 1 because bit 0 of the first nibble is the preamble. Bits go from high to
        // low within each nibble: for pkt4's leading 9 = 1001, the preamble is its first 1 and 0,
        // 0, 1 follow.
        for (int k = 1; k < nib.length * 4; k++) {
            int h = (nib[k / 4] >> (3 - k % 4) & 1) == 1 ? 20 : 10;
            i = run(s, run(s, i, 1, h), -1, h);
        }
        // A short high run puts an edge after the last bit's low half.
        run(s, i, 1, 5);
        return s;
    }

    private static int run(short[] s, int i, int sign, int n) {
        // Fills n samples from i with ±20000 and returns the next free index, so the calls can be
        // chained.
        Arrays.fill(s, i, i + n, (short) (sign * 20000));
        return i + n;
    }

    /** Packet type 4: object, human, ambient (x100, low nibble first) and firmware. */
    public static int[] pkt4(int obj, int hum, int amb, int fw) {
        // Slots 0 and 1 hold 9 and 4, slots 2–3 stay 0, slots 4–15 hold three values as four
        // nibbles each with the low nibble first, and slot 16 holds fw. For example, obj 3650 =
        // 0x0E42 gives 2, 4, 14, 0.
        int[] p = {9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, fw};
        for (int k = 0; k < 4; k++) {
            // Shift binds tighter than &, so this reads (obj >> 4k) & 15.
            p[4 + k] = obj >> 4 * k & 15;
            p[8 + k] = hum >> 4 * k & 15;
            p[12 + k] = amb >> 4 * k & 15;
        }
        return p;
    }

    /** The microphone: while plugged, a start burst, the frame, then 38 reads of silence, over and over. */
    static void play(short[] frame) {
        plugged = true;
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int size, boolean blocking) {
                // Every 40 reads form a cycle: read 0 returns SYNC, read 1 the frame, and reads
                // 2–39 silence. When unplugged, every read is silence but still reports size
                // samples.
                int k = reads++ % 40;
                Arrays.fill(b, off, off + size, (short) 0);
                if (plugged && k < 2) {
                    short[] src = k == 0 ? SYNC : frame;
                    // If the buffer is smaller than the source, only size samples are copied;
                    // otherwise the rest of the buffer stays zero.
                    System.arraycopy(src, 0, b, off, Math.min(size, src.length));
                }
                return size;
            }
        });
    }

    static void await(BooleanSupplier c) throws InterruptedException {
        // Polls for up to 500 × 10 ms, about 5 s, and idles the main looper each time so work
        // posted from the reader thread runs. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(c.getAsBoolean());
    }

    @Before
    @After
    public void reset() {
        // Clearing the source sends later AudioRecords back to Robolectric's default. The media
        // provider below gives every data source a 1000 ms length and no preparation delay.
        plugged = false;
        ShadowAudioRecord.clearSource();
        PTDCommon.surfaceMeasureStatus = false;
        PTDCommon.displayTemperatureStatus = false;
        PTDCommon.ConnectionStatus = false;
        PTDCommon.firmware_version = 0;
        PTDCommon.PRate = 0;
        PTDCommon.KFDA = false;
        MainActivity.sound_flag = false;
        Utils.mSoundPlayThread = null;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // Job 2: surface start runs TempReadThread on microphone PCM; the reading shows, unplug stops the tone (slip 9).
    @Test
    public void audioDongleReadingReachesSurfacePage() throws Exception {
        // pkt4(3650, 3650, 2500, 3) encodes 36.50 for both the object and human values, so the
        // page must show "36.5".
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        play(pcm(pkt4(3650, 3650, 2500, 3)));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertEquals(MainActivity.Connected.False, main.getUsbConnectState());
        // Page 1 is the surface page. Its fragment is found by the tag FragmentPagerAdapter gives
        // it: android:switcher:<pager id>:<position>.
        MainActivity.viewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.surface_start_button).performClick();
        TextView value = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":1")
                .getView().findViewById(R.id.value_text_view);
        await(() -> "36.5".equals(value.getText().toString()));
        assertEquals(MainActivity.Connected.True, main.getUsbConnectState());
        await(() -> Utils.mSoundPlayThread != null);

        // Clearing plugged stops the frames, and the 100 ms pause gives the reader thread time to
        // pick up the change. The noisy broadcast must then end the tone thread and mark the
        // dongle disconnected.
        plugged = false;
        Thread.sleep(100);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertNull(Utils.mSoundPlayThread);
        assertFalse(PTDCommon.MTP1_READY);
        assertEquals(MainActivity.Connected.False, main.getUsbConnectState());
        // Starting the tone while disconnected must leave no thread.
        Utils.startSoundThread();
        assertNull(Utils.mSoundPlayThread);
        c.pause().stop().destroy();
    }

    // Job 2: with the microphone lost (every read fails), closing MainActivity still ends TempReadThread.
    @Test
    public void lostMicrophoneReaderStopsOnClose() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read fails with ERROR_DEAD_OBJECT and counts itself, so await(reads > 0) confirms
        // the reader is running before the activity is closed.
        reads = 0;
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int size, boolean blocking) {
                reads++;
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.viewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        c.get().findViewById(R.id.surface_start_button).performClick();
        // The thread is taken from its private field before close so that it can still be joined
        // after destroy.
        Thread reader = ReflectionHelpers.getField(c.get(), "mTempReadThread");
        await(() -> reads > 0);
        c.pause().stop().destroy();
        // Waits up to 2 s for the thread to end; isAlive then shows whether closing the activity
        // stopped it.
        reader.join(2000);
        assertFalse("TempReadThread still running", reader.isAlive());
    }

    // Job 2: microphone permission refused shows the exit popup; confirm closes the app.
    @Test
    public void refusedMicrophoneShowsExitPopup() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        MainActivity.viewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.surface_start_button).performClick();
        // Without the permission, the click must not start measuring but must request
        // RECORD_AUDIO. The denial is delivered by calling the callback directly with the app's
        // request code.
        assertFalse(PTDCommon.surfaceMeasureStatus);
        String[] perm = {Manifest.permission.RECORD_AUDIO};
        assertEquals(perm[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(PTDCommon.PERMIT_ALRONOR_TEMPER_RECORD_AUDIO, perm, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Idles a second so work posted by the popup has run before the confirm click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.findViewById(R.id.popup_default_confirm_button).performClick();
        assertTrue(main.isFinishing());
        c.pause().stop().destroy();
    }
}
