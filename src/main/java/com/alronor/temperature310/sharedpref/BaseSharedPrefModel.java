package com.alronor.temperature310.sharedpref;

/**
 * The app's preference model; the library's BaseSharedPrefModel does the reading and writing, so
 * the app and the library read the same values from the same file.
 */
public abstract class BaseSharedPrefModel extends com.alronor.temperandroid.partrontemperlib.sharedpref.BaseSharedPrefModel {
}
