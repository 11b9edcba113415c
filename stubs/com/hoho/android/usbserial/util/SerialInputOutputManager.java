// Stand-in for the usb-serial-for-android library (not served by any registry): a loop reading a port and passing on the data.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mPort;
    private volatile Listener mListener;
    private volatile boolean mStopped;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    // The loop ends when the port's next read returns or fails (closing the port ends a waiting read).
    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (!mStopped) {
                int length = mPort.read(buffer);
                Listener listener = mListener;
                if (length > 0 && listener != null && !mStopped) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (Exception e) {
            Listener listener = mListener;
            if (!mStopped && listener != null) {
                listener.onRunError(e);
            }
        }
    }
}
