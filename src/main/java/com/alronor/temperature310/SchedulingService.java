/*
 * Runs on an IntentService worker thread after a wakeful start from AlarmReceiver: it downloads
 * the page at URL, searches the text for SEARCH_STRING, posts one notification and then releases
 * the wake lock. loadFromNetwork opens the connection through downloadUrl, reads it into one
 * string with readIt, and closes the stream. sendNotification makes sure the notification channel
 * exists before building a notification that opens MainActivity.
 */
package com.alronor.temperature310;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SchedulingService extends IntentService {
    public SchedulingService() {
        super("SchedulingService");
    }
    public static final String TAG = "Scheduling Demo";

    // An ID used to post the notification.
    public static final int NOTIFICATION_ID = 1;
    // The string the app searches for on the Google home page.
    public static final String SEARCH_STRING = "doodle";

    // The URI at which to start the search.
    public static final String URL = "http://www.google.com";

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starting from an empty string means a failed download still leaves a value that the
        // search below can run on.
        String result="";

        try {
            result = loadFromNetwork(URL);
        } catch (IOException e) {
        }

        if (result.indexOf(SEARCH_STRING) != -1) {
            sendNotification(getString(R.string.doodle_alert));
            Log.i(TAG, "Found doodle!!");
        } else {
            sendNotification(getString(R.string.doodle_alert));
            Log.i(TAG, "No doodle found. :-(");
        }
        // Release the wake lock provided by the BroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel;
        CharSequence name = "PTD200";
        String id = "PTD200";

        // The level of the channel
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Notification channels exist only from API 26. An existing channel with this id is reused
        // as it is, so changing name or importance here does not alter a channel that was already
        // created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(id) == null) {

                mChannel = new NotificationChannel(id, name, importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        // Create the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setClass(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes activities
        // above it instead of stacking a new instance.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent  = PendingIntent.getActivity(this, 0, mainIntent,0);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.app_icon))
                .setSmallIcon(R.drawable.normal_off)
                .setContentTitle(getString(R.string.app_name))
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        builder.setContentIntent(pendingIntent);

        // Post the notification
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The finally block closes the stream even if reading fails. Any IOException from connecting
     * or reading still reaches the caller.
     */
    private String loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        String str ="";

        try {
            stream = downloadUrl(urlString);
            str = readIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }

    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {
        // Create a URL for the desired page
        URL url = new URL(urlString);

        // Open the connection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeouts are 10 s per read and 15 s to connect; exceeding either throws a
        // SocketTimeoutException, which is an IOException.
        conn.setReadTimeout(10000); // milliseconds
        conn.setConnectTimeout(15000); // milliseconds
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        // Start the query and get the response
        conn.connect();

        // HttpURLConnection throws an IOException here for error status codes such as 404, so no
        // error page body is returned.
        return conn.getInputStream();

    }

    // Reads an InputStream and converts it to a String.
    private String readIt(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        // The reader uses the platform default charset, whatever the page declares.
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String str;
        while( (str=br.readLine() ) != null ){
            // readLine drops line terminators, so lines are joined with nothing between them, e.g.
            // "ab" and "cd" become "abcd".
            builder.append(str);
        }
        br.close();
        return builder.toString();
    }
}
