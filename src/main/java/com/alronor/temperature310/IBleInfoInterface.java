/*
 * Callback contract that delivers one set of four float temperature readings per call.
 */
package com.alronor.temperature310;

public interface IBleInfoInterface {
	public void getTemperature(float objectTemp,float ambientTemp,float ambientSlope, float humanTemp);
}
