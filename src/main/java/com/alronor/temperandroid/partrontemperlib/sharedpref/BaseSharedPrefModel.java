package com.alronor.temperandroid.partrontemperlib.sharedpref;

import android.content.SharedPreferences;

import com.orm.SugarApp;

/**
 * Reads and writes the SharedPreferences file getPrefName() of the running application. Each value
 * keeps the type of its default: Integer, Long, Double, Boolean, or String (also for a null
 * default).
 */
public abstract class BaseSharedPrefModel {

    private boolean commitOnUiThread = false;

    public abstract String getPrefName();

    public abstract int getPrefMode();

    /**
     * When true, later writes are committed at once instead of applied in the background.
     */
    public void setCommitOnUiThread(boolean commitOnUiThread) {
        this.commitOnUiThread = commitOnUiThread;
    }

    private SharedPreferences getPreferences() {
        // Both TemperatureApplication classes are SugarApps, and SugarApp keeps the running one
        // from its onCreate on, so this works for the app and the library alike.
        return SugarApp.getSugarContext().getSharedPreferences(getPrefName(), getPrefMode());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        SharedPreferences prefs = getPreferences();
        Object value;
        if (def instanceof Integer) {
            value = prefs.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = prefs.getLong(key, (Long) def);
        } else if (def instanceof Double) {
            // Doubles are stored as their long bits, so they read back exactly
            value = Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits((Double) def)));
        } else if (def instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) def);
        } else {
            value = prefs.getString(key, (String) def);
        }
        return (T) value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            editor.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }

        if (commitOnUiThread) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
