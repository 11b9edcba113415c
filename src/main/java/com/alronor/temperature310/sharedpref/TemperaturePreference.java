/*
 * Keeps the app's settings as key-value pairs through the get and put helpers this class inherits
 * from BaseSharedPrefModel, under the name and mode that getPrefName and getPrefMode return. One
 * shared instance, reached through get(), pairs a reader and a writer for each key. Each reader
 * passes its own fallback value to get. The four static methods at the end skip the instance and
 * open preferences named "temperature" in private mode directly from a Context, for a manual id
 * and a guide flag.
 */
package com.alronor.temperature310.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 애플리케이션 내에서 저장된 값을 key 로 값을 가져옴
 */
public class TemperaturePreference extends BaseSharedPrefModel {

    /**
     * Preference name returned by getPrefName; the static Context helpers repeat "temperature" as
     * a literal, so changing this constant does not change what those helpers open.
     */
    private static final String PREF_KEY = "temperature";

    /**
     * These key strings are what storage holds; renaming one leaves values saved under the old
     * string out of reach of these methods.
     */
    private static final String KEY_APP_START = "app_start";

    private static final String KEY_ALARM_START_TIME = "alarm_start_time";
    private static final String KEY_ALARM_DURATION = "alarm_duration";
    private static final String KEY_ALARM_HOUR = "alarm_hour";
    private static final String KEY_ALARM_MIN = "alarm_min";
    private static final String KEY_ALARM_SEC = "alarm_sec";
    private static final String KEY_IS_ALARM_SET = "alarm_set";
    private static final String KEY_IS_ALARM_RPT = "alarm_rpt";

    private static final String KEY_TUTORIAL_DISABLE = "tutorial_disable";
    private static final String KEY_BLE_ADDRESS = "ble_address";
    private static final String KEY_TEMP_UNIT = "temp_unit";
    private static final String KEY_MAP_MODE = "map_mode";

    private static final String KEY_AMBIENT_MAVR = "ambient_mavr";
    private static final String KEY_OBJECT_MAVR = "object_mavr";
    private static final String KEY_M_00 = "m_00";
    private static final String KEY_S_HEALTH = "m_s_health";

    private static final String KEY_THRESHOLD = "m_threshold";
    private static final String KEY_SCREEN_POSITION = "m_screen_position";
    private static final String KEY_SOUND_SEL = "m_sound_select";
    private static final String KEY_M_11 = "m_11";

    private static final String KEY_LAST_TEMP = "m_last_temp";

    /**
     * Built when the class loads, so every caller of get() shares this one object, and the private
     * constructor keeps other code from making more.
     */
    private static TemperaturePreference instance = new TemperaturePreference();

    public static TemperaturePreference get() {
        return instance;
    }

    private TemperaturePreference() {

    }

    @Override
    public String getPrefName() {
        return PREF_KEY;
    }

    @Override
    public int getPrefMode() {
        // Same private mode that the static helpers pass to getSharedPreferences.
        return android.content.Context.MODE_PRIVATE;
    }

    /**
     * 튜토리얼이 끝났는지를 알수 있는 값
     */
    public int getTutorialDisable() {
        // SplashScreen goes straight to MainActivity only when this value and getKeyAppStart are
        // both above 0, so the fallback 0 sends it to the tutorial or URI path.
        return get(KEY_TUTORIAL_DISABLE, 0);
    }

    /**
     * 튜토리얼이 끝났을때 변경 되는 값
     */
    public void setTutorialDisable(int value) {
        put(KEY_TUTORIAL_DISABLE, value);
    }

    /**
     * 최근 연결했던 ble address 주소를 가져옴
     */
    public String getRecentConnectedBleAddress() {
        // Passes null as the fallback, so callers must handle a null address.
        return get(KEY_BLE_ADDRESS, null);
    }

    /**
     * ble address 주소를 설정 헤딩 주소를 mac 주소로 저장함
     */
    public void setRecentConnectedBleAddress(String address) {
        put(KEY_BLE_ADDRESS, address);
    }

    /**
     * 저장된 map mode 값을 가져옴
     */
    public int getMapMode() {
        return get(KEY_MAP_MODE, 0);
    }

    /**
     * Writes the same key that getMapMode reads, despite the different method name.
     */
    public void setKeyMapMode(int mapMode) {
        put(KEY_MAP_MODE, mapMode);
    }

    /**
     * 현재 설정된 온도 단위 값
     */
    public int getTempUnit() {
        return get(KEY_TEMP_UNIT, 0);
    }

    /**
     * 설정된 값으로 변경할때 저장하는 값
     */
    public void setKeyTempUnit(int value) {
        put(KEY_TEMP_UNIT, value);
    }


    /**
     * The second flag SplashScreen checks with getTutorialDisable; both must be positive to skip
     * the tutorial.
     */
    public int getKeyAppStart() {
        return get(KEY_APP_START, 0);
    }

    public void setKeyAppStart(int val) {
        put(KEY_APP_START, val);
    }

