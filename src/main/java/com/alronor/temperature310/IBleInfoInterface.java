package com.alronor.temperature310;

/**
 * Callback that delivers four float temperature values in the order of its parameters.
 */
public interface IBleInfoInterface {
	public void getTemperature(float temperatureIr,float temperature,float temperatureMin, float temperatureMax);
}
