/*
 * Declares the callbacks for a security system's connection changes and arming states; the disarm
 * call and the six armed-mode calls carry XML, while the two connection calls take none.
 */
package com.telrenix.isyfinder.device.model;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;

/**
 * Hears the security system events ("_8") of a controller.
 */
public interface ISecuritySystemChangeListener {
	public void onSecuritySystemDisconnected();
	public void onSecuritySystemConnected();
	/**
	 * Each arming state, and disarming, has its own method.
	 */
	public void onSecuritySystemDisarmed(XMLElement xml);
	public void onSecuritySystemArmedAway(XMLElement xml);
	public void onSecuritySystemArmedStay(XMLElement xml);
	public void onSecuritySystemArmedStayInstant(XMLElement xml);
	public void onSecuritySystemArmedNight(XMLElement xml);
	public void onSecuritySystemArmedNightInstant(XMLElement xml);
	public void onSecuritySystemArmedVacation(XMLElement xml);
}
