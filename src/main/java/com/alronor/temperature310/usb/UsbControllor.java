/*
 * App-facing singleton that hands connect, disconnect and write to the EventServiceImpl singleton
 * and registers itself as that service's listener, so service events pass through it to the
 * listener the app sets. Each forwarded callback is dropped while no app listener is set. The
 * constructor is public and overwrites the service's listener, so any newer instance takes over
 * those events.
 */
package com.alronor.temperature310.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alronor.temperature310.L;

import java.io.IOException;

public class UsbControllor implements DataSource {

	private static UsbControllor INSTANCE;
	private EventListener mEventListener; 
	private EventService mEventService;

	public UsbControllor() {
		mEventService = EventServiceImpl.getInstance();
		// From here on, the service's callbacks land in this instance's methods and are forwarded
		// to mEventListener.
		mEventService.setEventListener(this);
	}

	public static UsbControllor getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new UsbControllor();
		}
		return INSTANCE;
	}
	
	@Override
	public void onSerialConnect(Context context, UsbDeviceConnection usbConn, UsbSerialPort port, int baudrate) throws IOException {
		L.i(":::::onSerialConnect request");
		// Fails with IOException when the service already has an open port or opening and
		// configuring the port fails.
		mEventService.onSerialConnect(context, usbConn, port, baudrate);
	}

	@Override
	public void onSerialDisconnect() {
		mEventService.onSerialDisconnect();
	}

	@Override
	public void onSerialWrite(byte[] data) throws IOException {
		mEventService.onSerialWrite(data);
	}

	@Override
	public void onSerialIoError(Exception e) {
		if(mEventListener != null) mEventListener.onSerialIoError(e);
	}

	@Override
	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	@Override
	public void onConnect() {
		L.i(":::[UsbControllor onConnect] " + mEventListener);
		if(mEventListener != null) mEventListener.onConnect();
	}
	
	@Override
	public void onDisconnect() {
		L.i(":::[UsbControllor onDisconnect]");
		if(mEventListener != null) mEventListener.onDisconnect();
	}

	@Override
	public void onReadData(byte[] readData) {
		if(mEventListener != null) mEventListener.onReadData(readData);
	}

}
