package com.telrenix.isyfinder.device.model.elec;

/* 
 * Electricity Monitor interface
 */
public interface IEMonitorListener {
	// UD Specific Events
	public static final String UD_INET_POLL_ENERGY_METER_EVENT = "_13";
	/**
	 * These action codes apply only under "_13". The values overlap with other listeners' codes,
	 * such as "1" under "_12", so the event code must be matched before the action.
	 */
	public static final String UD_MOD_ELEC_CHANNEL_ACTION = "1";
	public static final String UD_ELECTRICITY_MONITOR_REPORT_ACTION = "2";
	/**
	 * Delivered as an unparsed packet string to onElectricityRawPacketChange.
	 */
	public static final String UD_MOD_ELEC_RAW_ACTION = "7";		// Raw change
	
	/*
	 * Channel change event handler
	 */
	public void onElectricityChannelChange(float newChannel);
	
	/*
	 * Utilization change event handler
	 */
	public void onElectricityUtilizationChange(
			int index, 
			int channel, 
			float id, 
			String value);
	
	/*
	 * Total change event handler
	 */
	public void onElectricityTotalChange(
			int channel, 
			float id, 
			String value);

	/*
	 * Voltage change event handler
	 */
	public void onElectricityVoltageChange(
			int channel, 
			float id, 
			String value);
	
	/*
	 * Polarized change event handler
	 */
	public void onElectricityPolarizedChange(
			int channel, 
			float id, 
			String value);
	
	/*
	 * Current change event handler
	 */
	public void onElectricityCurrentChange(
			int channel, 
			float id, 
			String value);

	/*
	 * Raw packet change event handler
	 */
	public void onElectricityRawPacketChange(
			String packet);
}
