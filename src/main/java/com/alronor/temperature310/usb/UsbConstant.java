/*
 * Static USB settings (permission-grant intent action, device identifiers, port index and baud
 * rate) and a prober that maps one vendor/product pair to the CDC ACM driver. The numeric fields
 * are public and not final, so any code can change them.
 */
package com.alronor.temperature310.usb;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

public class UsbConstant {

	public static final String INTENT_ACTION_GRANT_USB = "com.alronor.babytemp.usb.GRANT_USB";

	public static int USB_DEVICE_ID = 1002;
	public static int USB_VENDER_ID = 4292;
	public static int USB_PRODUCE_ID = 60000;

	public static int USB_PORT = 0;
	/**
	 * Serial speed in bits per second.
	 */
	public static int USB_BAUD_RATE = 115200;

	// prober that treats the given vendor/product id as a CDC ACM device
	public static UsbSerialProber getCustomProber() {
		ProbeTable customTable = new ProbeTable();
		customTable.addProduct(0x16d0, 0x087e, CdcAcmSerialDriver.class);
		return new UsbSerialProber(customTable);
	}
}
