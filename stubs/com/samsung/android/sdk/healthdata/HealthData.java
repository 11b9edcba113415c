// Stand-in for the Samsung Health data SDK (not served by any registry): one record of named values.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;

public class HealthData {
    private final Map<String, Object> mValues = new HashMap<>();
    private String mSourceDevice;

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putFloat(String key, float value) {
        mValues.put(key, value);
    }

    public void setSourceDevice(String deviceUuid) {
        mSourceDevice = deviceUuid;
    }

    Object get(String key) {
        return mValues.get(key);
    }
}
