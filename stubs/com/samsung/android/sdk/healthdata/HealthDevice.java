// Stand-in for the Samsung Health data SDK (not served by any registry): a device that records come from.
package com.samsung.android.sdk.healthdata;

public class HealthDevice {
    private final String mUuid;

    HealthDevice(String uuid) {
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }
}
