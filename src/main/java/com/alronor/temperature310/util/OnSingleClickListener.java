/*
 * Click listener that forwards a click to onSingleClick only when more than 600 ms of uptime have
 * passed since the previous click.
 */
package com.alronor.temperature310.util;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    //중복 클릭 방지 시간 설정
    private static final long MIN_CLICK_INTERVAL = 600;

    private long mLastClickTime = 0;

    public abstract void onSingleClick(View v);


    @Override
    public final void onClick(View view) {

        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The timestamp is updated even for ignored clicks. Taps that keep coming less than 600 ms
        // apart are therefore all dropped until a longer gap occurs.
        mLastClickTime = currentClickTime;

        // 중복클릭
        if (elapsedTime <= MIN_CLICK_INTERVAL )
        {

        } else
        {
            // 중복클릭 아닌 경우
            onSingleClick(view);

        }

    }

}
