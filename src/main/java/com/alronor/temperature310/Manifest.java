/*
 * Holds permission names as string constants: one defined under this app's package and the Android
 * record-audio permission.
 */
package com.alronor.temperature310;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.alronor.temperature310.permission.C2D_MESSAGE";
		public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
	}
}
