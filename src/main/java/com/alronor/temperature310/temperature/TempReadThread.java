/*
 * Listens on the microphone for a sensor signal, decodes it into packets of 4-bit values and turns
 * those packets into temperature readings. run() on this thread reads 16-bit PCM, waits until
 * pcmStarted sees a burst of level changes, then reads a full buffer and hands it to parsePcm.
 * Each decoded packet is copied into a Message for myHandler, which runs on the looper of the
 * thread that built the object. Type 1 and 2 packets fill the static coefficient rows and set the
 * PTDCommon MTP ready flags. Type 3 packets need both rows, and type 4 packets carry finished
 * values; both report results to MainActivity and the StateCallback.
 */
package com.alronor.temperature310.temperature;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.L;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.connect.ConnectState;
import com.alronor.temperature310.connect.StateCallback;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.util.PTDLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TempReadThread extends Thread {

	private static final String TAG = "RECORD";

	private Context mContext;
	/**
	 * Number of the coefficients_TP row that type 3 readings use; set_smconfig sets it to 1 or 2,
	 * and the handler reads row coefficients_cnt-1.
	 */
	public static int coefficients_cnt = 2;
	public static int smconfig = 0;
	/**
	 * Static, so it is shared by every instance; the constructor turns it back on, and the handler
	 * turns it off after the ambient slope has stayed within 0.002 for 35 readings in a row.
	 */
	private static boolean iscorrection_aply;

	/**
	 * Consecutive readings that met the slope test; any reading that fails the test sets it back
	 * to zero.
	 */
	private int correction_apy_count;

	private static Double m_00;    //correction offset
	private static int m_11;       //factor applied to the ambient slope for the correction
	private static int objectMAVR;
	private static int ambientMAVR;
	public static boolean UseRealTimeLog = false;
	Handler myHandler ;
	AudioRecord mAudioRecorder = null;
	short[] record_buffer;
	/**
	 * Row 0 is computed from type 1 packets and row 1 from type 2 packets; clearConfig zeroes both
	 * rows.
	 */
	public static int[][] coefficients_TP = new int[2][14];
	/**
	 * Only the number of rates matters here: findAudioRecord probes each one but builds every
	 * recorder from the configured fields.
	 */
	private static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100};
	int mFrequency;
	int mChannel;
	int mSampBit;

	Utils mUtils = new Utils();
	private StateCallback mStateCallback;
	MainActivity mMainActivity = new MainActivity();

	private double object_temp;
	double human_temp;
	private double ambient_temp;
	private double finaldegree;
	private double finalhuman;
	public double avrambslope;
	TemperLib mTemperLib = new TemperLib();
	final int  MSG_CARDINFO = 1;

	/**
	 * Intermediate data that TemperLib.P_make_data builds from type 1 and type 2 packets, one row
	 * per packet type, before the coefficients are computed from it.
	 */
	int mtp_data[][] = new int[2][34];
	/**
	 * Two raw values from a type 3 packet: index 0 goes with index 1 into the object temperature,
	 * and index 1 alone gives the ambient temperature.
	 */
	private double raw_adc[] = new double[2];
	private double final_targettemp_sm1;
	private double final_targettemp_sm2;

	private double sTs_output_sm1;
	private double sTs_output_sm2;
	private double sTmeas_output_sm1;
	private double sTmeas_output_sm2;




	public void setStateCallback(StateCallback stateCallback) {
		mStateCallback = stateCallback;
	}

	public void unStateCallback() {
		mStateCallback = null;
	}
	/**
	 * Must run on a thread that has a Looper, because the instance initializer creates myHandler
	 * with the no-argument Handler constructor.
	 */
	public TempReadThread(Context context) {
		set_smconfig(0);
		mContext = context;
		iscorrection_aply = true;
		objectMAVR  = TemperaturePreference.get().getObjectMAVR();
		ambientMAVR = TemperaturePreference.get().getAmbientMAVR();

		// m_00 and m_11 are the offset and the slope factor of the correction; both are static, so
		// the last constructed instance sets them for all.
		m_00 = TemperaturePreference.get().get_m_00();
		m_11 = TemperaturePreference.get().get_m_11();
		setThreshold();
		PTDCommon.RECORING_USED_BY = false;
		PTDCommon.MTP1_READY = false;
		PTDCommon.MTP2_READY = false;
		// Both counters start at 1, so the packet rate computed in case 4 never divides by zero.
		PTDCommon.Success_Count = 1;
		PTDCommon.Total_Count = 1;
	}


	@Override
	public void run() {
		int minBuffSize = 0;
		if(mAudioRecorder != null)
		{
			minBuffSize = 0;
		}
		else{
			mFrequency = 44100;
			mChannel = AudioFormat.CHANNEL_IN_MONO;
			mSampBit =  AudioFormat.ENCODING_PCM_16BIT;
			minBuffSize = AudioRecord.getMinBufferSize(mFrequency, mChannel, mSampBit);

			// Use a fixed buffer size when the reported minimum is smaller
			if (!(minBuffSize >= 20480)) // bytes
			{
				// A reported minimum of, say, 3584 bytes is replaced by 10240 on Android 6.0 and
				// later and by 20480 on older versions; a minimum of 20480 or more is kept.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					minBuffSize = 10240;
				else
					minBuffSize = 20480;
			}
			if (minBuffSize <= 0)
			{
				PTDLog.d(TAG, "getMinBufferSize failed: error=" + minBuffSize);
				return;
			}


			Log.e("HSTEST","INIT1");
			// findAudioRecord sets mAudioRecorder and record_buffer itself
			findAudioRecord(minBuffSize);

		}

		PTDLog.d(TAG, "minBuffSize = " + minBuffSize);

		try {

			L.e("PUTIN");
			// If startRecording throws IllegalStateException, the catch below logs it and finally
			// releases the recorder.
			mAudioRecorder.startRecording();//startRecording

			// A recorder that is not in the recording state after the start is taken to be held by
			// another app; the flag lets other code report that, and finally still stops and
			// releases it.
			if (!(mAudioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
				PTDCommon.RECORING_USED_BY = true;
				L.d("RECORING_USED_BY ANOTHER APP ");
				return;
			}

			// Small probe reads of 512 samples keep the search for the start burst cheap; only
			// after a burst is found does the loop read a whole buffer.
			int unit_samples = 512;
			PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_START;
			long millisecond = System.currentTimeMillis();
			// The inner loop ends only after a burst has been found and handled; interrupting the
			// thread ends run through the InterruptedException that Thread.sleep throws.
			while (!currentThread().isInterrupted()) {
				while (true) {
					int samplesRead = mAudioRecorder.read(record_buffer, 0, unit_samples);
					if (samplesRead > 0) {
						int pcmSync_result = 0;

						// The burst itself is only used for detection; the packet is decoded from
						// the next full read, which starts after the burst.
						if ((pcmSync_result = (pcmStarted(record_buffer, samplesRead) ? 2 : pcmSync_result)) == 2)//pcm start and scan
						{
							if ((samplesRead = mAudioRecorder.read(record_buffer, 0, record_buffer.length)) > 0) {
								//cardinfo receive
								byte[] cardinfodata = parsePcm(record_buffer, samplesRead);
								if (cardinfodata != null && cardinfodata.length > 0) {
									// One-value packets are only logged, and packets of two or
									// more values are sent on; the handler checks the length again
									// and needs more than three.
									if(cardinfodata.length<2)
									{
										PTDLog.d(TAG, "Error");
									}
									else
									{
										millisecond = System.currentTimeMillis();
										// A fresh array goes to the handler, so the next decode on
										// this thread cannot change data the handler thread is
										// still reading.
										Message message = Message.obtain();
										message.what = MSG_CARDINFO;
										message.arg1 = cardinfodata.length;
										message.arg2 = 0;

										byte[] msg = new byte[message.arg1];
										System.arraycopy(cardinfodata, 0,msg,0, message.arg1);
										message.obj = msg;
										this.myHandler.sendMessage(message);

										// Counts packets sent for handling; the handler counts
										// good readings in Success_Count, and case 4 divides one
										// count by the other.
										PTDCommon.Total_Count++;
									}
								}

							}
							Log.e(TAG, " run() : currentThread ");
							break;
						}
					}
					// Waits about 1 ms between probe reads that found no burst.
					Thread.sleep(1);
				}
			}
		} catch(InterruptedException e) {
			L.d("RecordAudioThread InterruptedException");
		} catch(IllegalStateException e) {
			L.d("IllegalStateExceptio");
		} finally {
			L.d("finally Thread");
			// Runs on every exit, including the early return when the microphone is busy, so the
			// recorder is always stopped and released once it exists.
			if(mAudioRecorder!=null){
				try {
					mAudioRecorder.stop();
				} catch (IllegalStateException e) {
				}

				// The callback hears DISCONNECT once and is then dropped, so later handler
				// messages send no further state to it.
				if(mStateCallback!=null){
					mStateCallback.onCapsuleConnectState(ConnectState.DISCONNECT);
					mStateCallback=null;
				}
				mAudioRecorder.release();
				mAudioRecorder = null;
				PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_STOP;
			}

			PTDLog.d(TAG, "RecordAudioThread complete, thread exit");

		}

	}

	/**
	 * Loops over rates, sample formats and channel layouts; the first combination the platform
	 * does not reject with ERROR_BAD_VALUE leads to a recorder built from mFrequency, mChannel and
	 * mSampBit. run() reads the field, not the return value.
	 */
	public AudioRecord findAudioRecord(int minBuffSize) {
		for (int rate : mSampleRates) {
			for (int audioFormat : new int[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {
				for (int channelConfig : new int[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							// the probed combination only decides whether to try; the recorder uses the configured format
							mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mFrequency, mChannel,mSampBit, minBuffSize);
							// Holds minBuffSize samples, so run's full read asks for that many
							// 16-bit values.
							record_buffer = new short[minBuffSize];
							if (mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED)
								return mAudioRecorder;
							// A recorder that failed to initialize is released before the next
							// combination is tried.
							mAudioRecorder.release();
						}
					} catch (Exception e) {
						Log.e("HSTEST", rate + "Exception, keep trying.",e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Unless KFDA is set, the listed phone models write a fixed threshold into preferences: 5500,
	 * 10000 or 15500. Other models keep the stored value.
	 */
	private void setThreshold(){
		if(!PTDCommon.KFDA) {
			if (Build.MODEL.equals("LG-F240S") || Build.MODEL.equals("LG-F240K") || Build.MODEL.equals("LG-F240L") || Build.MODEL.equals("LG-F350S") || Build.MODEL.equals("LG-F350K") || Build.MODEL.equals("LG-F350L") || Build.MODEL.equals("ZUK Z1") || Build.MODEL.equals("ATH-TL00") ||
					Build.MODEL.equals("CHE-TL00") || Build.MODEL.equals("SCL-TL00H") || Build.MODEL.equals("Redmi Note 2") || Build.MODEL.equals("Mi Max") || Build.MODEL.equals("LG-F700S") || Build.MODEL.equals("LG-F700K") ||
					Build.MODEL.equals("LG-F700L") || Build.MODEL.equals("SM-A700S") || Build.MODEL.equals("SM-A700K") || Build.MODEL.equals("SM-A700L") || Build.MODEL.equals("LG-F720S") || Build.MODEL.equals("LG-F720K") ||
					Build.MODEL.equals("LG-F720L") || Build.MODEL.equals("SM-A700S") || Build.MODEL.equals("SM-A700K") || Build.MODEL.equals("SM-A700LL") || Build.MODEL.equals("SM-C115S") || Build.MODEL.equals("SM-C115K") ||
					Build.MODEL.equals("SM-C115L") || Build.MODEL.equals("LG-F180S") || Build.MODEL.equals("LG-F180K") || Build.MODEL.equals("LG-F180L") ||
					Build.MODEL.equals("8675") || Build.MODEL.equals("R6007") || Build.MODEL.equals("GT-I9300I") || Build.MODEL.equals("SM-A5000")) {
				TemperaturePreference.get().set_THRESHOLD(5500);
			} else if (Build.MODEL.equals("TG-L900S") || Build.MODEL.equals("TG-L800S") || Build.MODEL.equals("LGM-G600S")) {
				TemperaturePreference.get().set_THRESHOLD(10000);
			} else if (Build.MODEL.equals("SHV-E310S")|| Build.MODEL.equals("SHV-E310K")|| Build.MODEL.equals("SHV-E310L")) {
				TemperaturePreference.get().set_THRESHOLD(15500);

			}


		}
		// Runs in every case, so PTDCommon.THRESH always matches the stored preference after
		// construction.
		PTDCommon.THRESH = TemperaturePreference.get().get_THRESHOLD();
		PTDLog.i(TAG, Build.MODEL + " : " +PTDCommon.THRESH );

	}

	/**
	 * Sorts a sample into three levels: with THRESH 5500, 6000 gives 1, -6000 gives 0, and 1000
	 * gives 255, meaning too weak to count as either level.
	 */
	private int testBitValue(short bit_value) {
		if (bit_value >= PTDCommon.THRESH) {
			return 1;
		}
		else if(bit_value <= -PTDCommon.THRESH)
		{
			return 0;
		}
		else
		{
			return 255;
		}
	}


	/**
	 * Reports a start burst when 10 changes between high and low are seen inside one 3 ms window
	 * of wall-clock scan time; samples that give 255 are skipped and do not reset the level.
	 */
	public boolean pcmStarted(short[] buffer, int len) {
		int prevBit = 0;
		int transitions = 0;
		long millisecond = System.currentTimeMillis();

		for (int index = 0; index < len; index++) {
			// The transition count restarts every 3 msec
			if (System.currentTimeMillis() - millisecond >= 3) {
				// The sample that opens a new window is not tested, and prevBit carries over into
				// the new window.
				millisecond = System.currentTimeMillis();
				transitions = 0;
			}
			else {
				int bitValue = testBitValue(buffer[index]);
				// prevBit starts at 0, so the first high sample already counts as a change.
				if (bitValue != 255 && bitValue != prevBit) {
					if (++transitions >= 10) {
						return true;
					}
					prevBit = bitValue;
				}
			}
		}

		return false;
	}

	/**
	 * Finds a low sample followed by a high one, then a preamble, then decodes bits from the
	 * widths of later periods. The bits are packed into 4-bit values, most significant bit first.
	 * Returns null if no low sample is found, or no high sample follows it.
	 */
	public byte[] parsePcm(short[] buffer, int len) {
		byte[] bits = new byte[len];
		int outBit = 0;
		int index = 0;
		// look for a low level followed by a high level
		do {
			if (testBitValue(buffer[index]) == 0) {
				do {
					if (testBitValue(buffer[index]) == 1) {
						if (index >= 1) {
							index--;
						}
						// find the preamble: a level change after a pulse of 35..45 samples
						int level = 0;
						// highCount and lowCount hold the most recent high run and low run, so
						// their sum at each level change is the length of one full period.
						int highCount = 0;
						int lowCount = 0;
						for (; index < len; index++) {
							if (testBitValue(buffer[index]) == 1) {
								if (level != 1) {
									// Example: 20 high samples then 20 low samples give a width of
									// 40 at the next high sample, so the scan stops there with
									// level 1.
									int width = highCount + lowCount;
									if (width >= 35 && width <= 45) {
										level = 1;
										break;
									}
									level = 1;
									highCount = 0;
								}
								highCount++;
							} else if (testBitValue(buffer[index]) != 0) {
								if (level == 0) {
									lowCount++;
								} else if (level == 1) {
									highCount++;
								}
							} else {
								if (level != 0) {
									int width = lowCount + highCount;
									if (width >= 35 && width <= 45) {
										level = 0;
										break;
									}
									level = 0;
									lowCount = 0;
								}
								lowCount++;
							}
						}
						// bits[0] is a leading 1 marker ahead of the decoded bits, so it always
						// becomes the top bit of the first packed value.
						bits[0] = 1;
						// decode payload bits by period length: 32..48 samples is 1, 12..28 samples is 0
						int bitCount;
						// The level the preamble ended on chooses the edge that bounds each
						// period: rising edges when level is 1, falling edges otherwise.
						if (level == 1) {
							bitCount = 1;
							int seenOther = 0;
							int gapCount = 0;
							int high = 0;
							int low = 0;
							for (; index < len; index++) {
								if (testBitValue(buffer[index]) == 1) {
									if (seenOther != 0) {
										// Example: 10 high, 10 low and 2 weak samples give a
										// period of 22, a 0 bit; 20 high and 20 low give 40, a 1
										// bit. A period of 30 gives no bit, but the counters are
										// still reset.
										int period = high + low + gapCount;
										if (period >= 32 && period <= 48) {
											bits[bitCount] = 1;
											bitCount++;
										} else if (period >= 12 && period <= 28) {
											bits[bitCount] = 0;
											bitCount++;
										}
										seenOther = 0;
										gapCount = 0;
										high = 0;
										low = 0;
									}
									high++;
								} else if (testBitValue(buffer[index]) == 0) {
									low++;
									seenOther = 1;
								} else {
									gapCount++;
								}
							}
						} else {
							// Mirror of the branch above, with the roles of the two levels
							// swapped.
							bitCount = 1;
							int seenOther = 0;
							int gapCount = 0;
							int high = 0;
							int low = 0;
							for (; index < len; index++) {
								if (testBitValue(buffer[index]) == 0) {
									if (seenOther != 0) {
										int period = high + low + gapCount;
										if (period >= 32 && period <= 48) {
											bits[bitCount] = 1;
											bitCount++;
										} else if (period >= 12 && period <= 28) {
											bits[bitCount] = 0;
											bitCount++;
										}
										seenOther = 0;
										gapCount = 0;
										high = 0;
										low = 0;
									}
									low++;
								} else if (testBitValue(buffer[index]) == 1) {
									high++;
									seenOther = 1;
								} else {
									gapCount++;
								}
							}
						}
						// pack the bits, starting at the first 1, into 4-bit values
						int totalBits = bitCount + 1;
						// totalBits also takes in bits[bitCount], which is still zero, so one
						// trailing 0 is packed; rounding up by one value keeps every index in
						// range.
						byte[] finaldata = new byte[totalBits / 4 + 1];
						int bitIndex;
						for (bitIndex = 0; bitIndex < totalBits && bits[bitIndex] == 0; bitIndex++) {}
						if (bitIndex == totalBits) {
							return null;
						}
						for (; bitIndex < totalBits; bitIndex++) {
							if (bits[bitIndex] == 1) {
								// Bit outBit lands in value outBit/4 at position 3 - outBit%4.
								// Example: bits 1,0,0,1,1,0,1,0 plus the trailing 0 pack into 9,
								// 10, 0; so a first value of 9 is the marker followed by 0,0,1.
								finaldata[outBit / 4] |= 1 << 3 - outBit % 4;
							} else {
								finaldata[outBit / 4] &= ~(1 << 3 - outBit % 4);
							}
							outBit++;
						}
						return finaldata;
					}
				} while (++index < len);
				// A low sample was found but no high sample came after it in the buffer.
				return null;
			}
		} while (++index < len);
		return null;
	}

	/**
	 * Only SMCONFIG1 (row 0) and SMCONFIG2 (row 1) change anything; any other value leaves
	 * smconfig and coefficients_cnt as they were.
	 */
	public static void set_smconfig(int conf){

		try {
			if (conf == PTDCommon.SMCONFIG1) {
					smconfig = PTDCommon.SMCONFIG1;
					coefficients_cnt = 1;
			}
			else if (conf == PTDCommon.SMCONFIG2) {
					smconfig = PTDCommon.SMCONFIG2;
					coefficients_cnt = 2;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this call, type 3 packets are rejected until type 1 and type 2 packets have computed
	 * both coefficient rows again.
	 */
	public static void clearConfig(){

		Arrays.fill(TempReadThread.coefficients_TP[0], 0);
		Arrays.fill(TempReadThread.coefficients_TP[1], 0);
		PTDCommon.MTP1_READY = false;
		PTDCommon.MTP2_READY = false;

	}

	{
		// The handler is bound to the constructing thread's looper, so packet handling and the
		// MainActivity and callback calls run there, not on the recording thread.
		myHandler = new Handler()  {
			public double correction;
			public float tempambient_temp;
			public float temphuman_temp;
			public float tempobject_temp;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_CARDINFO) {
					byte carddata_[] = null;
					carddata_ = (byte[])msg.obj;
					if (carddata_ == null)
					{
						PTDLog.d(TAG, "null message");
						return;
					}
					// A packet counts only when it has more than three values and its first value
					// is 9; the second value selects the type, and unknown types are ignored.
					if (carddata_.length > 3 && carddata_[0] == 9)
					{
						switch (carddata_[1]) {
							case 1:
								L.e("Case 1 ");
								L.d("firmware_version : " + PTDCommon.firmware_version);

								// After a firmware version of 3 has been stored, type 1, 2 and 3
								// packets are dropped.
								if(PTDCommon.firmware_version == 3)
								{

									return;

								}
								// A repeat type 1 packet only stops the sound, unless PTD200_FORCE
								// is set, in which case the coefficients are computed again.
								if(PTDCommon.MTP1_READY == true && !(PTDCommon.PTD200_FORCE))//if MTP1_READY is true and PTD200_FORCE is false , Sound Stop
								{

									Utils.stopSound2();
									return;
								}
								try{
									TemperLib.P_make_data(carddata_, mtp_data[0]);
									TemperLib.P_Coeff_calc_2(mtp_data[0], coefficients_TP[0]);//coefficients row 0 from mtp data 0

									// Set only when both TemperLib calls finish; an index
									// exception leaves the flag as it was.
									PTDCommon.MTP1_READY = true;
								} catch(ArrayIndexOutOfBoundsException e) {
									e.printStackTrace();
								}

								PTDLog.d(TAG, "MTP1 : Coeff_calc_2 is " +  PTDCommon.MTP1_READY);


								break;
							case 2:
								L.e("Case 2 ");
								if(PTDCommon.firmware_version == 3)
								{

									return;

								}
								// Same rule as case 1, applied to row 1.
								if(PTDCommon.MTP2_READY == true && !(PTDCommon.PTD200_FORCE))//if MTP2_READY is true and PTD200_FORCE is false , Sound Stop
								{
									Utils.stopSound2();
									return;
								}
								try{
									TemperLib.P_make_data(carddata_, mtp_data[1]);
									TemperLib.P_Coeff_calc_2(mtp_data[1], coefficients_TP[1]);//coefficients row 1 from mtp data 1

									PTDCommon.MTP2_READY = true;
								} catch(ArrayIndexOutOfBoundsException e) {
									e.printStackTrace();
								}


								PTDLog.d(TAG, "MTP2 : Coeff_calc_2 is " + PTDCommon.MTP2_READY);



								break;
							case 3:
								L.e("Case 3 ");

								if(PTDCommon.firmware_version == 3)
								{

									return;

								}

								try {
									// Both rows must be ready, even though one reading uses only
									// the row chosen by coefficients_cnt.
									if(!PTDCommon.MTP1_READY || !PTDCommon.MTP2_READY)
									{
										PTDLog.d(TAG, "MTP1_READY is not Ready!! " + PTDCommon.MTP1_READY);
										PTDLog.d(TAG, "MTP2_READY is not Ready!! " + PTDCommon.MTP2_READY);
										return;
									}
									TemperLib.P_make_raw_data(carddata_, raw_adc);

									// With coefficients_cnt 1 this reads row 0, from type 1
									// packets; with 2 it reads row 1, from type 2 packets.
									object_temp = TemperLib.P_ApplyTPCoefficientsToRawData(coefficients_TP[coefficients_cnt-1], raw_adc[0], raw_adc[1]);
									ambient_temp = TemperLib.P_GetCorrectedTemp_TP(coefficients_TP[coefficients_cnt-1], raw_adc[1]);

									// The ambient value is passed through the P_MAVR_ functions
									// with ambientMAVR; the slope is derived from the result, and
									// the object value uses objectMAVR.
									float ambientDegree = mTemperLib.P_MAVR_AmbDegree((float)ambient_temp,ambientMAVR);

									avrambslope = mTemperLib.P_MAVR_slope((float) mTemperLib.P_MAVRGetSlopeByDegree(ambientDegree));
									finaldegree = mTemperLib.P_MAVR_Degree((float)object_temp,objectMAVR);

									// the correction stops after the slope stayed flat for more than 34 readings
									if(mTemperLib.P_slope_abs(0.002f, (float) avrambslope) && iscorrection_aply )
									{
										// Only counts while the correction is still active; after
										// it turns off, the counter still resets on any reading
										// that fails the test.
										correction_apy_count ++;
										if(correction_apy_count > 34)
										{
											iscorrection_aply = false;
										}
									}
									else
									{
										correction_apy_count = 0;
									}

									if(iscorrection_aply == true)
									{
										// Example: a slope of 0.01 with m_11 100 and m_00 0.5 adds
										// 1.5 to the object temperature.
										correction= (avrambslope * m_11) + m_00;
										finaldegree = finaldegree + correction;
										// Builds a value from packet values 23 (high half) and 22
										// (low half); 0 and 3 give 3, which makes case 1 to 3 drop
										// later packets.
										PTDCommon.firmware_version = carddata_[23] << 4 | carddata_[22];
									}

									tempobject_temp = mUtils.roundUp2(finaldegree, 2);
									tempambient_temp = mUtils.roundUp2(ambientDegree,2);

									// Type 3 readings carry no human temperature, so 0 is passed
									// in that slot.
									mMainActivity.returnIBleInforInterfaceCb(tempobject_temp,tempambient_temp,(float) avrambslope,0.0f);

									// Every good type 3 reading reports SUCCESS, whether or not
									// the correction is active.
									if(mStateCallback!=null){
										mStateCallback.onCapsuleConnectState(ConnectState.SUCCESS);
									}


									PTDLog.d("RAW", "raw_adc : " + raw_adc[0] + " raw_adc[1] : " +  raw_adc[1] );

									PTDLog.d("RAW", "coefficients_TP RAW : " + coefficients_cnt  + " firmware_version : " +  PTDCommon.firmware_version);
									PTDLog.d("RAW", "object_temp : " + object_temp +" ambient_temp : " + ambient_temp );
									PTDLog.d("RAW", "tempobject_temp : " + tempobject_temp+ " tempambient_temp : " + tempambient_temp + " avrambslope : " + avrambslope);
									PTDLog.d("RAW", "correction_apy_count : " + correction_apy_count + " correction_aply : " + iscorrection_aply);

									if(UseRealTimeLog)
									{
										String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
										// Writes one comma-separated line of 15 fields per
										// reading, starting with the HH:mm:ss time.
										mUtils.writeLog(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",time, coefficients_cnt, raw_adc[0],raw_adc[1],object_temp,ambient_temp,
												tempobject_temp, tempambient_temp, avrambslope, correction_apy_count, iscorrection_aply, correction, m_00, m_11, PTDCommon.firmware_version  ));
									}


									// Counted only after the whole reading has been computed and
									// reported.
									PTDCommon.Success_Count++;
								}
								catch(ArrayIndexOutOfBoundsException e) {
									e.printStackTrace();
								}
								break;
							case 4:
								try {
									L.i("::::data recevie");
									// Type 4 packets carry finished values, so they mark both
									// coefficient rows ready without computing them.
									PTDCommon.MTP1_READY = true;
									PTDCommon.MTP2_READY = true;

									// each reading arrives as four 4-bit values, most significant last in the packet
									object_temp = ((carddata_[7] << 4 | carddata_[6]) << 4 | carddata_[5]) << 4 | carddata_[4];
									human_temp = ((carddata_[11] << 4 | carddata_[10]) << 4 | carddata_[9]) << 4 | carddata_[8];
									ambient_temp = ((carddata_[15] << 4 | carddata_[14]) << 4 | carddata_[13]) << 4 | carddata_[12];

									// The ambient and human values go through P_MAVR_ functions;
									// the object value is only scaled by 1/100, without smoothing.
									float ambientDegree = mTemperLib.P_MAVR_AmbDegree(mUtils.plusOrMinus((float) ambient_temp) / 100.0F, ambientMAVR);
									float ambientSlope = (float) mTemperLib.P_MAVRGetSlopeByDegree(ambientDegree);
									avrambslope = (float) mTemperLib.P_MAVR_slope(ambientSlope);
									finalhuman = mTemperLib.P_MAVR_Degree((float) human_temp / 100.0F, objectMAVR);
									finaldegree = mUtils.plusOrMinus((float) object_temp) / 100.0F;

									// Same 35-reading rule as case 3; here the correction goes
									// onto the human temperature.
									if(mTemperLib.P_slope_abs(0.002f, (float) avrambslope) && iscorrection_aply )
									{
										correction_apy_count ++;
										if(correction_apy_count > 34)
										{
											iscorrection_aply = false;
										}
									}
									else
									{
										correction_apy_count = 0;
									}

									if(iscorrection_aply == true)
									{
										// Uses the same offset and factor formula as case 3.
										correction = (float) ((avrambslope * m_11) + m_00);
										finalhuman = finalhuman + correction;
										// The version byte at index 16 is stored only while no
										// version is known yet and the correction is active.
										if(PTDCommon.firmware_version == 0)
										{
											PTDCommon.firmware_version = carddata_[16];
										}
										if(mStateCallback!=null){
											mStateCallback.onCapsuleConnectState(ConnectState.SUCCESS);
										}
										// Sound changes and the SUCCESS report happen only while
										// the correction is active.
										if(PTDCommon.firmware_version != 3 && MainActivity.sound_flag)
										{
											if(!PTDCommon.PTD200_FORCE)
											{
												Utils.stopSound2();
											}
											PTDLog.d("RAW", "PTD-200 : POWER GOING TO STOP");
										}
										else if(PTDCommon.firmware_version == 3 && MainActivity.sound_flag && PTDCommon.SOUNDSEL == 1)
										{
											mUtils.playSound2(200);
										}
									}

									tempobject_temp = mUtils.roundUp2(finaldegree, 2);
									tempambient_temp = mUtils.roundUp2(ambientDegree, 2);
									temphuman_temp = mUtils.roundUp2(finalhuman, 2);

									// Results are reported for every type 4 reading, whether or
									// not the correction is active.
									mMainActivity.returnIBleInforInterfaceCb(tempobject_temp,tempambient_temp,(float) avrambslope,temphuman_temp);

									Log.d("sdsd", "firmware_version : " + PTDCommon.firmware_version);
									Log.d("sdsd", "tempobject_temp : " + tempobject_temp + " tempambient_temp : " + tempambient_temp + " avrambslope : " + avrambslope + " temphuman_temp : " + temphuman_temp);
									Log.d("sdsd", "correction_apy_count : " + correction_apy_count + " correction_aply : " + iscorrection_aply);

									PTDCommon.Success_Count++;
									Log.i("prate", "Total : " + PTDCommon.Total_Count + "\nSuccess : " + PTDCommon.Success_Count);
									// Example: Total_Count 4 and Success_Count 3 give 75.0
									// percent, rounded to one decimal place.
									PTDCommon.PRate = mUtils.roundUp2((float) PTDCommon.Success_Count / PTDCommon.Total_Count * 100.0F, 1);
									Log.i("prate", "Prate : " + PTDCommon.PRate);
								}
								catch(ArrayIndexOutOfBoundsException e) {
									L.d(e.getMessage());
								}
								break;
						}
					}
				}

				// Reached by every message except those that end early with return in the cases
				// above.
				super.handleMessage(msg);
			}
		};
	};




}
