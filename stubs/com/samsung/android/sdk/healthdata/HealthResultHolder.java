// Stand-in for the Samsung Health data SDK (not served by any registry): hands a finished request's result to a listener.
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T> {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    private final T mResult;

    HealthResultHolder(T result) {
        mResult = result;
    }

    // The in-memory read is already done, so the listener gets the result at once.
    public void setResultListener(ResultListener<T> listener) {
        listener.onResult(mResult);
    }
}
