package com.alronor.temperature310;

/**
 * The app's logger; the library's L holds the prefix and the on/off switch.
 */
public class L extends com.alronor.temperandroid.partrontemperlib.temperature.L {
}
