package com.alronor.temperature310;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alronor.temperature310.sharedpref.TemperaturePreference;

/**
 * Enabled by AlarmReceiver while an alarm is pending. A reboot clears the AlarmManager, so after
 * boot this sets the pending alarm again for the time still to go.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The stored start time is when the alarm goes off; 0 means none is pending
            long remainingMillis = TemperaturePreference.get().getAlarmStartTime() - System.currentTimeMillis();
            if (remainingMillis > 0) {
                // setAlarm takes whole seconds; rounding up keeps it from going off early
                new AlarmReceiver().setAlarm(context, (remainingMillis + 999) / 1000);
            }
        }
    }
}
