/*
 * Holds app-wide constants and mutable static flags, shared by other code without any locking. The
 * constants pair message codes with intervals and number the recording commands and permission
 * request codes. The non-final fields are read and written directly as global state.
 */
package com.alronor.temperature310.Common;

import com.alronor.temperature310.sharedpref.TemperaturePreference;

public class PTDCommon {
    public static final int AVR_TIME = 5;
    public static final int MAX_USER_NUM = 20;
    /**
     * Each message code is paired with the interval constant declared right after it, and the
     * codes 0, 1 and 2 are distinct.
     */
    public static final int RETRY_MSG = 0;
    public static final long RETRY_MSG_INTERVAL = 5000;
    public static final int SELF_TIMER_MSG = 1;
    public static final long SELF_TIMER_MSG_INTERVAL = 700;
    public static final int VOLUME_UP = 2;
    public static final long VOLUME_UP_INTERVAL = 2000;
    public static final int PTD_REC_START = 80;
    public static final int PTD_REC_STOP = 81;
    public static final int PTD_REC_RESTART = 82;
    public static final byte SMCONFIG1 = (byte)0xb0;
    public static final byte SMCONFIG2 = (byte)0xb1;
    /**
     * Read from the preference store once, when this class is first initialised, so later changes
     * to that preference are not seen here.
     */
    public static final int SOUNDSEL = TemperaturePreference.get().get_SOUND_SEL();
    public static int THRESH = 2000;
    public static boolean ConnectionStatus = false;
    public static boolean KFDA = false;
    public static boolean displayTemperatureStatus = false;
    public static boolean surfaceMeasureStatus = false;
    public static boolean bodyBTNAnimationStatus = false;
    public static boolean bodyMeasureStatus = false;
    public static boolean RECORING_USED_BY = false;
    /**
     * These state values are non-final, and TEMPREADTHREAD_STATUS starts as UNKNOWN.
     */
    public static int TEMPREADTHREAD_UNKNOWN = 0;
    public static int TEMPREADTHREAD_STOP = 1;
    public static int TEMPREADTHREAD_START = 2;
    public static int TEMPREADTHREAD_STATUS = TEMPREADTHREAD_UNKNOWN;
    public static final int EXIT_POPUP_PERMIT = 1;
    public static final int EXIT_POPUP_USEDRECORD = 2;
    public static int selfTimerCNT = 3;
    public static boolean MTP1_READY = false;
    public static boolean MTP2_READY = false;
    public static boolean PTD200_FORCE = false;
    /**
     * Distinct request codes 0 to 3, one per permission request.
     */
    public static final int PERMIT_ALRONOR_TEMPER_RECORD_AUDIO = 0;
    public static final int PERMIT_ALRONOR_TEMPER_RECORD_SETTINGS_AUDIO = 1;
    public static final int PERMIT_ALRONOR_TEMPER_WRITE_EXTERNAL_STORAGE = 2;
    public static final int PERMIT_ALRONOR_TEMPER_READ_EXTERNAL_STORAGE = 3;

    public static int Success_Count = 1;
    public static int Total_Count = 1;
    public static int firmware_version = 0;
    public static float PRate = 0;
    public static int timerwork = 0;
    public static boolean SendON = true;
}
