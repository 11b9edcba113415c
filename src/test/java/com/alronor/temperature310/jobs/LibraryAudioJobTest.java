/*
 * Robolectric tests of the temperature library's audio path. They cover the tone players, the
 * reading thread that decodes PCM from the recorder, and that thread's handling of a broken
 * recorder. Audio comes from AudioDongleJobTest helpers that build a packet, wrap it as PCM and
 * queue it as the recorder's source. The library keeps its state in static fields of PTDCommon and
 * Utils, so the tests read and set those fields directly. reset() clears the audio source, the
 * plugged flag and the connection flag after each test.
 */
package com.alronor.temperature310.jobs;

import static com.alronor.temperature310.jobs.AudioDongleJobTest.await;
import static com.alronor.temperature310.jobs.AudioDongleJobTest.pcm;
import static com.alronor.temperature310.jobs.AudioDongleJobTest.pkt4;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.alronor.temperandroid.partrontemperlib.Common.PTDCommon;
import com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference;
import com.alronor.temperandroid.partrontemperlib.temperature.TempReadThread;
import com.alronor.temperandroid.partrontemperlib.temperature.Utils;
import com.alronor.temperature310.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Job 19: the library's tone, raw clips, and audio decode. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAudioJobTest {

    @After
    public void reset() {
        AudioDongleJobTest.plugged = false;
        ShadowAudioRecord.clearSource();
        PTDCommon.ConnectionStatus = false;
    }

    // Job 19: clips by the library's R ids (same resources as the app's), tone, PCM to a corrected reading in °F.
    @Test
    public void libraryDecodesPcmAndStopsTone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a length of 1000 ms with no prepare delay, so MediaPlayer
        // creation succeeds under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Utils.setplaySound2(app);
        // The library and the app share raw resources, so the players' source ids equal the app's
        // R.raw ids.
        assertEquals(R.raw.square_4000_2sec, shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(Utils.class, "Sound_ptd100")).getSourceResId());
        assertEquals(R.raw.square_4000_1min, shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(Utils.class, "Sound_ptd200")).getSourceResId());
        // The connection flag is set so the tone thread starts. Firmware starts at 0, so the later
        // value of 2 can only come from the decoded packet.
        PTDCommon.ConnectionStatus = true;
        PTDCommon.firmware_version = 0;
        Utils.playSound2(0);
        assertNotNull(Utils.mSoundPlayThread);

        AudioDongleJobTest.play(pcm(pkt4(3650, 3650, 2500, 2)));
        TempReadThread t = new TempReadThread();
        t.start();
        // The test waits for at least two successful decodes before interrupting the thread. It
        // then reads the handler's last values by reflection: object 36.5 and corrected body 36.6.
        // After the decode, the tone thread has also been cleared.
        await(() -> PTDCommon.Success_Count > 1);
        t.interrupt();
        t.join(2000);
        Object h = ReflectionHelpers.getField(t, "myHandler");
        assertEquals(36.6f, (float) ReflectionHelpers.getField(h, "temphuman_temp"), 0);
        assertEquals(36.5f, (float) ReflectionHelpers.getField(h, "tempobject_temp"), 0);
        assertEquals(2, PTDCommon.firmware_version);
        assertNull(Utils.mSoundPlayThread);
        TemperaturePreference.get().setKeyTempUnit(1);
        // With unit 1 the value is given in Fahrenheit: 36.6 × 9/5 + 32 = 97.88, shown as 97.9
        // followed by the degree sign and F.
        assertEquals("97.9\u02daF", new Utils().rtnTempUnitvalue(36.6f, true));
    }

    // Recorder failures: one that failed to initialise (microphone refused) is released and the thread
    // ends without an exception (find 13); reads that keep failing still let an interrupt end it (find 18).
    @Test
    public void recorderFailuresEndTheThread() throws Exception {
        Throwable[] died = new Throwable[1];
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 20480);
        // Forcing the state to uninitialised makes the recorder look like one the microphone
        // refused, before the thread touches it.
        ReflectionHelpers.setField(rec, "mState", AudioRecord.STATE_UNINITIALIZED);
        TempReadThread t = new TempReadThread();
        ReflectionHelpers.setField(t, "mAudioRecorder", rec);
        // Any exception escaping run() is stored in died, so the assertion below can see it.
        t.setUncaughtExceptionHandler((th, e) -> died[0] = e);
        PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_START;
        t.start();
        t.join(2000);
        assertNull(died[0]);
        assertNull(ReflectionHelpers.getField(t, "mAudioRecorder"));
        // The thread must have released and nulled its recorder and set the shared status back to
        // STOP.
        assertEquals(PTDCommon.TEMPREADTHREAD_STOP, PTDCommon.TEMPREADTHREAD_STATUS);

        // Every read now fails with ERROR_DEAD_OBJECT. Once the thread reports START, it must
        // still notice the interrupt and end within the two-second join.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int size, boolean blocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        t = new TempReadThread();
        t.start();
        await(() -> PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_START);
        t.interrupt();
        t.join(2000);
        assertFalse(t.isAlive());
    }
}
