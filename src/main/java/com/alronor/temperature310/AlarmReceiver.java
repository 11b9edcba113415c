/*
 * Schedules a one-shot wake-up alarm whose broadcast posts a notification that opens MainActivity.
 * setAlarm arms the alarm a number of seconds from now and enables BootReceiver, and cancelAlarm
 * cancels the matching PendingIntent and disables BootReceiver. onReceive posts the doodle_alert
 * text and then completes the wakeful intent.
 */
package com.alronor.temperature310;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.alronor.temperature310.util.PTDLog;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * A fixed ID makes each new notification replace the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        sendNotification(context, context.getString(R.string.doodle_alert));
        // Wakefulintent을 완성한다. -> 현재 리시버가 완료되었음을 알리는 기능
        completeWakefulIntent(intent);
    }

    // Post a notification showing the given message.
    private void sendNotification(Context context, String sName) {
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same string serves as both the channel ID and its user-visible name.
        String NOTIFICATION_CHANNEL_ID = "PTD300";
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only on first use, and later calls reuse it.
            if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context,MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front through
        // onNewIntent instead of creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent,0);

        //Set sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel removes the notification when tapped. On API 26 and later the channel's
        // settings, not setSound, decide the sound.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon))
                .setSmallIcon(R.drawable.normal_off)
                .setContentTitle(context.getString(R.string.app_name))
                .setSound(soundUri)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sName))
        .setContentText(sName);

        builder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * alarmMgr and alarmIntent live on this instance; cancelAlarm() on another instance makes the
     * same PendingIntent again. Request code 0 with an identical intent makes a new call replace
     * the pending alarm.
     */
    public void setAlarm(Context context, long seconds) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        PTDLog.d(PTDLog.TAG, "timeMillis : " + seconds);

        // seconds is counted from now
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000, alarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // BootReceiver stays enabled while an alarm is set through this method; DONT_KILL_APP
        // keeps the app process alive during the change.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                               PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        // 알람 매니저 취소
        if(alarmMgr == null) {
            // On an instance where setAlarm never ran, this builds the PendingIntent with the same
            // request code and intent so that cancel matches the scheduled alarm.
            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        }
        alarmMgr.cancel(alarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Disables BootReceiver again, mirroring setAlarm.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                   PackageManager.DONT_KILL_APP);
    }
}
