/*
 * Gathers static helpers for the temperature library: appending lines to a CSV log, formatting
 * Celsius readings in the unit stored in TemperaturePreference, decoding down-sampled bitmaps, and
 * two ways of sounding a tone. PTDCommon.SOUNDSEL picks the sound path. A value of 0 restarts or
 * stops SoundThread, and any other value drives two MediaPlayers loaded from raw resources.
 * setplaySound2 must run before any sound is played, since it builds the AudioTrack and its
 * square-wave buffer, fetches the AudioManager and loads both players. As a BroadcastReceiver, the
 * class reacts to the audio output becoming noisy by marking the connection lost, stopping sound
 * and clearing TempReadThread's config.
 */
package com.alronor.temperandroid.partrontemperlib.temperature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.alronor.temperandroid.partrontemperlib.Common.PTDCommon;
import com.alronor.temperandroid.partrontemperlib.R;
import com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference;
import com.alronor.temperandroid.partrontemperlib.util.PTDLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class Utils extends BroadcastReceiver {
    /**
     * writeLog appends this to the external storage root path, so the leading slash is required.
     */
    public  static  String finalfilename = "/log.csv";



    /**
     * Appends data and a CRLF line end to log.csv, creating the file first if it is absent. Every
     * IOException is caught and dropped, so a failed write gives the caller no sign.
     */
    public void writeLog(String data) {
        String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String nameoffile = sdpath + finalfilename;
        File myFile = new File(nameoffile);
        BufferedWriter bwriter = null;
        try {
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            try {
                // The true flag opens the file in append mode, so earlier lines stay.
                bwriter = new BufferedWriter(new FileWriter(nameoffile, true));
                bwriter.write(data);
                bwriter.write("\r\n");
                bwriter.flush();
            } catch (FileNotFoundException e1) {
                // new FileWriter() exception
            } finally {
                // close runs in finally, so the writer is released even when write throws; an
                // IOException from close falls to the outer catch.
                if (bwriter != null) bwriter.close();
            }
        }catch (IOException e2) {
            // createNewFile(), write() or close() exception
        }
    }

    public static void setVersion(int defBin){
        L.e("type : " + defBin);
    }
    ///////////////////////////////////////////// play sound ////////////////////////////////////////////////////
    private static MediaPlayer Sound_ptd100 = new MediaPlayer();
    /**
     * Sound_ptd100 serves firmware 0 and Sound_ptd200 serves firmware 200. setplaySound2 replaces
     * both.
     */
    private static MediaPlayer Sound_ptd200 = new MediaPlayer();
    private static AudioTrack mAudioTrack;
    private static short[] mBuffer;
    public static SoundThread mSoundPlayThread;
    /**
     * Stops whichever path SOUNDSEL selects. The players are paused rather than stopped, so a
     * later start() in playSound2 resumes them without a new prepare step.
     */
    public static void stopSound2(){
        if(PTDCommon.SOUNDSEL == 0) {
            stopSoundThread();
        }else {
            try {
                if (Sound_ptd100 != null && Sound_ptd100.isPlaying() == true) {
                    Sound_ptd100.pause();
                    Log.d("sound", "ptd100 stop");
                }
                if (Sound_ptd200 != null && Sound_ptd200.isPlaying() == true) {
                    Sound_ptd200.pause();
                    Log.d("sound", "ptd200 stop");
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }

    }
    /**
     * setVolumeMax dereferences this, so setplaySound2 has to run first.
     */
    private static AudioManager am;

    /**
     * Must run before playSound2() and setVolumeMax(), because am is only assigned here. It
     * releases and replaces both players, and only the second player loops.
     */
    public static void setplaySound2(Context context) {
        setSound();
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Sound_ptd100 != null) Sound_ptd100.release();
        if (Sound_ptd200 != null) Sound_ptd200.release();
        Sound_ptd100 = MediaPlayer.create(context, R.raw.square_4000_2sec);
        Sound_ptd200 = MediaPlayer.create(context, R.raw.square_4000_1min);
        Sound_ptd200.setLooping(true);
    }
    /**
     * With SOUNDSEL 0 this restarts the tone thread and ignores firmWareVer. Otherwise it
     * maximises music volume and starts the matching player only if it is not already playing, so
     * repeated calls do not restart playback. Firmware values other than 0 and 200 start nothing.
     */
    public static void playSound2(int firmWareVer) {
    if(PTDCommon.SOUNDSEL == 0) {
        restartSoundThread();
    }else {
        // busy-wait until the temperature read thread has started
        while (true){
            if(PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_START)break;
        }
        try {
            setVolumeMax();
            if(firmWareVer == 0 && Sound_ptd100.isPlaying() == false){
                Sound_ptd100.start();
                Log.d("sound", "ptd100 start");
            }else if(firmWareVer == 200 && Sound_ptd200.isPlaying() == false){
                Sound_ptd200.start();
                Log.d("sound", "ptd200 start");
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
    }

    /**
     * Raises STREAM_MUSIC to its highest index. FLAG_PLAY_SOUND asks the system to play its
     * volume-change sound.
     */
    public static void setVolumeMax(){
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_PLAY_SOUND);
    }


    /**
     * A preference value of 0 gives Celsius and any other value gives Fahrenheit, rounded to one
     * decimal. For example, 36.56 with unit 1 becomes CtoF 97.808, which rounds to 97.8 and reads
     * "97.8˚F" when bShow is true.
     */
    public String rtnTempUnitvalue(float val, boolean bShow) {
        PTDLog.d(PTDLog.TAG, "[Util]rtnTempUnitvalue : " + val);
        String strUnitval = "";

        if (TemperaturePreference.get().getTempUnit() == 0) {
            strUnitval = String.valueOf(roundUp2(val, 1));
            if (bShow) strUnitval += "\u02daC";
        } else {
            strUnitval = String.valueOf(roundUp2(CtoF(val), 1));
            if (bShow) strUnitval += "\u02daF";
        }
        return strUnitval;
    }

    /**
     * For example, 37 gives 37 × 1.8 + 32 = 98.6.
     */
    public float CtoF(float cTemp) {
        return (float) ((cTemp * 1.8) + 32.0);
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersion(Context context){
        String appVersion = "";

        try{
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        }catch (PackageManager.NameNotFoundException e){

        }

        return appVersion;
    }

    /**
     * Scales by 10^n, rounds to the nearest integer with halves going up, then scales back. For
     * example, 36.56 with n 1 gives 365.6, which rounds to 366 and returns 36.6.
     */
    public float roundUp2(double f, int n) {
        return (float) ((float)Math.round(f * Math.pow(10, n)) / Math.pow(10, n));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system sends this action when audio is about to leave a headset for the speaker,
        // such as when a wired headset is unplugged. ConnectionStatus is cleared before stopping,
        // so startSoundThread will not start a new thread.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Log.d("RAW", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
            PTDCommon.ConnectionStatus = false;
            stopSound2();
            TempReadThread.clearConfig();
        }
    }

    /**
     * Doubles the sample size while both halved dimensions still exceed the request. For example,
     * 2000×1000 requested at 400×200 has halves of 1000×500. Those give 1000>400 and 500>200, so
     * the size becomes 2. Then 500>400 and 250>200, so it becomes 4. Then 250>400 fails, so the
     * result is 4 and decodes to 500×250.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth,int requestedHeight){
        final int actualWidth = options.outWidth;
        final int actualHeight = options.outHeight;
        int sampleSize = 1;

        if(actualWidth > requestedWidth || actualHeight > requestedHeight){
            final int halfActualWidth = actualWidth/2;
            final int halfActualHeight = actualHeight/2;

            // Halves are compared so that, whenever the result exceeds 1, both decoded dimensions
            // stay above the requested ones.
            while(halfActualWidth /sampleSize > requestedWidth && halfActualHeight/ sampleSize > requestedHeight){
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Decodes twice: a bounds-only pass reads the size, then a full decode uses the computed
     * sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int res, int requestedWidth,int requestedHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this set, decodeResource returns no bitmap and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources,res,options);

        options.inSampleSize = calculateInSampleSize(options,requestedWidth,requestedHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources,res,options);
    }

    /**
     * Divides by the font scale density. For example, 30 px at a scaledDensity of 2.0 gives 15 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }
    public static int getFirmwareVer(){
        return PTDCommon.firmware_version;
    }

    /**
     * Values above 61440 are read as 16-bit two's complement negatives. 65535 becomes 65536 −
     * 65535 = 1, returned as −1, and 61441 becomes −4095. The int cast drops any fraction.
     */
    public float plusOrMinus(float val)
    {
        if(val > 61440.0f)  //( 65536 - 4096 )
        {
            val = 65536 - (int)val;
            return -val;
        }
        else
        {
            return val;
        }
    }




    /////////////////////////////////////////// TONE SOUND /////////////////////////////////////////
    public static void setSound()
    {
                Log.i("sound", "setSound");
        // Smallest buffer the platform accepts for 44100 Hz mono 16-bit streaming.
        int bufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);

        // 8820 samples at 44100 Hz hold 0.2 s of sound.
        mBuffer = new short[8820];

        // square wave built from the first odd harmonics
        for(int i=0; i < mBuffer.length; i++)
                {
                double result = 0;
                for(int x=1; x < 50; x++)
                        {
                        // The argument 2·k·π·i/11.025 equals 2π·k·4000·i/44100, so harmonic k sits
                        // at k·4000 Hz. x from 1 to 49 gives the odd k from 1 to 97.
                        result += (1/(x*2.0-1)) * Math.sin(2*(x*2.0-1)*Math.PI*i / 11.025);
                        }

                        // Only the sign of the harmonic sum is kept, so each sample is full scale
                        // positive or negative.
                        if(result > 0) {
                        mBuffer[i] = 32767;
                        }else{
                        mBuffer[i] = -32768;
                        }
                        }
        mAudioTrack.setStereoVolume(mAudioTrack.getMaxVolume(), mAudioTrack.getMaxVolume());

    }
    /**
     * Writes delaySec × 5 buffers of 0.2 s each, about delaySec seconds in total. For example, 2
     * writes 10 buffers.
     */
    public static void playSound(int delaySec)
    {
        Log.i("sound", "TONE playSound sec " + delaySec);

        for(int i=0; i < delaySec*5; i++) {
            mAudioTrack.play();
            mAudioTrack.write(mBuffer, 0, mBuffer.length);
        }
    }
    /**
     * Queues one 0.2 s buffer and starts the track only if it is not already playing. It does
     * nothing before setSound has run.
     */
    public static void playSound()
    {
        if(mAudioTrack!= null) {
            Log.i("sound", "TONE playSound");
            if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                mAudioTrack.play();

            mAudioTrack.write(mBuffer, 0, mBuffer.length);
        }
    }

    /**
     * Acts only while the track is playing; otherwise it does nothing.
     */
    public static void stopSound()
    {
        if(mAudioTrack!= null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            Log.i("sound", "TONE stop!!!");
            mAudioTrack.flush();
            mAudioTrack.stop();
        }

    }

    public static void releaseSound()
    {
        if(mAudioTrack!= null) {
            Log.i("sound", "release!!!");
            mAudioTrack.release();
        }
    }
    /**
     * Pauses 500 ms after stopping and again after starting. An interrupt during either sleep
     * prints the trace and skips the remaining steps.
     */
    public static void restartSoundThread()
    {
        try {
            Log.i("sound", "stopSoundThread");
            stopSoundThread();
            Thread.sleep(500);
            Log.i("sound", "sound play");
            startSoundThread();
            Thread.sleep(500);
        }catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Starts a thread only when no reference is held and the connection flag is true.
     */
    public static void startSoundThread()
    {
        if(mSoundPlayThread == null && PTDCommon.ConnectionStatus == true) {
            mSoundPlayThread = new SoundThread();
            mSoundPlayThread.start();
        }
    }

    /**
     * Interrupts the thread and drops the reference, so a later startSoundThread can create a new
     * one.
     */
    public static void stopSoundThread()
    {
        if(mSoundPlayThread != null && mSoundPlayThread.isAlive()) {
            mSoundPlayThread.interrupt();
            mSoundPlayThread = null;
            Log.i("sound", "stopSoundThread");
        }
    }

}
