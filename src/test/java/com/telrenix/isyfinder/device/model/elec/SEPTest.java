/*
 * Starts the control point and adds the first device from a UUID and description URL entry. It
 * then reads the device's SEP message, price and DRLC lists through SEPRESTProcessor and sends
 * commands through SEPServiceProcessor. Each list is read anew after a command to see its effect,
 * and Stop runs in the finally so the control point never outlives the test.
 */
package com.telrenix.isyfinder.device.model.elec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.StandIns;
import com.telrenix.isyfinder.upnp.UDControlPoint;

import org.junit.Test;

/**
 * The SEP lists of the first device, and the confirmations and opt in or out sent to it.
 */
public class SEPTest {

	@Test
	public void listsAreReadAndCommandsChangeTheNextList() throws Exception {
		UDControlPoint.Start();
		try {
			UDControlPoint.getInstance().addDevices(StandIns.ISY_UUID + "&" + StandIns.isy() + "/desc", null);
			EMeterMessageList messages = SEPRESTProcessor.getMessageList();
			assertEquals(1, messages.size());
			assertEquals("Peak pricing from 4 pm", messages.get(0).xml.getContents());
			assertEquals("23", SEPRESTProcessor.getPriceList().get(0).xml.getProperty("cents"));

			assertTrue(SEPServiceProcessor.getInstance().sendSEMessageConfirmation(1));
			assertEquals("true", SEPRESTProcessor.getMessageList().get(0).xml.getProperty("confirmed"));
			assertTrue(SEPServiceProcessor.getInstance().sendSEOptOut(20));
			assertEquals("out", SEPRESTProcessor.getDRLCList().get(0).xml.getProperty("opt"));
			assertTrue(SEPServiceProcessor.getInstance().sendSEOptIn(20));
			assertEquals("in", SEPRESTProcessor.getDRLCList().get(0).xml.getProperty("opt"));
			// Id 20 names the first DRLC entry; 99 matches no entry, so the send returns false.
			assertFalse("an unknown id is refused", SEPServiceProcessor.getInstance().sendSEOptIn(99));
		} finally {
			UDControlPoint.Stop();
		}
	}
}
