/*
 * Holds process-wide constants and mutable static state for the temperature library: two message
 * codes with their delays in milliseconds, user and averaging limits, four permission request
 * codes, two configuration byte values, and status flags and counters that any class can read or
 * overwrite.
 */
package com.alronor.temperandroid.partrontemperlib.Common;

import com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference;

public class PTDCommon {

    /**
     * Read once when the class is first initialized, so later changes to the preference are not
     * seen here, and the preference store must be usable before any PTDCommon member is first
     * used.
     */
    public static final int SOUNDSEL = TemperaturePreference.get().get_SOUND_SEL();

    public static final long RETRY_MSG_INTERVAL = 5000;    // 5 sec
    public static final int RETRY_MSG = 0;
    public static final long SELF_TIMER_MSG_INTERVAL = 700;
    public static final int SELF_TIMER_MSG = 1;
    
    public static final int MAX_USER_NUM = 20;
    public static final int AVR_TIME = 5;
    
    public static boolean ConnectionStatus = false;

    public static final int PERMIT_ALRONOR_TEMPER_RECORD_AUDIO = 0;
    public static final int PERMIT_ALRONOR_TEMPER_RECORD_SETTINGS_AUDIO = 1;
    public static final int PERMIT_ALRONOR_TEMPER_WRITE_EXTERNAL_STORAGE = 2;
    public static final int PERMIT_ALRONOR_TEMPER_READ_EXTERNAL_STORAGE = 3;

    /**
     * The casts are needed because 0xb0 and 0xb1 exceed the byte range; stored as signed bytes
     * they hold -80 and -79.
     */
    public static final byte SMCONFIG1 = (byte)0xb0;
    public static final byte SMCONFIG2 = (byte)0xb1;

    public static boolean KFDA = false;
    public static boolean displayTemperatureStatus = false;
    public static boolean surfaceMeasureStatus = false;
    public static boolean bodyBTNAnimationStatus = false;
    public static boolean bodyMeasureStatus = false;
    public static boolean RECORING_USED_BY = false;

    /**
     * These state values are plain ints compared by value, and the status field starts at the
     * unknown value 0.
     */
    public static int TEMPREADTHREAD_UNKNOWN=0;
    public static int TEMPREADTHREAD_STOP=1;
    public static int TEMPREADTHREAD_START=2;
    public static int TEMPREADTHREAD_STATUS = TEMPREADTHREAD_UNKNOWN;

    public static int		selfTimerCNT = 3;

    public static boolean MTP1_READY = false;
    public static boolean MTP2_READY = false;
    public static boolean LED_BLINK = false;

    public static int Success_Count = 1;
    public static int Total_Count = 1;
    public static int firmware_version = 0;
}
