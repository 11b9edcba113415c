// Stand-in for the usb-serial-for-android library (not served by any registry): which driver serves which vendor/product id.
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<String, Class<? extends UsbSerialDriver>> mProducts = new HashMap<>();

    public void addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        mProducts.put(vendorId + ":" + productId, driverClass);
    }

    Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return mProducts.get(vendorId + ":" + productId);
    }
}
