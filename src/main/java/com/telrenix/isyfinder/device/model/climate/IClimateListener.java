/*
 * Declares the calls through which climate events reach a listener. A reading comes as a UDValue,
 * which is the value text together with its unit; a description such as coverage or condition
 * comes as a bare String.
 */
package com.telrenix.isyfinder.device.model.climate;

import com.telrenix.isyfinder.device.model.UDValue;

/**
 * Hears the climate (weather) events of a controller, one method for each action of "_11".
 */
public interface IClimateListener {
	/**
	 * The one call that carries no value.
	 */
	public void onClimateError();
	/**
	 * From here through onCloudConditionChanged the names carry no day suffix. The UDValue calls
	 * give a reading with its unit, and the String calls give text alone.
	 */
	public void onTemperatureChange(UDValue value);
	public void onTemperatureHighChange(UDValue value);
	public void onTemperatureLowChange(UDValue value);
	public void onFeelsLikeChange(UDValue value);
	public void onTemperatureRateChange(UDValue value);
	public void onHumidityChange(UDValue value);
	public void onPressureChange(UDValue value);
	public void onDewPointChange(UDValue value);
	public void onWindSpeedChange(UDValue value);
	public void onWindDirectionChange(UDValue value);
	public void onGustSpeedChange(UDValue value);
	public void onGustDirectionChange(UDValue value);
	public void onRainTodayChange(UDValue value);
	public void onLightChange(UDValue value);
	public void onEvaportranspirationChange(UDValue value);
	public void onIrrigationRequirementChange(UDValue value);
	public void onWaterDeficitChange(UDValue value);
	public void onElevationChanged(UDValue value);
	public void onCoverageChanged(String value);
	public void onIntensityChanged(String value);
	public void onWeatherConditionChanged(String value);
	public void onCloudConditionChanged(String value);
	/**
	 * The Today calls mix UDValue readings with String descriptions, so check each signature
	 * before passing a value.
	 */
	public void onTemperatureAverageChangeToday(UDValue value);
	public void onTemperatureHighChangeToday(UDValue value);
	public void onTemperatureLowChangeToday(UDValue value);
	public void onCoverageChangeToday(String value);
	public void onInstensityChangeToday(String value);
	public void onWeatherConditionChangeToday(String value);
	public void onCloudConditionChangeToday(String value);
	public void onHumidtyChangeToday(UDValue value);
	public void onRainForecastChangeToday(UDValue value);
	public void onSnowForecastChangeToday(UDValue value);
	/**
	 * The Tomorrow calls follow the same split: measures come as UDValue, while coverage,
	 * intensity and condition come as String.
	 */
	public void onTemperatureAverageChangeTomorrow(UDValue value);
	public void onTemperatureHighChangeTomorrow(UDValue value);
	public void onTemperatureLowChangeTomorrow(UDValue value);
	public void onHumidityChangeTomorrow(UDValue value);
	public void onWindSpeedChangeTomorrow(UDValue value);
	public void onGustSpeedChangeTomorrow(UDValue value);
	public void onRainChangeTomorrow(UDValue value);
	public void onSnowChangeTomorrow(UDValue value);
	public void onCoverageChangeTomorrow(String value);
	public void onInstensityChangeTomorrow(String value);
	public void onWeatherConditionChangeTomorrow(String value);
	public void onCloudConditionChangeTomorrow(String value);
	/**
	 * The time of the last update arrives as text, not as a UDValue.
	 */
	public void onLastUpdatedTimestampChange(String value);
}