    public long getAlarmStartTime() {
        // The 0L fallback keeps the result typed as long, matching the long stored by
        // setAlarmStartTime.
        return get(KEY_ALARM_START_TIME, 0L);
    }

    public void setAlarmStartTime(long starttime) {
        // Set before put so that this write uses the commit-on-UI-thread setting; nothing in this
        // class sets it back to false, so later writes through the shared instance inherit it.
        setCommitOnUiThread(true);
        put(KEY_ALARM_START_TIME, starttime);
    }

    public int getAlarmDuration() {
        return get(KEY_ALARM_DURATION, 0);
    }

    public void setAlarmDuration(int duration) {
        put(KEY_ALARM_DURATION, duration);
    }

    public int getAlarmHour() {
        return get(KEY_ALARM_HOUR, 0);
    }

    public void setAlarmHour(int hour) {
        put(KEY_ALARM_HOUR, hour);
    }

    public int getAlarmMin() {
        return get(KEY_ALARM_MIN, 0);
    }

    public void setAlarmMin(int min) {
        put(KEY_ALARM_MIN, min);
    }

    public int getAlarmSec() {
        return get(KEY_ALARM_SEC, 0);
    }

    public void setAlarmSec(int sec) {
        put(KEY_ALARM_SEC, sec);
    }

    /**
     * The alarm on/off state is kept as an int with fallback 0, whereas get_S_HEALTH stores a real
     * boolean.
     */
    public int getisAlarmSet() {
        return get(KEY_IS_ALARM_SET, 0);
    }

    public void setisAlarmSet(int isalarm) {
        put(KEY_IS_ALARM_SET, isalarm);
    }

    public int getisAlarmRpt() {
        return get(KEY_IS_ALARM_RPT, 0);
    }

    public void setisAlarmRpt(int isalarmrpt) {
        put(KEY_IS_ALARM_RPT, isalarmrpt);
    }

    public int getObjectMAVR() {
        // Falls back to 3, as getAmbientMAVR does, rather than 0.
        return get(KEY_OBJECT_MAVR, 3);
    }

    public void setObjectMAVR(int ob_mavr) {
        put(KEY_OBJECT_MAVR, ob_mavr);
    }

    public int getAmbientMAVR() {
        return get(KEY_AMBIENT_MAVR, 3);
    }

    public void setAmbientMAVR(int ab_mavr) {
        put(KEY_AMBIENT_MAVR, ab_mavr);
    }

    public Double get_m_00() {
        // Whatever get returns is turned into text and parsed back, so callers always receive a
        // Double; 0.1 is the fallback.
        return Double.valueOf(get(KEY_M_00, Double.valueOf(0.1)).toString());
    }

    public void set_m_00(Double val) {
        put(KEY_M_00, val);
    }

    public int get_m_11() {
        return get(KEY_M_11, 30);
    }

    public void set_m_11(int val) {
        put(KEY_M_11, val);
    }

    public int get_THRESHOLD() {
        // Falls back to 2000 when nothing has been stored.
        return get(KEY_THRESHOLD, 2000);
    }

    public void set_THRESHOLD(int val) {
        put(KEY_THRESHOLD, val);
    }

    public int get_SCREEN_POSITION() {
        return get(KEY_SCREEN_POSITION, 0);
    }

    public void set_SCREEN_POSITION(int val) {
        put(KEY_SCREEN_POSITION, val);
    }

    public int get_SOUND_SEL() {
        return get(KEY_SOUND_SEL, 0);
    }

    public void set_SOUND_SEL(int val) {
        put(KEY_SOUND_SEL, val);
    }

    public int get_LAST_TEMP() {
        return get(KEY_LAST_TEMP, 0);
    }

    public void set_LAST_TEMP(int val) {
        put(KEY_LAST_TEMP, val);
    }

    public boolean get_S_HEALTH() {
        return get(KEY_S_HEALTH, false);
    }

    public void set_S_HEALTH(boolean val) {
        put(KEY_S_HEALTH, val);
    }

    // store manual id
    public static void setManualID(Context context, long circleID) {
        // Saved with apply(), which writes in the background, and it does not go through the
        // instance's put or its commit setting.
        SharedPreferences prefs = context.getSharedPreferences("temperature", Context.MODE_PRIVATE);
        prefs.edit().putLong("manual_id", circleID).apply();
    }

    // get stored manual id
    public static long getManualID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("temperature", Context.MODE_PRIVATE);
        // Returns -1 when no "manual_id" entry exists.
        return prefs.getLong("manual_id", -1);
    }

    // store preference
    public static void setDisableGuide(Context context, boolean disable) {
        SharedPreferences prefs = context.getSharedPreferences("temperature", Context.MODE_PRIVATE);
        // Uses the key "pref_disable", which is separate from the tutorial_disable value that
        // SplashScreen checks.
        prefs.edit().putBoolean("pref_disable", disable).apply();
    }

    // get preference
    public static boolean getDisableGuide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("temperature", Context.MODE_PRIVATE);
        // Returns false when "pref_disable" has never been written.
        return prefs.getBoolean("pref_disable", false);
    }

}
