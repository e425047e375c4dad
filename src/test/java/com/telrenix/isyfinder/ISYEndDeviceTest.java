/*
 * Checks how ISYEndDevice derives its friendly type, URL segment, launch version and locality from
 * a proxy. Model numbers 5200 and 5226 override the type URN. Without a model the URN decides, and
 * an unknown URN gives N/A. When the proxy reports no firmware version, the version is read from
 * the device's configuration instead.
 */
package com.telrenix.isyfinder;

import static com.telrenix.isyfinder.StandIns.fakeDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.upnp.UDProxyDevice;

import org.junit.Test;

/**
 * The rules by which a listed controller gets its type, its URL segment and its version.
 */
public class ISYEndDeviceTest {

	static ISYEndDevice device(String type, String model) {
		// Every device built here is local and reports version 5.6.0; only the type and model
		// vary.
		return new ISYEndDevice(fakeDevice("uuid:t", type, model, "5.6.0", false), true);
	}

	@Test
	public void modelNumbersWinOverTheTypeURN() {
		// TYPE_994 with model 5200 still yields Polisy and the iox segment.
		ISYEndDevice polisy = device(ISYEndDevice.TYPE_994, "5200");
		assertEquals("Polisy", polisy.getFriendlyType());
		assertEquals("iox", polisy.getTypeURL());
		assertTrue(polisy.isPolEisy() && !polisy.isEisy());
		ISYEndDevice eisy = device(ISYEndDevice.TYPE_994i, "5226");
		assertEquals("eisy", eisy.getFriendlyType());
		assertEquals("iox", eisy.getTypeURL());
		assertEquals("ISY994", device(ISYEndDevice.TYPE_994, "1120").getFriendlyType());
		// With a null model the URN alone decides: 994i.
		assertEquals("994i", device(ISYEndDevice.TYPE_994i, null).getTypeURL());
		assertEquals("iox", device(ISYEndDevice.TYPE_POLISY, null).getTypeURL());
		assertEquals("N/A", device("urn:other", "1").getFriendlyType());
		assertEquals("N/A", device("urn:other", "1").getTypeURL());
	}

	@Test
	public void launchVersionFallsBackToTheDeviceConfiguration() throws Exception {
		UDProxyDevice proxy = new UDProxyDevice(null);
		assertTrue(UDProxyDevice.processDescriptionURL(StandIns.isy() + "/desc", proxy));
		assertNull(proxy.getFirmwareVersion());
		ISYEndDevice isy = new ISYEndDevice(proxy, true);
		assertEquals("5.3.4", isy.getLaunchVersion());
		assertArrayEquals(new int[] { 5, 3, 4 }, isy.getUIVersion().parts);
		assertTrue(isy.isOnLocalNetwork());

		// A remote fake with no version whose base URL points at port 1, so fetching the
		// configuration fails and no version is found.
		ISYEndDevice unreachable = new ISYEndDevice(fakeDevice("uuid:u", ISYEndDevice.TYPE_994, "1120", null, true), true);
		assertNull("configure() fails", unreachable.getLaunchVersion());
		assertFalse(unreachable.isOnLocalNetwork());
		assertFalse(new ISYEndDevice(null, true).isOnLocalNetwork());
	}
}
