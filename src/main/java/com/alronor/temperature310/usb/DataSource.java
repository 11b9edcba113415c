/*
 * Contract for the app-facing USB serial entry point: connect at a baud rate, disconnect, write,
 * report I/O errors and register a listener. It extends EventListener so an implementation can
 * receive the service layer's events and pass them on.
 */
package com.alronor.temperature310.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public interface DataSource extends EventListener {

	void onSerialConnect(Context context, UsbDeviceConnection usbConn, UsbSerialPort port, int baudrate) throws IOException;
	void onSerialDisconnect();
	void onSerialWrite(byte[] data) throws IOException;
	void onSerialIoError(Exception e);
	void setEventListener(EventListener listener);
	
}
