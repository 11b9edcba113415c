/*
 * Shows the splash layout, then routes the user after a delay of SPLASH_TIME_OUT milliseconds. It
 * goes straight to MainActivity when the stored app-start and tutorial values are both positive.
 * When either value is unset, it opens TutorialActivity if no URI came in, or MainActivity
 * carrying the URI if one did. The static activity field holds the live splash so that a new
 * splash can finish the old one, and any MainActivity recorded in MainActivity.activity is closed
 * first. MainActivity is started for a result, which the splash passes on to its own caller on
 * success.
 */
package com.alronor.temperature310.temperature;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.alronor.temperature310.L;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.R;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.tutorial.TutorialActivity;

public class SplashScreen extends Activity {

    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Request code matched in onActivityResult; both routes to MainActivity use it.
     */
    static final int REQUEST_CODE_BODY_TEMPERATURE = 10101;
    private Uri uri = null;
    public static Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.e("SplashScreen oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Only one splash stays live: finishing the older one makes its pending delayed routing
        // return early.
        if (SplashScreen.activity != null) {
            SplashScreen.activity.finish();
            SplashScreen.activity = null;
        }

        L.i(":::유알엘.!!!!!!!!!!! : " + uri);
        L.i(":::메인.!!!!!!!!!!! : " + MainActivity.activity);
        L.i(":::스플래쉬.!!!!!!!!!!! : " + SplashScreen.activity);

        // A MainActivity still recorded is closed, so the one started below is the only one.
        if (MainActivity.activity != null) {
            MainActivity.activity.finish();
            MainActivity.activity = null;
        }

        SplashScreen.activity = this;

        if (getIntent().getParcelableExtra("EXTRA_URI") != null) {
            uri = getIntent().getParcelableExtra("EXTRA_URI");
        }

        // Checked after the extra, so when both are present the intent's data URI wins.
        if (getIntent().getData() != null) {
            uri = getIntent().getData();
        }

        L.i(":::-------------유알엘.!!!!!!!!!!! : " + uri);
        new Handler().postDelayed(() -> {
            L.i("::::::Handler Call...");
            // A finished splash, such as one a newer splash closed, opens nothing.
            if (isFinishing()) return;
            Intent i;
            if ((TemperaturePreference.get().getKeyAppStart() > 0)
                    && (TemperaturePreference.get().getTutorialDisable() > 0)) {
                i = new Intent(SplashScreen.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if (uri == null) {
                    // The tutorial is not started for a result, so the splash finishes at once and
                    // returns before the shared launch code.
                    Intent intent = new Intent(SplashScreen.this, TutorialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    // With a URI present the tutorial is skipped even though the stored values are
                    // unset.
                    i = new Intent(SplashScreen.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
            if (uri != null) {
                i.setData(uri);
            }
            // Started for a result so that onActivityResult can hand MainActivity's outcome back
            // to whatever started this splash.
            startActivityForResult(i, REQUEST_CODE_BODY_TEMPERATURE);
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("::::requestCode " + requestCode + " resultCode " + resultCode + " data : " + data);
        switch (requestCode) {
            case REQUEST_CODE_BODY_TEMPERATURE:
                // RESULT_OK passes the returned data on as this activity's result before closing;
                // result code 1 closes without setting a result; any other code leaves the splash
                // open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                } else if (resultCode == 1) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the field here covers every path that calls finish, so a newer splash does not
        // find a finished one in the field.
        activity = null;
    }
}
