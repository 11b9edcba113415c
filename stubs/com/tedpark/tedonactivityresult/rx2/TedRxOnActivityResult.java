// Stand-in for the TedOnActivityResult rx2 library (not served by any registry): starts an activity and emits its result.
package com.tedpark.tedonactivityresult.rx2;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

public class TedRxOnActivityResult {
    private final Context mContext;

    private TedRxOnActivityResult(Context context) {
        mContext = context;
    }

    public static TedRxOnActivityResult with(Context context) {
        return new TedRxOnActivityResult(context);
    }

    // ProxyActivity starts the intent for a result and hands the result to the subscriber, then completes.
    public Observable<ActivityResult> startActivityForResult(Intent intent) {
        return Observable.create(emitter -> {
            ProxyActivity.sEmitter = emitter;
            mContext.startActivity(new Intent(mContext, ProxyActivity.class).putExtra(ProxyActivity.EXTRA_INTENT, intent));
        });
    }
}
