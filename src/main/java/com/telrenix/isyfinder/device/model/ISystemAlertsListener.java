package com.telrenix.isyfinder.device.model;

/**
 * Hears the system alerts ("_9") of a controller; prices and utilization are whole numbers.
 */
public interface ISystemAlertsListener {
	public void onElectricityPeakDemandAlert(int basePrice, int currentPrice);
	public void onElectricityMaxUtilizedAlert(int currentUtilization);
	public void onGasMaxUtilizedAlert(int currentUtilization);
	public void onWaterMaxUtilizedAlert(int currentUtilization);
}
