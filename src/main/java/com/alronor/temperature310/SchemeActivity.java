/*
 * Receives a deep-link intent and forwards its data URI either to MainActivity, when rootActivity
 * is set, or to SplashScreen otherwise. The chosen activity is started for a result through
 * TedRxOnActivityResult. A RESULT_OK result and its data are then passed back to whoever started
 * this activity, and this activity finishes in both cases.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alronor.temperature310.temperature.SplashScreen;
import com.tedpark.tedonactivityresult.rx2.TedRxOnActivityResult;

public class SchemeActivity extends AppCompatActivity {

    /**
     * Static and shared across the process: non-null means the app is already running, and this
     * class only reads it.
     */
    public static Activity rootActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("::::::::::::SchemaActivity url "+getIntent().getData());
        L.i(":::앱실행 상태 : "+(rootActivity != null));
        if(rootActivity != null){
            Intent mainIntent = new Intent(SchemeActivity.this,MainActivity.class);
            // SINGLE_TOP lets a MainActivity already on top receive the intent through onNewIntent
            // instead of a new instance being created.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The deep-link URI is passed on unchanged for the target activity to interpret.
            mainIntent.setData(getIntent().getData());
            TedRxOnActivityResult.with(this)
                    .startActivityForResult(mainIntent)
                    .subscribe(activityResult -> {
                        L.e(":::activityResult "+activityResult);
                        // Only RESULT_OK passes the forwarded data on; any other result finishes
                        // this activity as cancelled.
                        if (activityResult.getResultCode() == RESULT_OK) {
                            L.e("::::측정 완료후 시나리오 :"+activityResult.getData());
                            SchemeActivity.this.setResult(RESULT_OK,activityResult.getData());
                        }
                        finish();
                    });
        }
        else {

            Intent splashIntent = new Intent(SchemeActivity.this,SplashScreen.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TOP removes any activities above an existing splash instance, so the link
            // starts from the splash screen.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashIntent.setData(getIntent().getData());
            TedRxOnActivityResult.with(this)
                    .startActivityForResult(splashIntent)
                    .subscribe(activityResult -> {
                        L.e(":::activityResult "+activityResult);
                        if (activityResult.getResultCode() == RESULT_OK) {
                            L.e("::::측정 완료후 시나리오 :"+activityResult.getData());
                            SchemeActivity.this.setResult(RESULT_OK,activityResult.getData());
                        }
                        finish();
                    });
        }
    }
}
