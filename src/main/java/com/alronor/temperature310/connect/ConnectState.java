/*
 * Lists three connection outcomes (success, disconnect and time-out) that StateCallback reports to
 * its listener.
 */
package com.alronor.temperature310.connect;

public enum ConnectState {
    SUCCESS,
    DISCONNECT,
    TIME_OUT
}
