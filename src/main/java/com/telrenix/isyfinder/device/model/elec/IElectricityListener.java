/*
 * Declares the callback contract for OpenADR, FYP and OADR2B notifications, plus the string event
 * and action codes that identify them. The error handlers take no arguments and the status
 * handlers take the new state. Each OADR2B handler receives the changed registration, report or
 * opt object.
 */
package com.telrenix.isyfinder.device.model.elec;

import com.telrenix.isyfinder.device.model.elec.oadr.OADROpt;
import com.telrenix.isyfinder.device.model.elec.oadr.OADRRegistrationEvent;
import com.telrenix.isyfinder.device.model.elec.oadr.OADRReport;
import com.telrenix.isyfinder.device.model.elec.oadr.OpenADRState;

/** 
 * Electricity Monitor interface
 */
public interface IElectricityListener {
	// UD Specific Events
	public static final String UD_INET_POLL_OPEN_DR_EVENT = "_10";
	/**
	 * Action codes here start again at "1", the same value used in the other listener interfaces,
	 * so an action code only has meaning together with its event code.
	 */
	public static final String UD_MOD_ELEC_ERROR_ACTION = "1";
	public static final String UD_MOD_ELEC_OPEN_DR_STATUS_ACTION = "2";
	public static final String UD_MOD_ELEC_UTILIZATION_CHANGED_ACTION = "4";
	
	// FYP EVENTS
	public static final String UD_INET_POLL_FYP_ERROR_ACTION = "5";
	public static final String UD_INET_POLL_FYP_STATUS_ACTION = "6";
	
	// OADR2B EVENTS
	public static final String UD_INET_POLL_OPEN_ADR_2B_REG_ACTION = "8";
	public static final String UD_INET_POLL_OPEN_ADR_2B_REPORT_ACTION = "9";
	public static final String UD_INET_POLL_OPEN_ADR_2B_OPT_ACTION = "10";

	
	////////////////////////////////////////
	// OpenADR Event Handlers
	////////////////////////////////////////
	public void onOpenADRError();
	public void onOpenADRStatus(OpenADRState newStatus);
	
	////////////////////////////////////////
	// FYP Event Handlers
	////////////////////////////////////////
	public void onFYPError();
	public void onFYPStatus(boolean iLost);
	
	////////////////////////////////////////
	// OpenADR2B Event Handlers
	////////////////////////////////////////
	public void onOADRRegistrationChanged(OADRRegistrationEvent event);
	/**
	 * Reports and opts are passed as whole objects, so the implementer reads whatever fields
	 * changed from the argument itself.
	 */
	public void onOADRReportChanged(OADRReport report);
	public void onOADROptChanged(OADROpt opt);
}
