/*
 * Builds one control point for the whole class and then adds the ISY device. Each listener family
 * gets a recorder writing into calls, a raw listener writes into raw, and a processor claiming
 * code _99 writes into processed, alongside a default property factory. Each test posts events
 * with StandIns.event and checks the first recorded call of the listener method the event must
 * reach. calls is never cleared, so once a method has been recorded by an earlier event, call
 * keeps returning that first call.
 */
package com.telrenix.isyfinder.upnp;

import static com.telrenix.isyfinder.StandIns.ISY;
import static com.telrenix.isyfinder.StandIns.ISY_UUID;
import static com.telrenix.isyfinder.StandIns.call;
import static com.telrenix.isyfinder.StandIns.event;
import static com.telrenix.isyfinder.StandIns.recorder;
import static com.telrenix.isyfinder.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.StandIns;
import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.common.properties.UDProperty;
import com.telrenix.isyfinder.device.model.ISecuritySystemChangeListener;
import com.telrenix.isyfinder.device.model.ISystemAlertsListener;
import com.telrenix.isyfinder.device.model.UDControl;
import com.telrenix.isyfinder.device.model.UDIModelChangeListenerStd;
import com.telrenix.isyfinder.device.model.UDValue;
import com.telrenix.isyfinder.device.model.climate.IClimateListener;
import com.telrenix.isyfinder.device.model.elec.IBillingListener;
import com.telrenix.isyfinder.device.model.elec.IEMeterListener;
import com.telrenix.isyfinder.device.model.elec.IEMonitorListener;
import com.telrenix.isyfinder.device.model.elec.IElectricityListener;
import com.telrenix.isyfinder.device.model.gas.IGasMeterListener;
import com.telrenix.isyfinder.device.model.portals.IPortalStateListener;
import com.telrenix.isyfinder.device.model.zigbee.IZigbeeEventListener;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Events of every listener family travel from the stand-in, through the proxy's subscription,
 * to their listeners.
 */
public class EventRoutingTest {

	/**
	 * Filled from listener threads; each entry is the method name followed by its arguments.
	 */
	static final List<Object[]> calls = StandIns.calls();
	static final List<Object[]> raw = StandIns.calls();
	static final List<Object[]> processed = StandIns.calls();
	/**
	 * Set once in start after addDevices; tests compare nodes and calls against it.
	 */
	static UDProxyDevice device;

	@BeforeClass
	public static void start() throws Exception {
		StandIns.isy();
		UDControlPoint.Start();
		UDControlPoint cp = UDControlPoint.getInstance();
		cp.addUDModelChangeListener(recorder(UDIModelChangeListenerStd.class, calls));
		cp.addSecuritySystemChangeListener(recorder(ISecuritySystemChangeListener.class, calls));
		cp.addElectricityListener(recorder(IElectricityListener.class, calls));
		cp.addEMeterListener(recorder(IEMeterListener.class, calls));
		cp.addSystemAlertsListener(recorder(ISystemAlertsListener.class, calls));
		cp.addClimateListener(recorder(IClimateListener.class, calls));
		cp.addEMonitorListener(recorder(IEMonitorListener.class, calls));
		cp.addGasMeterListener(recorder(IGasMeterListener.class, calls));
		cp.addZigbeeListener(recorder(IZigbeeEventListener.class, calls));
		cp.addBillingListener(recorder(IBillingListener.class, calls));
		cp.addPortalStateListener(recorder(IPortalStateListener.class, calls));
		cp.addRawEventListener(recorder(UDRawEventListener.class, raw));
		// Claims only the _99 code and records the code, the action and the event's XML contents.
		cp.registerEventProcessor("portal99", new UDIEventProcessor() {
			public boolean isOurEvent(String ctl) {
				return ctl.equals("_99");
			}
			public void processEvent(UDProxyDevice d, Info context, String ctl, String action, String node, XMLElement xml) {
				processed.add(new Object[] { ctl, action, xml.getContents() });
			}
		});
		// Builds a UDProperty from an element's id and value attributes; the DP event relies on
		// it.
		cp.registerDefaultPropertyFactory(e -> new UDProperty<String>(e.getProperty("id"), e.getProperty("value")));
		cp.addDevices(ISY_UUID + "&" + ISY + "/desc", null);
		device = UDControlPoint.devices.get(ISY_UUID);
	}

	@AfterClass
	public static void stop() {
		UDControlPoint.Stop();
	}

	/** Posts the event and returns the first call of the listener method it must reach. */
	static Object[] route(String ctl, String action, String node, String info, String method) throws Exception {
		// The event must reach exactly one subscription, and the call is polled for because it
		// arrives on another thread.
		assertEquals(1, event(ISY, ctl, action, node, info));
		assertTrue(method, waitFor(() -> call(calls, method) != null));
		return call(calls, method);
	}

	/**
	 * Reads the public xml field by reflection, so any event object carrying one can be compared
	 * as text.
	 */
	static String xml(Object value) throws Exception {
		return value.getClass().getField("xml").get(value).toString();
	}

