/*
 * Single-method callback through which a ConnectState outcome is handed to a listener.
 */
package com.alronor.temperature310.connect;

public interface StateCallback {
    void onCapsuleConnectState(ConnectState state);

}
