// Stand-in for the usb-serial-for-android library (not served by any registry): a CDC ACM device with one serial port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice mDevice;
    private final UsbSerialPort mPort = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {
        private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        private UsbDeviceConnection mConnection;
        private UsbInterface mDataInterface;
        private int mControlIndex;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;
        private UsbRequest mReadRequest;
        private boolean mRts;
        private boolean mDtr;

        // Uses the CDC data interface's bulk endpoints; line settings go to the communication interface.
        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // An already open port is not checked for here, whereas the library's open rejects it
            // with an IOException.
            mConnection = connection;
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface intf = mDevice.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlIndex = intf.getId();
                } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    mDataInterface = intf;
                }
            }
            // Devices without a separate CDC data interface fail in this stub. The library also
            // opens CDC devices that have a single interface.
            if (mDataInterface == null) {
                throw new IOException("no CDC data interface");
            }
            for (int i = 0; i < mDataInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = mDataInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        mReadEndpoint = endpoint;
                    } else {
                        mWriteEndpoint = endpoint;
                    }
                }
            }
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("no bulk endpoints");
            }
            if (!connection.claimInterface(mDataInterface, true)) {
                throw new IOException("cannot claim the data interface");
            }
            mReadRequest = new UsbRequest();
            mReadRequest.initialize(connection, mReadEndpoint);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Line coding: baud rate (little endian), stop bits (0 = 1, 2 = 2), parity, data bits.
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
            // Any stop-bit value other than 2 is sent as code 0, so the library's 1.5 stop bits
            // become 1 stop bit here. Baud rate and data bits are not validated, as the library
            // does.
            control(SET_LINE_CODING, 0, coding);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            mRts = value;
            control(SET_CONTROL_LINE_STATE, (mDtr ? 1 : 0) | (mRts ? 2 : 0), null);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            mDtr = value;
            control(SET_CONTROL_LINE_STATE, (mDtr ? 1 : 0) | (mRts ? 2 : 0), null);
        }

        // Reads at most one packet of the IN endpoint.
        @Override
        public int read(byte[] dest) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
            if (!mReadRequest.queue(buffer) || mConnection.requestWait() == null) {
                throw new IOException("read failed");
            }
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            if (mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis) < src.length) {
                throw new IOException("write failed");
            }
        }

        @Override
        public void close() throws IOException {
            // Only the data interface is released. The library's close also closes the
            // UsbDeviceConnection and rejects a second close.
            mReadRequest.cancel();
            mReadRequest.close();
            mConnection.releaseInterface(mDataInterface);
        }

        private void control(int request, int value, byte[] data) throws IOException {
            if (mConnection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value, mControlIndex, data,
                    data == null ? 0 : data.length, 5000) < 0) {
                throw new IOException("control transfer failed");
            }
        }
    }
}
