/*
 * Implements the press-twice-to-exit rule with a 2000 ms window, using the press time and toast
 * held in this instance. Both methods share the same timestamp and toast, so a press in one can
 * arm the other.
 */
package com.alronor.temperature310.util;

import android.app.Activity;
import android.widget.Toast;

import com.alronor.temperature310.R;
import com.alronor.temperature310.temperature.SplashScreen;

/**
 * 뒤로가기 버튼 두번 누를시 어플리케이션을 종료 
 *
 * Activity 에서 BackPressed 함수를 슈퍼클래스의 함수를 호출하지 않고 
 * BackpressCloseHandler의 onBackPressed() 를 호출해야 함.
 */
public class BackpressCloseHandler {
	private long backKeyPressedTime = 0;
	private Toast toast;

	private Activity activity;

	public BackpressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		// Because backKeyPressedTime starts at 0, the first call always takes this branch. The
		// toast is therefore set before the close path below can cancel it. For example, a press
		// at t=5000 arms the handler until 7000, and a second press at 6500 closes the app.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			toast = Toast.makeText(activity, activity.getResources().getString(R.string.etc_close_application), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			// Also closes the splash activity held in a static field, then clears the reference so
			// it is not finished twice.
			if(SplashScreen.activity!= null)
			{
				SplashScreen.activity.finish();
				SplashScreen.activity=null;

			}
			// Result code 1 is reported to whoever started this activity.
			activity.setResult(1);
			activity.finish();
			toast.cancel();

		}
	}


    /**
     * Same two-press rule as onBackPressed, but leaves SplashScreen.activity untouched.
     */
    public void onMaterUserBackPressed()
    {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            toast = Toast.makeText(activity, activity.getResources().getString(R.string.etc_close_application), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000)
        {
            activity.setResult(1);
            activity.finish();
            toast.cancel();
        }
    }
}
