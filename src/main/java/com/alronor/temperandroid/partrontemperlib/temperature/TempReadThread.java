/*
 * Records the microphone as 16-bit mono PCM at 44100 Hz, waits for a burst of fast level changes,
 * decodes the pulse widths that follow into bits packed four to a byte, and turns those nibbles
 * into object, ambient and human temperatures. The constructor loads calibration and the amplitude
 * threshold from TemperaturePreference and resets the PTDCommon flags and counters. run() then
 * loops pcmStarted and parsePcm on the recording thread and posts each decoded packet to
 * myHandler, which works on the Looper thread. They share the static temperatures, the correction
 * state and THRESH, which testBitValue reads for every sample.
 */
package com.alronor.temperandroid.partrontemperlib.temperature;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alronor.temperandroid.partrontemperlib.Common.PTDCommon;
import com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Must be constructed on a thread that has a Looper, because the myHandler field is built with the
 * no-argument Handler constructor at construction time.
 */
public class TempReadThread extends Thread {

    /**
     * Created lazily in run() and released and nulled in its finally block, so every run() opens a
     * new recorder.
     */
    AudioRecord mAudioRecorder = null;
    private static final String TAG = "RECORD";
    int mFrequency;    // 샘플링 횟수
    int mChannel;    // 채널
    int mSampBit;        //샘플링 비트

    /**
     * Static, so the last decoded values are shared by all instances; clearConfig resets object
     * and ambient but leaves human_temp as it is.
     */
    static float ambient_temp=0,human_temp=0,object_temp=0;
    private double finalhuman, finaldegree;


    /**
     * Allocated in run() with as many shorts as minBuffSize, which is at least 20*1024.
     */
    short[] record_buffer;
    final int MSG_CARDINFO = 1;
    public static int[][] coefficients_TP = new int[2][14];
    public static boolean UseRealTimeLog = false;
    int[][] mtp_data=new int[2][34];

    Utils mUtils=new Utils();
    TemperLib mTemperLib=new TemperLib();

    private double[] raw_adc = new double[2];
    /**
     * MAVR settings and the correction slope and offset are static and reloaded from
     * TemperaturePreference by every constructor.
     */
    private static int ambientMAVR, objectMAVR;
    /**
     * Counts consecutive packets for which P_slope_abs(0.002f, avrambslope) returned true while
     * the correction was on.
     */
    private int correction_apy_count = 0;


    /**
     * The constructor sets this to true; the handler clears it after the counter passes 34, and it
     * stays false until a new instance is constructed.
     */
    private static boolean iscorrection_aply;
    private static int correctionSlope;
    private static Double correctionOffset;
	

    /**
     * THRESH starts at 2000 but setThreshold overwrites it with the stored preference before the
     * thread can read samples.
     */
    public static int THRESH = 2000, smconfig = 0, coefficients_cnt = 2;
    public float avrambslope;
    public TempReadThread() {
        // Changes smconfig only if 0 equals one of the two SMCONFIG constants; otherwise the
        // previous static values stay.
        set_smconfig(0);
        iscorrection_aply = true;
        objectMAVR = TemperaturePreference.get().getObjectMAVR();
        ambientMAVR = TemperaturePreference.get().getAmbientMAVR();
        correctionOffset = TemperaturePreference.get().get_m_00();
        correctionSlope = TemperaturePreference.get().get_m_11();
        setThreshold();
        PTDCommon.RECORING_USED_BY = false;
        PTDCommon.MTP1_READY=false;
        PTDCommon.MTP2_READY=false;
        // Both counters start at 1, so the first packet makes Total_Count 2.
        PTDCommon.Success_Count = 1;
        PTDCommon.Total_Count = 1;
    }



    public void run(){
        int minBuffSize = 0;
        if(mAudioRecorder == null){
            mFrequency = 44100;
            mChannel = AudioFormat.CHANNEL_IN_MONO;
            mSampBit = AudioFormat.ENCODING_PCM_16BIT;
            minBuffSize = AudioRecord.getMinBufferSize(mFrequency, mChannel, mSampBit);
            // Negative error codes skip this step and fall to the else branch; a small positive
            // minimum such as 3584 is raised to 20480.
            if (minBuffSize>0 && minBuffSize<20*1024) minBuffSize=20*1024;
            if (minBuffSize>0) {


                mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,mFrequency,mChannel,mSampBit,minBuffSize);
                record_buffer = new short[minBuffSize];
            } else {
                Log.d(TAG, "getMinBufferSize failed: error=" + minBuffSize);
                // This return comes before the try, so the finally block and its status update do
                // not run.
                return;
            }
        }

