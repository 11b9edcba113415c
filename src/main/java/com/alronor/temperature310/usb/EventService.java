/*
 * Contract for the layer that owns the USB serial link: opening a port at a baud rate, closing it,
 * writing bytes, handing on reads and errors, and holding one listener.
 */
package com.alronor.temperature310.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public interface EventService {

	void onSerialConnect(Context context, UsbDeviceConnection usbConn, UsbSerialPort port, int baudrate) throws IOException;
	
	void onSerialDisconnect();
	
	void onSerialWrite(byte[] data) throws IOException;
	
	void onSerialRead(byte[] readData);
	
	void onSerialIoError(Exception e);

	void setEventListener(EventListener listener);

}
