// Stand-in for the TedOnActivityResult rx2 library (not served by any registry): an invisible activity that waits for a result.
package com.tedpark.tedonactivityresult.rx2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.ObservableEmitter;

public class ProxyActivity extends Activity {
    static final String EXTRA_INTENT = "intent";
    static ObservableEmitter<ActivityResult> sEmitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_INTENT), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ObservableEmitter<ActivityResult> emitter = sEmitter;
        sEmitter = null;
        if (emitter != null) {
            emitter.onNext(new ActivityResult(resultCode, data));
            emitter.onComplete();
        }
        finish();
    }
}