        Log.d(TAG, "minBuffSize = "+ minBuffSize );

        try {
            mAudioRecorder.startRecording();
            // When another app holds the microphone, recording does not start; the flag is set and
            // the finally block still releases the recorder.
            if (mAudioRecorder.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING) {
                PTDCommon.RECORING_USED_BY = true;
                Log.d(TAG, "RECORING_USED_BY ANOTHER APP ");
                return;
            }

            PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_START;

            // An interrupt ends the thread when it reaches the sleep below, which throws, or when
            // it is seen between packets.
            while(!Thread.currentThread().isInterrupted()){
                byte[] result;

                int len1 = 0,len2 = 0;
                // wait for the start pattern; failed reads are retried after the sleep
                while (true) {
                    // Reads 512 samples, about 11.6 ms of audio, per attempt until pcmStarted sees
                    // the start pattern.
                    len1 = mAudioRecorder.read(record_buffer, 0, 512);
                    if (len1>0) {
                        if (pcmStarted(record_buffer, len1)) break;
                    }
                    Thread.sleep(1);// let other UIthreads works
                }
                // Reads a whole buffer right after the start pattern; with a 20480-sample buffer
                // that is about 0.46 s of audio.
                len2 = mAudioRecorder.read(record_buffer, 0, record_buffer.length);
                Log.d(TAG, "Read Record len=" + len2 );

                if  ( len2 > 0 )
                {
                    result = parsePcm(record_buffer, len2 );
                }else result = null;

                if (result!=null)
                {
                    Log.d(TAG, "Recording...len="+len2+"result len="+result.length);
                    if ( result.length > 0 ) {

                        // A packet of one nibble cannot hold a header, so it is logged and
                        // dropped.
                        if (result.length < 2) {
                            Log.d(TAG, "Error");
                            result = null;
                        } else {
                            Message msg = Message.obtain();
                            msg.what = MSG_CARDINFO;
                            msg.arg1 = result.length;
                            msg.arg2 = 0;
                            // The handler gets its own copy of the nibbles, and arg1 carries its
                            // length.
                            byte[] msgdata = new byte[msg.arg1];
                            System.arraycopy(result, 0, msgdata, 0, msg.arg1);
                            msg.obj = msgdata;

                            L.e("myHandler input");
                            myHandler.sendMessage(msg);
                            // Total_Count counts packets posted; Success_Count is raised only by
                            // the handler after a full decode.
                            PTDCommon.Total_Count++;
                        }
                    }
                }

            }

        } catch (InterruptedException e) {
            // an interrupt while sleeping ends the thread
            Log.d(TAG, "RecordAudioThread InterruptedException");

        } catch (IllegalStateException e) {
            // startRecording() on a recorder that failed to initialise
            Log.d(TAG, "RecordAudioThread IllegalStateException");
        } finally {
            // Runs on every exit from the try, including the early return when another app holds
            // the microphone.
            if(mAudioRecorder != null) {
                Log.e("HSTEST", "ERROR1");
                // stop() is called only on an initialised recorder, while release() is always
                // called.
                if (mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) mAudioRecorder.stop();
                mAudioRecorder.release();
                mAudioRecorder = null;
                PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_STOP;
            }

            Log.d(TAG, "RecordAudioThread complete, thread exit");
        }
    }



    /**
     * handleMessage runs on the Looper of the constructing thread, not on the recording thread, so
     * its fields are written there.
     */
    Handler myHandler = new Handler() {



        public float tempobject_temp;
        public float tempambient_temp;
        public float temphuman_temp;
        public float correction;

        @Override
        public void handleMessage(Message msg) {
            L.e("msg.what : "+msg.what);
            if(msg.what == MSG_CARDINFO) {
                byte[] packdata = (byte[]) msg.obj;
                if(packdata == null) {
                    Log.d(TAG, "null message");
                    return;
                }
                // The packet must start with nibbles 9 and 4; the reads below go up to index 16,
                // so a shorter packet throws and is caught below.
                if (packdata.length > 3 && packdata[0] == 9 && packdata[1] == 4) {
                    try {
                        PTDCommon.MTP1_READY = true;
                        PTDCommon.MTP2_READY = true;
                        // each value is four 4-bit nibbles, least significant first
                        object_temp = ((packdata[7] << 4 | packdata[6]) << 4 | packdata[5]) << 4 | packdata[4];

                        human_temp = ((packdata[11] << 4 | packdata[10]) << 4 | packdata[9]) << 4 | packdata[8];

                        ambient_temp = ((packdata[15] << 4 | packdata[14]) << 4 | packdata[13]) << 4 | packdata[12];

                        // The ambient value is treated as hundredths of a degree, so 2534 becomes
                        // 25.34 after mUtils.plusOrMinus, and MAVR filtering is then applied with
                        // ambientMAVR.
                        double degree = mTemperLib.P_MAVR_AmbDegree(mUtils.plusOrMinus(ambient_temp)/100.0f, ambientMAVR);
                        double slope = mTemperLib.P_MAVRGetSlopeByDegree (degree);
                        avrambslope = (float)mTemperLib.P_MAVR_slope ((float)slope);
                        // The human value is divided by 100 without going through plusOrMinus,
                        // then filtered with objectMAVR.
                        finalhuman = mTemperLib.P_MAVR_Degree(human_temp/100.0f, objectMAVR);
                        finaldegree = ((mUtils.plusOrMinus(object_temp))/ 100.0f);


                        // Only true results counted one after another matter: any false result
                        // resets the count, and the 35th in a row turns the correction off.
                        if((mTemperLib.P_slope_abs(0.002f,avrambslope) && iscorrection_aply)) {
                            correction_apy_count++;
                            if(correction_apy_count > 34)
                                iscorrection_aply = false;
                        }
                        else {
                            correction_apy_count = 0;
                        }

                        if(iscorrection_aply) {
                            // For example, with correctionSlope 2, avrambslope 0.5 and offset 0.1,
                            // correction is 1.1 and is added to finalhuman.
                            correction = (float)((correctionSlope*avrambslope) + correctionOffset);
                            finalhuman = finalhuman + correction;

                            // The firmware version is taken from nibble 16 only while it is still
                            // 0, and only while the correction is on.
                            if(PTDCommon.firmware_version == 0) {
                                PTDCommon.firmware_version = packdata[16];
                                L.d("firmware read : "+PTDCommon.firmware_version);
                            }
                            L.d("firmware read : "+PTDCommon.firmware_version);
                            if(PTDCommon.firmware_version != 3) {
                                mUtils.stopSound2();
                                Log.d("RAW","PTD-200 : POWER GOING TO STOP");
                            }
                            else if(PTDCommon.firmware_version == 3 && PTDCommon.SOUNDSEL == 1) {
                                mUtils.playSound2(200);
                            }
                        }


                        // Rounded to two decimals for the log below; these values are kept only in
                        // the handler's fields.
                        tempobject_temp = mUtils.roundUp2(finaldegree, 2);
                        tempambient_temp = mUtils.roundUp2(degree, 2);
                        temphuman_temp = mUtils.roundUp2(finalhuman, 2);
						
						Log.d("RAW","firmware_version : "+PTDCommon.firmware_version);
                        Log.d("RAW","tempobject_temp : "+tempobject_temp+" tempambient_temp : "+tempambient_temp+" avrambslope : "+avrambslope+" temphuman_temp : "+temphuman_temp);
                        Log.d("RAW","correction_apy_count : "+correction_apy_count + " correction_aply : "+iscorrection_aply);
                        if(UseRealTimeLog == true) {
                            String currentTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
                            // The CSV row lists time, coefficient count, raw ADC, the raw object
                            // and ambient values, the rounded values, slope, correction state and
                            // firmware version.
                            mUtils.writeLog(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", currentTime, coefficients_cnt, raw_adc[0], raw_adc[1], object_temp, ambient_temp, tempobject_temp, tempambient_temp, avrambslope, correction_apy_count, iscorrection_aply, correction, correctionOffset, correctionSlope,PTDCommon.firmware_version));
                        }

                        // Counted only when the packet passed the header check and no index error
                        // occurred.
                        PTDCommon.Success_Count++;

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Clears the coefficient tables and the ready flags; human_temp is not reset.
     */
    public static void clearConfig() {
        Arrays.fill(coefficients_TP[0], 0);
        Arrays.fill(coefficients_TP[1], 0);
        PTDCommon.MTP1_READY = false;
        PTDCommon.MTP2_READY = false;
        object_temp = ambient_temp = 0;
    }

    /**
     * Any value other than the two SMCONFIG constants leaves smconfig and coefficients_cnt
     * unchanged.
     */
    public static void set_smconfig(int config) {
        try {
            if (config==PTDCommon.SMCONFIG1)
            {
                smconfig=PTDCommon.SMCONFIG1;
                coefficients_cnt=1;
            }else if (config==PTDCommon.SMCONFIG2)
            {
                smconfig=PTDCommon.SMCONFIG2;
                coefficients_cnt=2;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

  

    /**
     * Bit value test: a sample at or above THRESH is a 1 bit, a sample at or below -THRESH is a 0 bit,
     *         anything in between is treated as noise.
     * @param wBit1         amplitude value of the wave
     * @return              1 or 0 for a bit, 0xFF for noise
     */
    private int testBitValue(short wBit1)
    {
        // With THRESH 2000, a sample of 2500 gives 1, -2000 gives 0 and 100 gives 0xFF.
        int retval;
        if(wBit1 >= THRESH)
            retval = 1;
        else if(wBit1 <= -THRESH)
            retval = 0;
        else
            retval = 0xFF;

        return retval;
    }

    /**
     * Waveform input data check if the start condition is satisfied:
     *         at least 10 changes between high and low levels (noise ignored) within a 3 ms window.
     * @param pRawBuff      raw data
     * @param wLength       number of samples to check
     * @return              true if the start pattern was found
     */
    public boolean pcmStarted(short[] pRawBuff, int wLength) {
        // Starting from 0 means the first high sample already counts as a change.
        int previousBitValue=0;
        int currentBitValue;
        int count=0;
        long t0,t1;
        boolean bStarting=false;

        t0 = System.currentTimeMillis();

        for(int i=0;i<wLength;i++) {
            t1 = System.currentTimeMillis();
            // The 3 ms window is measured with the wall clock while the loop runs, not by sample
            // position; the sample at which the window resets is skipped.
            if ((t1-t0)>=3) {
                t0=t1;
                count=0;
                continue;
            }
            currentBitValue=testBitValue(pRawBuff[i]);
            if (currentBitValue!=0xFF) {
                if (currentBitValue!=previousBitValue) {
                    count++;
                    // Ten changes in one window are enough, e.g. ten alternating high and low
                    // samples.
                    if (count>=10) return true;
                    previousBitValue = currentBitValue;
                }
            }
        }
        return bStarting;
    }


    /**
     *
     * @param pRawBuff      The buffer to get the data from the rec buffer
     * @param wLength       Length of the buffer
     * @return              decoded bits packed 4 per byte, or null if nothing was found
     */
    public byte[] parsePcm(short[] pRawBuff, int wLength) {
        int i, index;
        int currentBitValue;
        int count1 = 0;
        int count0 = 0;
        int countNoise;
        int valid_bit=0;
        byte prevbit=0;
        // One slot per sample is room for every bit, because each decoded bit needs at least one
        // sample.
        byte[] bit24=new byte[wLength];         // write 24bit
        int frequency,index1;
        int bitCount;
        byte[] data24 = null;
        i=0;
        do {
            currentBitValue=testBitValue(pRawBuff[i]);
            if (currentBitValue==0) break;  //start bit found
            i++;
        } while (i<wLength);
        // A buffer with no low sample has no start bit, so nothing is decoded.
        if (i>=wLength) return null;        // out of range

        // continue from the first low sample to the next high one
        do {
            currentBitValue=testBitValue(pRawBuff[i]);
            if (currentBitValue==1) break;  //start bit found
            i++;
        } while (i<wLength);
        if (i>=wLength) return null;        // out of range
        // Steps back to the sample just before the first high one, so the sync loop begins on a
        // rising edge.
        if (i>=1) i--;
        prevbit=0;
        count1=0; count0=0;

        // count1 is reset on each rising edge and count0 on each falling edge, so their sum is one
        // full period; e.g. 20 high, then 20 low, then high gives 40 and stops with prevbit 1.
        for (; i<wLength; i++) { // sync on the start pulse (35..45 samples per period)
            if (testBitValue(pRawBuff[i])==1) {
                if (prevbit!=1) {
                    frequency = (count1+count0);
                    if ((frequency>=35) && (frequency <=45)) {
                        prevbit=1;
                        break;
                    }
                    prevbit=1;
                    count1=0;
                }
                count1++;
            } else if (testBitValue(pRawBuff[i])==0) {
                if (prevbit!=0) {
                    frequency=(count1+count0);
                    if ((frequency>=35) && (frequency <=45)) {
                        prevbit=0;
                        break;
                    }
                    prevbit=0;
                    count0=0;
                }
                count0++;
            } else {
                if (prevbit==0) {
                    count0++;
                } else if (prevbit==1) {
                    count1++;
                }
            }
        }
        // The sync pulse itself is recorded as the first bit, a 1.
        bit24[0]=1; // first bit value.
        valid_bit++;
        // decode bits: a period of 32..48 samples is a 1, 12..28 samples is a 0
        if (prevbit==1) {
            count1=0;
            count0=0;
            countNoise=0;
            for (; i<wLength; i++) {
                if (testBitValue(pRawBuff[i])==1) {
                    if (count0!=0) {
                        frequency = (count1 + count0 + countNoise);
                        if ((frequency>=32) && (frequency <=48)) {
                            bit24[valid_bit++]=1;
                        }
                        else if ((frequency>=12) && (frequency <=28)) {
                            bit24[valid_bit++]=0;
                        }
                        count0=0;
                        count1=0;
                        countNoise=0;
                    }
                    count1++;
                } else if (testBitValue(pRawBuff[i])==0) {
                    count0++;
                } else { // noise samples still count towards the period
                    countNoise++;
                }
            }
        } else {
            count1=0;
            count0=0;
            countNoise=0;
            for (; i<wLength; i++) {
                if (testBitValue(pRawBuff[i])==0) {
                    if (count1!=0) {
                        frequency = (count1 + count0 + countNoise);
                        if ((frequency>=12) && (frequency <=28)) {
                            bit24[valid_bit++]=0;
                        }
                        else if ((frequency>=32) && (frequency <=48)) {
                            bit24[valid_bit++]=1;
                        }
                        count0=0;
                        count1=0;
                        countNoise=0;
                    }
                    count0++;
                } else if (testBitValue(pRawBuff[i])==1) {
                    count1++;
                } else {
                    countNoise++;
                }
            }
        }
        // the decoded bits plus one trailing zero bit
        bitCount = valid_bit + 1;
        data24=new byte[bitCount/4+1];
        // Skips leading zero bits; because bit24[0] is 1 the scan stops at index 0.
        for (index=0;index<bitCount;index++) {
            if (bit24[index]!=0) {
                break;
            }
        }
        if (index==bitCount) return null;

        // Packs four bits per byte, most significant first, so bits 1,0,0,1 give 9; 69 bits fill
        // 18 bytes, each between 0 and 15.
        for (index1=0;index<bitCount;index++) {
            if (bit24[index]==1) {
                data24[index1/4] |= (1<<(3-(index1%4)));
            }else {
                data24[index1/4] &= ~(1<<(3-(index1%4)));
            }
            index1++;
        }
        return data24;
    }

    private void setThreshold() {
        // The model list writes an override into the preference only when KFDA is false; THRESH is
        // always read back from the preference, so an earlier stored value stays in force on other
        // models.
        if(PTDCommon.KFDA==false) {
            if (Build.MODEL.equals("LG-F240S") || Build.MODEL.equals("LG-F240K") || Build.MODEL.equals("LG-F240L") || Build.MODEL.equals("LG-F350S") || Build.MODEL.equals("LG-F350K") || Build.MODEL.equals("LG-F350L") ||Build.MODEL.equals("ZUK Z1") ||Build.MODEL.equals("ATH-TL00") ||Build.MODEL.equals("CHE-TL00") || Build.MODEL.equals("SCL-TL00H")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("TG-L900S") || Build.MODEL.equals("TG-L800S") ||Build.MODEL.equals("LGM-G600S")) {
                TemperaturePreference.get().set_THRESHOLD(10000);
            }
        }

        THRESH = TemperaturePreference.get().get_THRESHOLD();
        Log.i(TAG, Build.MODEL + " : " + THRESH);
    }
}
