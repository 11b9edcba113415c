/*
 * Calls Utils.playSound repeatedly on its own thread until the thread is interrupted, then stops
 * the sound.
 */
package com.alronor.temperandroid.partrontemperlib.temperature;

import android.util.Log;

public class SoundThread extends Thread {
    private static final String TAG = "SAMPLECO";

    public SoundThread() {
        // Runs on the creating thread, before start() is called.
        Utils.setVolumeMax();
        Log.i(TAG,"SoundThread");
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1);

            while (!Thread.currentThread().isInterrupted()) {
                Log.i(TAG,"playSound");
                Utils.playSound();
            }
        }catch (InterruptedException ex) {
            Log.d(TAG, "SoundThread InterruptedException");
        }finally {
            // In finally, so the sound stops on interrupt or on any exception.
            Utils.stopSound();
            Log.d(TAG, "SoundThread complete, thread exit");
        }
    }
}
