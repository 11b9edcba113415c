/*
 * A BroadcastReceiver that bundles static helpers for alarm sound, screenshots, temperature
 * formatting, bitmap sampling, permissions and toasts. Sound has two paths, chosen by
 * PTDCommon.SOUNDSEL: a generated square-wave tone streamed through an AudioTrack and driven by
 * SoundThread, or two MediaPlayer clips. setplaySound2 must run before any playback method,
 * because it builds the static audio state (mAudioTrack, mBuffer, audioManager and the players)
 * that the other methods share. When audio output is about to become noisy, for example when a
 * headset is unplugged, onReceive marks the connection lost, stops the sound and clears the
 * reading thread's configuration.
 */
package com.alronor.temperature310.temperature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.L;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.util.PTDLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Utils extends BroadcastReceiver {

    /**
     * Both players start as empty MediaPlayers, so the isPlaying checks in stopSound2 work before
     * setplaySound2 replaces them with prepared clips.
     */
    private static MediaPlayer Sound_ptd100 = new MediaPlayer();
    private static MediaPlayer Sound_ptd200 = new MediaPlayer();
    private static AudioManager audioManager;
    /**
     * These are null until setSound runs; the tone methods that check for null do nothing until
     * then.
     */
    private static AudioTrack mAudioTrack;
    private static short[] mBuffer;
    /**
     * Non-null from startSoundThread until stopSoundThread clears it; startSoundThread relies on
     * the null to avoid running a second thread.
     */
    public static SoundThread     mSoundPlayThread;
    static MainActivity mMainActivity = new MainActivity();

    public static String finalfilename = "/log.csv";

    /**
     * Appends msg and a CRLF line ending to log.csv at the root of external storage.
     */
    public void writeLog(String msg) {
        File mfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + finalfilename);

        // A call that finds no file creates it first, then writes msg. IO errors are ignored.
        if (!mfile.exists()) {
            try {
                mfile.createNewFile();
            } catch (IOException e) {}
        }
        BufferedWriter bfw = null;
        try {
            // The append flag is true, so each call adds one line instead of replacing the file.
            FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath() + finalfilename, true);
            bfw = new BufferedWriter(fw);

            bfw.write(msg);
            bfw.write("\r\n");
            bfw.flush();
            bfw.close();

        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * With SOUNDSEL 0 this interrupts the tone thread. Otherwise it pauses the players rather than
     * stopping them, so a later start() resumes without another prepare.
     */
    public static void stopSound2(){
        if(PTDCommon.SOUNDSEL == 0){
            stopSoundThread();
        }else{
            try {
                if(Sound_ptd100 != null){
                    if(Sound_ptd100.isPlaying()){
                        Sound_ptd100.pause();
                        Log.d("sound","ptd100 stop");
                    }
                }
                if(Sound_ptd200 != null){
                    if(Sound_ptd200.isPlaying()){
                        Sound_ptd200.pause();
                        Log.d("sound", "ptd200 stop");
                    }
                }
            }catch(IllegalStateException e){e.printStackTrace();}
        }
    }

    /**
     * Call this before playSound2, setVolumeMax or the tone methods. It builds the AudioTrack, the
     * AudioManager and both players, releasing the earlier players.
     */
    public static void setplaySound2(Context context){
        setSound();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Release frees the native resources of the previous players before the new ones replace
        // them.
        if (Sound_ptd100 != null) Sound_ptd100.release();
        if (Sound_ptd200 != null) Sound_ptd200.release();
        Sound_ptd100 = MediaPlayer.create(context, R.raw.square_4000_2sec);
        Sound_ptd200 = MediaPlayer.create(context, R.raw.square_4000_1min);
        // Only the one-minute clip loops, so model 200 keeps sounding until stopSound2 pauses it;
        // the two-second clip plays once.
        Sound_ptd200.setLooping(true);
    }


    /**
     * With SOUNDSEL 0 this restarts the tone thread and blocks for about a second. Otherwise it
     * starts the clip for model 0 or model 200, and any other value plays nothing. A clip that is
     * already playing is left alone, so repeated calls do not restart it.
     */
    public void playSound2(int sound_model) {

        if(PTDCommon.SOUNDSEL == 0){
            restartSoundThread();
        }else{
            // 온도 읽기 스레드가 시작될 때까지 대기
            while(!(PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_START)){
            }
            try {
                L.e("model : " + sound_model);
                if (sound_model == 0){  //  100타입
                    if(!Sound_ptd100.isPlaying()){
                        Sound_ptd100.start();
                        Log.d("sound", "ptd100 start");
                    }
                }else if (sound_model == 200){   //  200타입
                    if(!Sound_ptd200.isPlaying()){
                        Sound_ptd200.start();
                        Log.d("sound", "ptd200 start");
                    }
                }
            }catch (IllegalStateException e) { e.printStackTrace(); }
        }
    }


    @SuppressWarnings("deprecation")
    public static void setVolumeMax() {//볼륨 최대화 이미 최대화이지만 다시한번 최대화 시킨다.
        // Needs audioManager from setplaySound2; FLAG_PLAY_SOUND makes the system play its volume
        // feedback sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Copies the view's drawing cache to a JPEG at quality 100 in the public Pictures folder,
     * named PTD300_ followed by the date and the time with seconds, with no separator between
     * them. A media scan makes the image visible in the gallery. The drawing cache is turned off
     * on both the success path and the IOException path before the exception is rethrown.
     */
    public static File screenshotGallery(Context context, View v) throws Exception {
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = v.getDrawingCache();

        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy_MM_dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH_mm_ss");
        String sysCurrentTime = sdfNow.format(date) + sdfTime.format(date);
        String fileName = "PTD300" + "_" + sysCurrentTime + ".jpg";

        File filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(filePath, fileName);
        OutputStream fos;
        try {
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            MediaScannerConnection.scanFile(context, new String[]{imageFile.getPath()}, new String[]{"image/jpeg"}, null);
            Toast.makeText(context, R.string.save_gallay, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            v.setDrawingCacheEnabled(false);
            throw e;
        }
        v.setDrawingCacheEnabled(false);
        return imageFile;
    }

    /**
     * Writes the view as a PNG into a PTD300 folder at the external storage root and returns its
     * path. The name has only hours and minutes, so two captures in the same minute write to the
     * same file and the second replaces the first.
     */
    public static String screenshot(Context context, View v) throws Exception {
        PTDLog.d(PTDLog.TAG,"[Util]screenshot");
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = v.getDrawingCache();

        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy_MM_dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH_mm");
        String sysCurrentTime = sdfNow.format(date) + sdfTime.format(date);
        String fileName = "PTD300" + "_" + sysCurrentTime + ".png";

        String mpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File filePath = new File(mpath + "/" + "PTD300");

        // mkdirs' result is ignored; an existing folder is fine.
        filePath.mkdirs();

        File imageFile = new File(filePath, fileName);
        FileOutputStream myout;

        myout = new FileOutputStream(imageFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, myout);
        myout.flush();
        myout.close();
        
        v.setDrawingCacheEnabled(false);

        return imageFile.getPath();
    }

    /**
     * Unit 0 keeps Celsius, any other unit converts to Fahrenheit, and the result is rounded to
     * one decimal. isword appends a ring sign and the unit letter. For example, 36.66 gives
     * "36.7˚C", or 97.988 rounded to "98.0˚F".
     */
    public String rtnTempUnitvalue(float curtemp, boolean isword){
        L.d("[Util]rtnTempUnitvalue : "+curtemp);
        String val;

        if(TemperaturePreference.get().getTempUnit() == 0) //0:섭씨 1:화씨
        {
            val = String.valueOf(roundUp2(curtemp,1));
            L.i(":::[rtnTempUnitvalue] result : "+val);
            if(isword) val+= "\u02daC";
        }
        else{
            val = String.valueOf(roundUp2(CtoF(curtemp),1));
            if(isword) val+= "\u02daF";
        }
        return val;
    }

    /**
     * Same rounding as rtnTempUnitvalue, but returned as a number; the trip through a String
     * leaves the float value as it was.
     */
    public float sendShealthTempUnitvalue(float curtemp){
        float val;

        if(TemperaturePreference.get().getTempUnit() == 0) //0:섭씨 1:화씨
        {
            val = Float.valueOf(String.valueOf(roundUp2(curtemp,1)));
        }
        else{
            val = Float.valueOf(String.valueOf(roundUp2(CtoF(curtemp),1)));
        }
        return val;
    }

    /**
     * Works in double, then casts: 37 gives 98.6.
     */
    public float CtoF(float source){
        double rtnF=0;
        rtnF = 1.8*source + 32;
        return (float)rtnF;
    }

    public static String getAppVersion(final Context context) {
        try
        {
            // Returns versionName; if the package is not found, the result is an empty string.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            return pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    /**
     * Scales by 10^digits, rounds with Math.round (halves go toward positive infinity), then
     * scales back. With digits 1, 36.64 becomes 366.4, then 366, then 36.6.
     */
    public float roundUp2(double value, int digits){
        return (float)((float)Math.round(value * Math.pow(10, digits)) / Math.pow(10, digits));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            L.d("ACTION_AUDIO_BECOMING_NOISY");
                PTDCommon.ConnectionStatus = false;
                stopSound2();
                TempReadThread.clearConfig();

        }
    }


        /**
         * Finds the largest power of two that keeps both halved dimensions above the request. Take
         * a 4000x3000 image and a 500x500 request: the halves are 2000x1500. Sample 1 passes,
         * giving 2; 1000x750 passes, giving 4; at 500x375 the test 500 > 500 fails, so the result
         * is 4. That decodes to about 1000x750, which is still at least as large as the request.
         */
        public static int calculateInSampleSize(
                BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // 이미지의 원래 사이즈
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                             int reqWidth, int reqHeight) {

            // 이미지 크기만 먼저 읽어온다
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // On this first pass the decoder returns no bitmap and only fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            //내가 필요한 사이즈를 계산해내기위한 "calculateInSampleSize" 함수를 사용합니다.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // inJustDecodeBounds 를 다시 false를 바꿔서 bitmap에 불러옵니다.
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeResource(res, resId, options);
        }

        /**
         * Divides by scaledDensity, so 30 px at a scaled density of 3 gives 10 sp.
         */
        public static float pixelsToSp(Context context, float px) {
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            return px/scaledDensity;
        }

        public static int getFirmwareVer(){
            return PTDCommon.firmware_version;
        }




        /**
         * True on API 23 and above, where permissions are granted at runtime.
         */
        public boolean versionCodeCheck() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return true;
            else
                return false;
        }


        /**
         * Below API 23, permissions are granted at install, so this returns true. Otherwise it
         * returns false at the first permission not granted, and an empty array gives true.
         */
        public boolean hasStoragePermission(Context context, String[] permissions) {
            if (!versionCodeCheck()) return true;

            for (String permission : permissions)
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            return true;
        }

        /**
         * Asks only when at least one permission is missing; the answer arrives in the activity's
         * onRequestPermissionsResult with reqCode.
         */
        public void requestPermissions(Activity activity, String[] permissions, int reqCode) {
            if (!hasStoragePermission(activity, permissions))
                ActivityCompat.requestPermissions(activity, permissions, reqCode);
        }

    /**
     * Holds the last toast so setToastMsg can cancel it, which makes a new message replace the old
     * one instead of queuing behind it.
     */
    private static Toast mToast;

    /**
     * Builds a 44.1 kHz mono 16-bit streaming track at the minimum buffer size, plus one tone
     * buffer.
     */
    public static void setSound(){
        Log.i("sound","setSound");
        int bufSize;

        bufSize = android.media.AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize,
                AudioTrack.MODE_STREAM);

        // 8820 samples at 44100 per second is 0.2 s.
        mBuffer = new short[8820];//file buffer , 44100(samplerate) * 0.2s cycle

        // 홀수 고조파를 합성해 사각파를 만든다
        for(int i=0;i<mBuffer.length;i++)
        {
            double sample=0.0;
            for(int j=1;j<50;j++)
            {
                // For j = 1 the sine period is 11.025 samples, which is 44100 / 11.025 = 4000 Hz.
                // The buffer holds exactly 800 periods, so repeated writes join without a break.
                // The odd harmonics only decide the sign, because every sample is then clipped to
                // full scale.
                sample+=(1.0/(2.0*j-1.0))*Math.sin(2.0*(2.0*j-1.0)*Math.PI*i/11.025);
            }
            if(sample>0.0)
            {
                mBuffer[i] = Short.MAX_VALUE;
            }
            else
            {
                mBuffer[i] = Short.MIN_VALUE;
            }
        }
        // Sets both channels to the track's maximum gain.
        mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
    }

    /**
     * Writes sec*5 buffers of 0.2 s each, so 3 seconds means 15 writes. In stream mode each write
     * blocks until it is queued, so the call lasts about as long as the tone.
     */
    public static void playSound(int sec){
        Log.i("sound", "TONE playSound sec "+sec);

        for(int i=0;i<sec*5;i++)
        {
            mAudioTrack.play();
            mAudioTrack.write(mBuffer, 0, mBuffer.length);

        }
    }

    /**
     * Starts the track only if it is not already playing and writes no data; playwrite supplies
     * the samples.
     */
    public static void playSound(){
        if(mAudioTrack == null){

        }else{
            Log.i("sound", "TONE playSound");
            try{
                if(mAudioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING)
                    mAudioTrack.play();
            }catch(IllegalStateException e){e.printStackTrace();}
        }

    }

    /**
     * Queues one 0.2 s buffer, so continuous sound needs repeated calls.
     */
    public static void playwrite(){
        if(mAudioTrack==null){

        }else{
            mAudioTrack.write(mBuffer, 0, mBuffer.length);
        }
    }

    public static void stopSound(){
        if(mAudioTrack==null){}else {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                Log.i("sound", "TONE stop!!!");
                // Flushing after the stop drops the queued buffers, so the sound stops at once
                // instead of draining; a flush while playing does nothing.
                mAudioTrack.stop();
                mAudioTrack.flush();
            }
        }
    }

    public static void releaseSound(){
        if(mAudioTrack==null){

        }else {
            Log.i("sound", "release!!!");
            mAudioTrack.release();
        }
    }

    /**
     * Stops the tone thread, waits 500 ms, starts a new one and waits again, which blocks the
     * caller for at least a second. The first pause gives the interrupted thread time to finish
     * before a new one is made. An interrupt during either sleep skips the rest of the steps.
     */
    public static void restartSoundThread(){

        try {
            L.i("stopSoundThread");
            stopSoundThread();

            Thread.sleep(500);
            L.i("sound play");
            startSoundThread();
            Thread.sleep(500);

        }catch (InterruptedException e){ e.printStackTrace(); }
    }
    public static void startSoundThread(){
        // A new thread starts only if none is recorded and PTDCommon.ConnectionStatus is true.
        if (mSoundPlayThread==null && PTDCommon.ConnectionStatus) {
            mSoundPlayThread = new SoundThread();
            mSoundPlayThread.start();
        }
    }
    public static void stopSoundThread(){
        if(mSoundPlayThread!=null && mSoundPlayThread.isAlive()) {
            // interrupt only asks the thread to stop; the field is cleared at once, so
            // startSoundThread can start another thread.
            mSoundPlayThread.interrupt();
            mSoundPlayThread=null;
        }
    }

    public static float convertDpToPixel(float dp) {
        // Scales by densityDpi/160 and rounds: 10 dp at 480 dpi gives 30 px.
        return (float)Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public float plusOrMinus(float temperature){
        float val;

        // Readings above 61440 are cut to an int and reduced by 65536, so they come out negative.
        // For example, 65000 gives -536.
        if(temperature>61440.0f) {
            val = (int) temperature - 65536;
        }else{
            val = temperature;
        }
        return val;
    }

    /**
     * Throws a NullPointerException with no message; otherwise returns the same reference, so it
     * can be used inside an expression.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null)
            throw new NullPointerException();
        return reference;
    }

    public static boolean checkGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts; network location being on does not make this true.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public static void setToastMsg(Context context, String msg, int duration) {
        // The old toast is cancelled even when context is null, and in that case nothing new is
        // shown.
        if (null != mToast)
            mToast.cancel();

        if(null == context) return;

        mToast = Toast.makeText(context, msg, duration);
        mToast.show();
    }

}
