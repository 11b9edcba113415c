// Stand-in for the Samsung Health data SDK (not served by any registry; the Samsung Health app is a host not rebuilt): the connection to the store.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();
    }

    // What was inserted in this run of the app, by data type.
    private static final Map<String, List<HealthData>> sRows = new HashMap<>();

    private final ConnectionListener mListener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        mListener = listener;
    }

    // The in-memory store is always there, so the connection is reported on the main thread right away.
    public void connectService() {
        new Handler(Looper.getMainLooper()).post(mListener::onConnected);
    }

    // Nothing to release: the rows stay for the running app.
    public void disconnectService() {
    }

    static synchronized void insert(String dataType, List<HealthData> rows) {
        List<HealthData> list = sRows.get(dataType);
        if (list == null) {
            list = new ArrayList<>();
            sRows.put(dataType, list);
        }
        list.addAll(rows);
    }

    static synchronized List<HealthData> read(String dataType) {
        List<HealthData> list = sRows.get(dataType);
        return list != null ? new ArrayList<>(list) : new ArrayList<HealthData>();
    }
}