	@Test
	public void eachListenerFamilyGetsItsEventWithItsValues() throws Exception {
		// The posted info comes back wrapped in an eventInfo element.
		assertEquals("<eventInfo><state>3</state></eventInfo>", xml(route("_10", "2", null, "<state>3</state>", "onOpenADRStatus")[1]));
		assertEquals("<eventInfo><price>23</price></eventInfo>", xml(route("_12", "51", null, "<price>23</price>", "onPriceScheduled")[1]));
		assertEquals("<eventInfo><read>7</read></eventInfo>", xml(route("_17", "1", null, "<read>7</read>", "onGasMeterRead")[1]));
		assertEquals("<eventInfo><zone>2</zone></eventInfo>", route("_8", "AW", null, "<zone>2</zone>", "onSecuritySystemArmedAway")[1].toString());
		// bPrice 10 arrives as 10, and the unreadable cPrice x arrives as 0.
		Object[] alert = route("_9", "1", null, "<bPrice>10</bPrice><cPrice>x</cPrice>", "onElectricityPeakDemandAlert");
		assertEquals(10, alert[1]);
		assertEquals("an unreadable price is 0", 0, alert[2]);
		UDValue temperature = (UDValue) route("_11", "1", null, "<value>21.5</value><unit>C</unit>", "onTemperatureChange")[1];
		assertEquals("21.5 C", temperature.value + " " + temperature.unit);
		assertEquals("Rain", route("_11", "28", null, "<value>Rain</value>", "onWeatherConditionChanged")[1]);
		// numChannels x cannot be read, so onElectricityChannelChange is given 3.0; the channel's
		// reading arrives as 1, 2, 120.5 and w.
		Object[] power = route("_13", "2", null, "<numChannels>x</numChannels><channel num=\"2\" sampling=\"1\"><power unit=\"w\">120.5</power></channel>",
				"onElectricityUtilizationChange");
		assertEquals("[onElectricityUtilizationChange, 1, 2, 120.5, w]", java.util.Arrays.toString(power));
		assertEquals("unreadable channels count 3", 3.0f, call(calls, "onElectricityChannelChange")[1]);
		assertEquals("<eventInfo><net>up</net></eventInfo>", xml(route("_18", "1", null, "<net>up</net>", "onNetworkStatusChanged")[1]));
		assertEquals("<eventInfo><cost>5</cost></eventInfo>", xml(route("_22", "1", null, "<cost>5</cost>", "totalCostChanged")[1]));
		assertEquals("<eventInfo><on>1</on></eventInfo>", xml(route("_23", "1", null, "<on>1</on>", "onPortalStateChanged")[1]));
		// An empty info becomes an empty eventInfo element.
		assertEquals("[onProgress, " + device + ", 2, <eventInfo/>]", java.util.Arrays.toString(route("_7", "2", null, "", "onProgress")));
		assertEquals("3", route("_5", "3", null, "", "onSystemStatus")[2]);
		assertEquals("1/x", route("_6", "1", null, "http://portal", "onInternetAccessUpdated")[3]);
		// raw is written from listener threads, so the stream runs under its lock; the raw
		// listener sees code _8 with action AW and a null node.
		synchronized (raw) {
			assertTrue(raw.stream().anyMatch(c -> c[1].equals("_8") && c[2].equals("AW") && c[3] == null));
		}
	}

	@Test
	public void nodeStateEventsReachModelListenersWithTheirContext() throws Exception {
		// For a node state event, onModelChanged gets the event Info with a sequence number of at
		// least 0, the control named ST, the action 255 and the node.
		Object[] changed = route("ST", "255", "11 22 33 1", "", "onModelChanged");
		assertEquals("ST", ((UDControl) changed[3]).name);
		assertEquals("255", changed[4]);
		assertEquals(device.nodes.get("11 22 33 1"), changed[5]);
		assertTrue(((UDIEventProcessor.Info) changed[2]).seqnum >= 0);

		event(ISY, "ERR", "1", "11 22 33 1", "");
		assertTrue(waitFor(() -> device.nodes.get("11 22 33 1").isInError()));
		event(ISY, "ERR", "0", "11 22 33 1", "");
		assertTrue(waitFor(() -> !device.nodes.get("11 22 33 1").isInError()));
		// An NE event for 11 22 33 2 puts its primary node 11 22 33 1 in error and leaves 11 22 33
		// 2 itself clear.
		event(ISY, "_3", "NE", "11 22 33 2", "");
		assertTrue(waitFor(() -> device.nodes.get("11 22 33 1").isInError()));
		assertEquals("the primary node takes the error", device.nodes.get("11 22 33 1"), call(calls, "onNodeError")[2]);
		assertFalse(device.nodes.get("11 22 33 2").isInError());

		// The prop element becomes a UDProperty through the factory registered in start.
		route("_3", "DP", "11 22 33 1", "<prop id=\"ST\" value=\"42\"/>", "onNodeDevicePropertyChanged");
		UDProperty<?> p = (UDProperty<?>) call(calls, "onNodeDevicePropertyChanged")[3];
		assertEquals("ST=42", p.id + "=" + p.value);
	}

	@Test
	public void aRegisteredProcessorTakesTheCodesItClaims() throws Exception {
		int models = calls.size();
		event(ISY, "_99", "5", null, "claimed");
		assertTrue(waitFor(() -> processed.size() == 1));
		assertEquals("[_99, 5, claimed]", java.util.Arrays.toString(processed.get(0)));
		// The pause gives a wrongly routed event time to reach a model listener before the count
		// is compared.
		Thread.sleep(200);
		assertEquals("no model listener hears it", models, calls.size());
	}
}
