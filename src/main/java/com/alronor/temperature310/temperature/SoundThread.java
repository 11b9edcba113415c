/*
 * Plays sound over and over on its own thread through Utils.playSound and Utils.playwrite until
 * interrupted, and calls Utils.stopSound in finally however the loop ends.
 */
package com.alronor.temperature310.temperature;

import android.util.Log;

public class SoundThread extends Thread {
    private static final String TAG = "TONYMOLY";

    public SoundThread() {
        Log.i(TAG, "SoundThread");
    }

    @Override
    public void run() {
        try {
            // If an interrupt is already pending, this sleep throws and the loop is skipped.
            Thread.sleep(1);
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                Utils.playSound();
                Utils.playwrite();
            }
        } catch (InterruptedException e) {
        } finally {
            Utils.stopSound();
        }
    }
}
