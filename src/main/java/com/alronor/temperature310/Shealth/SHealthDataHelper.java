/*
 * Writes body temperature readings to the Samsung Health data store and reads one day's readings
 * back. insertBodyTempInfo stamps a value with the current time and the local zone offset, caches
 * it in preferences, and inserts it without waiting for a result. readSHealthBodyTemperature
 * stores the caller's callback in a field and starts an asynchronous read. A shared listener
 * copies each row into a BodyTempeInfo array and passes it to that callback. Because the callback
 * lives in one field, a second read started before the first finishes sends both results to the
 * second callback.
 */
package com.alronor.temperature310.Shealth;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.Utils;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SHealthDataHelper {
    /**
     * 86,400,000 milliseconds in a day minus one, so with the inclusive filter a read starting at
     * 00:00:00.000 ends at 23:59:59.999 the same day.
     */
    private static final long DAY_END_TIME = 86399999L;
    private Context mContext;
    private String mSavedUuid;
    private HealthDataStore mStore;
    Utils mUtils = new Utils();
    Set<HealthPermissionManager.PermissionKey> mPermissionkeySet = new HashSet<>();
    Map<HealthPermissionManager.PermissionKey, Boolean> mPermissionMap;
    private BodyTemperDetailsCallback mBodyTemperDetailsCallback;

    public SHealthDataHelper(HealthDataStore store, Context context) {
        mStore = store;
        mContext = context;
    }

    /**
     * Plain holder for one cursor row. As a non-static inner class, each instance keeps a
     * reference to its helper.
     */
    public class BodyTempeInfo {
        public long start_time;
        public long time_offset;
        public float bodytemper;

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setTime_offset(long time_offset) {
            this.time_offset = time_offset;
        }

        public void setBodytemper(float bodytemper) {
            this.bodytemper = bodytemper;
        }
    }

    public void insertBodyTempInfo(float temperatureData) {
        HealthData data = new HealthData();
        long start_time = System.currentTimeMillis();
        long time_offset = getTimeOffset(start_time);

        data.putLong("start_time", start_time);
        data.putLong("time_offset", time_offset);
        data.putFloat("temperature", temperatureData);


        // The converted value is multiplied by ten and truncated by the int cast, so 36.57 is
        // cached as 365.
        TemperaturePreference.get().set_LAST_TEMP((int)(mUtils.sendShealthTempUnitvalue(temperatureData) * 10));

        // Readings are attributed to this phone's local device.
        data.setSourceDevice(new HealthDeviceManager(mStore).getLocalDevice().getUuid());

        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health.body_temperature").build();

        request.addHealthData(data);
        // No result listener is set, so a failed insert is not reported to the caller.
        resolver.insert(request);
    }

    public long getTimeOffset(long currentTime) {
        TimeZone tz = TimeZone.getDefault();
        // getOffset gives milliseconds as an int, including any daylight saving shift at that
        // instant, which is widened to long here.
        return tz.getOffset(currentTime);
    }

    public void readSHealthBodyTemperature(BodyTemperDetailsCallback callback, long startTime) {
        // Kept in a field because the shared listener below reads it when the result arrives.
        mBodyTemperDetailsCallback = callback;

        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        // Only the records from startTime to the last millisecond of that day are read.
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.body_temperature")
                .setProperties(new String[] {"start_time", "time_offset", "temperature"})
                .setFilter(HealthDataResolver.Filter.and(HealthDataResolver.Filter.greaterThanEquals("start_time", startTime),
                        HealthDataResolver.Filter.lessThanEquals("start_time", startTime + DAY_END_TIME)))
                .build();
        try {
            resolver.read(request).setResultListener(mBodyTempDetailListener);
        } catch (Exception e) {
            Log.e("MainActivity", e.getClass().getName() + " - " + e.getMessage());
            Log.e("MainActivity", "Getting body temperature fails.");
            // If building or sending the read throws, the callback gets a count of 0 and two
            // nulls, which callers must handle.
            mBodyTemperDetailsCallback.onBodyTemperDetailsRetrieved(0, null, null);
        }
    }

    public interface BodyTemperDetailsCallback {
        void onBodyTemperDetailsRetrieved(int Count, List<String> temperatureDetailList, BodyTempeInfo[] bodytemperatureDetailList);
    }

    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mBodyTempDetailListener = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {

        @Override
        public void onResult(HealthDataResolver.ReadResult result) {
            Cursor c = null;
            try {
                c = result.getResultCursor();
                // With no cursor the method returns without calling the callback.
                if (c == null) {
                    Log.e("MainActivity", "null cursor!");
                    return;
                }
                int index = 0;

                // The array is sized and filled with empty holders up front. index then counts the
                // rows actually read, and that count is what the callback receives.
                BodyTempeInfo[] BodyTempeList = new BodyTempeInfo[c.getCount()];

                ArrayList<String> temperatureDetailList = new ArrayList<>();

                for (int i = 0; i < c.getCount(); i++)
                    BodyTempeList[i] = new BodyTempeInfo();

                while (c.moveToNext()) {
                    long start_time = c.getLong(c.getColumnIndex("start_time"));
                    long time_offset = c.getLong(c.getColumnIndex("time_offset"));
                    float temperature = c.getFloat(c.getColumnIndex("temperature"));
                    BodyTempeList[index].setStart_time( start_time );
                    BodyTempeList[index].setTime_offset( time_offset );
                    BodyTempeList[index].setBodytemper( temperature );
                    index++;
                }
                // temperatureDetailList is passed as an empty list, so only the array carries
                // data.
                mBodyTemperDetailsCallback.onBodyTemperDetailsRetrieved(index, temperatureDetailList, BodyTempeList);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    };

}
