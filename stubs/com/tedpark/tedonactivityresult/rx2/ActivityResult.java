// Stand-in for the TedOnActivityResult rx2 library (not served by any registry): the result an activity returned.
package com.tedpark.tedonactivityresult.rx2;

import android.content.Intent;

public class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }
}
