/*
 * Gives typed getters and setters over the string-keyed get and put inherited from
 * BaseSharedPrefModel, one key constant per setting. A single instance is created eagerly and
 * shared through get(). The two overrides give the base class the store name and a private mode.
 * Each getter supplies its own default and casts what comes back, so a key must always be written
 * with the boxed type its getter expects.
 */
package com.alronor.temperandroid.partrontemperlib.sharedpref;

import android.content.Context;

public class TemperaturePreference extends BaseSharedPrefModel {

    public static TemperaturePreference get() {
        return instance;
    }

    private static final String PREF_KEY = "temperature";
    /**
     * Built when the class loads, so get() never returns null and every caller reads and writes
     * through this one object.
     */
    private static TemperaturePreference instance = new TemperaturePreference();

    /**
     * Private so no second instance can be made; callers must go through get().
     */
    private TemperaturePreference() {
    }

    @Override
    public String getPrefName() {
        return PREF_KEY;
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    private static final String KEY_TUTORIAL_DISABLE = "tutorial_disable";
    public int getTutorialDisable() {
        // The default 0 boxes to Integer; a value stored under this key with any other type would
        // make the cast throw ClassCastException.
        return (Integer)get(KEY_TUTORIAL_DISABLE, 0);
    }
    public void setTutorialDisable(int value) {
        put(KEY_TUTORIAL_DISABLE, value);
    }

    private static final String KEY_BLE_ADDRESS = "ble_address";
    public String getRecentConnectedBleAddress() {
        // Null is the default, so callers get null until an address has been stored.
        return (String)get(KEY_BLE_ADDRESS, null);
    }
    public void setRecentConnectedBleAddress(String value) {
        put(KEY_BLE_ADDRESS, value);
    }

    private static final String KEY_TEMP_UNIT = "temp_unit";
    public int getTempUnit() {
        return (Integer)get(KEY_TEMP_UNIT, 0);
    }
    public void setKeyTempUnit(int key_value) {
        put(KEY_TEMP_UNIT, key_value);
    }

    private static final String KEY_APP_START = "app_start";
    public int getKeyAppStart() {  return (Integer)get(KEY_APP_START, 0); }
    public void setKeyAppStart(int appstart) {
        put(KEY_APP_START, appstart);
    }

    private static final String KEY_ALARM_START_TIME = "alarm_start_time";
    public long getAlarmStartTime() {
        // The default is cast to long so it boxes as Long and passes the Long cast; a plain 0
        // would box as Integer and throw whenever the key is absent.
        return (Long) get(KEY_ALARM_START_TIME, (long)0);
    }

    public void setAlarmStartTime(long time) {
        // Set before put so that this write already sees it; nothing in this class sets it back to
        // false.
        setCommitOnUiThread(true);
        put(KEY_ALARM_START_TIME, time);
    }

    private static final String KEY_ALARM_DURATION = "alarm_duration";
    public int getAlarmDuration() {
        return (Integer)get(KEY_ALARM_DURATION, 0);
    }
    public void setAlarmDuration(int duration) {
        put(KEY_ALARM_DURATION, duration);
    }

    private static final String KEY_ALARM_HOUR = "alarm_hour";
    public int getAlarmHour() {
        return (Integer) get(KEY_ALARM_HOUR, 0);
    }
    public void setAlarmHour(int value) { put (KEY_ALARM_HOUR, value);}

    private static final String KEY_ALARM_MIN = "alarm_min";
    public int getAlarmMin() {
        return (Integer) get(KEY_ALARM_MIN, 0);
    }
    public void setAlarmMin(int value) { put (KEY_ALARM_MIN, value);}

    private static final String KEY_ALARM_SEC = "alarm_sec";
    public int getAlarmSec() {
        return (Integer) get(KEY_ALARM_SEC, 0);
    }
    public void setAlarmSec(int value) { put (KEY_ALARM_SEC, value);}

    private static final String KEY_IS_ALARM_SET = "alarm_set";
    public int getisAlarmSet() {
        return (Integer) get(KEY_IS_ALARM_SET, 0);
    }
    public void setisAlarmSet(int value) { put (KEY_IS_ALARM_SET, value);}

    private static final String KEY_IS_ALARM_RPT = "alarm_rpt";
    public int getisAlarmRpt() {
        return (Integer) get(KEY_IS_ALARM_RPT, 0);
    }
    public void setisAlarmRpt(int value) { put (KEY_IS_ALARM_RPT, value);}

    private static final String KEY_OBJECT_MAVR = "object_mavr";
    public int getObjectMAVR() {
        // Unlike the other int settings, this and the ambient value default to 3 rather than 0
        // until stored.
        return (Integer)get(KEY_OBJECT_MAVR, 3);
    }
    public void setObjectMAVR(int val) {
        put(KEY_OBJECT_MAVR, val);
    }


    private static final String KEY_AMBIENT_MAVR = "ambient_mavr";
    public int getAmbientMAVR() {
        return (Integer)get(KEY_AMBIENT_MAVR, 3);
    }
    public void setAmbientMAVR(int val) {
        put(KEY_AMBIENT_MAVR, val);
    }

    // M_MATRIX..
    private static final String KEY_M_00 = "m_00";
    public Double get_m_00() {
        // Uses toString and Double.valueOf instead of a cast, so any stored value whose text
        // parses as a number works: a stored Float 0.5 gives "0.5" and then 0.5. With nothing
        // stored, the default 0.1 is returned.
        return Double.valueOf(get(KEY_M_00, 0.1).toString());
    }
    public void set_m_00(Double m00) {
        put(KEY_M_00, m00);
    }

    private static final String KEY_M_11 = "m_11";
    public int get_m_11() {
        return (Integer)get(KEY_M_11, 30);
    }
    public void set_m_11(int m11) {
        put(KEY_M_11, m11);
    }

    private static final String KEY_THRESHOLD = "m_threshold";
    public int get_THRESHOLD() {
        // Returns 2000 until a threshold has been stored.
        return (Integer)get(KEY_THRESHOLD, 2000);
    }
    public void set_THRESHOLD(int threshold) {
        put(KEY_THRESHOLD, threshold);
    }

    private static final String KEY_SCREEN_POSITION = "m_screen_position";
    public int get_SCREEN_POSITION() {
        return (Integer)get(KEY_SCREEN_POSITION, 0);
    }
    public void set_SCREEN_POSITION(int cm) {
        put(KEY_SCREEN_POSITION, cm);
    }

    private static final String KEY_SOUND_SEL = "m_sound_select";
    public int get_SOUND_SEL() {
        return (Integer)get(KEY_SOUND_SEL, 0);
    }
    public void set_SOUND_SEL(int value) {
        put(KEY_SOUND_SEL, value);
    }
}
