/*
 * Callbacks for received bytes, I/O errors and connection state changes.
 */
package com.alronor.temperature310.usb;

public interface EventListener {

	void onReadData(byte[] readData);
	
	void onSerialIoError(Exception e);

	void onConnect();
	
	void onDisconnect();

}
