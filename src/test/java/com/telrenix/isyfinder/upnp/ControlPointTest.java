/*
 * Runs UDControlPoint against controller processes from StandIns and checks its static state
 * (devices, other_devices, firstDevice, groups and folders) and the calls its model listeners
 * receive. Every test starts the control point through start, which adds a recorder that logs each
 * listener call into model, and the After method stops it, so no test inherits a running control
 * point. Events posted with StandIns.event and commands sent to the device take effect
 * asynchronously, so results are awaited with waitFor. The int that event returns is 1 while the
 * process holds a subscription and 0 once it has been ended.
 */
package com.telrenix.isyfinder.upnp;

import static com.telrenix.isyfinder.StandIns.ISY;
import static com.telrenix.isyfinder.StandIns.ISY_UUID;
import static com.telrenix.isyfinder.StandIns.call;
import static com.telrenix.isyfinder.StandIns.event;
import static com.telrenix.isyfinder.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.ISYEndDevice;
import com.telrenix.isyfinder.StandIns;
import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.device.model.IModelChangeListener;
import com.telrenix.isyfinder.device.model.UDFolder;
import com.telrenix.isyfinder.device.model.UDGroup;
import com.telrenix.isyfinder.device.model.UDNode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The control point's jobs against the controller stand-ins: discovery, going off line and back,
 * addDevices, and the node, group and folder events and commands.
 */
public class ControlPointTest {

	/**
	 * UUID for a second ISY994 process on http port 28081, beside the one StandIns.isy starts.
	 */
	static final String SECOND_UUID = "uuid:00:21:b9:0d:0e:0f";
	/**
	 * The recorder fills this with one array per listener call, method name first and arguments
	 * after; listener threads add to it, so reads lock it.
	 */
	final List<Object[]> model = StandIns.calls();

	@BeforeClass
	public static void standIns() throws Exception {
		StandIns.isy();
		StandIns.eisy();
	}

	@After
	public void stop() {
		UDControlPoint.Stop();
	}

	boolean called(String method, Object device) {
		synchronized (model) {
			// Matches the device by identity, so only calls carrying that very proxy object count.
			return model.stream().anyMatch(c -> c[0].equals(method) && c[1] == device);
		}
	}

	/** Starts the control point with a recording model listener. */
	UDControlPoint start() {
		UDControlPoint.Start();
		UDControlPoint.getInstance().addUDModelChangeListener(StandIns.recorder(IModelChangeListener.class, model));
		return UDControlPoint.getInstance();
	}

	/** Starts the control point with the ISY994 stand-in on line. */
	UDProxyDevice startWithISY() throws Exception {
		start().addDevices(ISY_UUID + "&" + ISY + "/desc", null);
		assertTrue(waitFor(() -> UDControlPoint.devices.containsKey(ISY_UUID)));
		return UDControlPoint.devices.get(ISY_UUID);
	}

	@Test
	public void searchFiltersAndFollowsDevicesOffLineAndBack() throws Exception {
		Process second = StandIns.start("stubs/isy994.xml", "http=28081", "uuid=" + SECOND_UUID, "name=Second");
		try {
			start();
			// With the filter set to EISY, both ISY994 devices are only recorded in other_devices
			// and none is taken.
			UDControlPoint.setDeviceTypeFilter(ISYEndDevice.TYPE_EISY);
			UDControlPoint.getInstance().searchForRootDevices();
			assertTrue(waitFor(() -> UDControlPoint.other_devices.containsKey(ISY_UUID) && UDControlPoint.other_devices.containsKey(SECOND_UUID)));
			assertTrue(UDControlPoint.devices.isEmpty());

			// A fresh start, without the filter and without multiple-device support, takes one of
			// the two as firstDevice and records the other in other_devices.
			start().searchForRootDevices();
			assertTrue(waitFor(() -> UDControlPoint.devices.size() + UDControlPoint.other_devices.size() == 2));
			assertEquals(1, UDControlPoint.devices.size());
			assertEquals(UDControlPoint.firstDevice, UDControlPoint.devices.values().iterator().next());

			start();
			UDControlPoint.setSupportMultipleDevices(true);
			UDControlPoint.getInstance().searchForRootDevices();
			assertTrue(waitFor(() -> UDControlPoint.devices.containsKey(SECOND_UUID) && UDControlPoint.devices.containsKey(ISY_UUID)));
			UDProxyDevice device = UDControlPoint.devices.get(SECOND_UUID);
			assertTrue(waitFor(() -> device.isOnline && called("onDeviceOnLine", device)));
			assertTrue(called("onNewDevice", device));
			// The second process holds one subscription once it is on line.
			assertEquals(1, event("http://127.0.0.1:28081", "_1", "0", null, ""));

			// Killing the process must mark the same proxy off line and make the overall status
			// SOME_DEVICES_OFF_LINE.
			second.destroy();
			second.waitFor();
			assertTrue(waitFor(() -> !device.isOnline && called("onDeviceOffLine", device)));
			assertEquals(UDControlPoint.SOME_DEVICES_OFF_LINE, UDControlPoint.getAllDevicesStatus());

			// A new process with the same UUID and port brings the same proxy back on line, and it
			// is subscribed again.
			second = StandIns.start("stubs/isy994.xml", "http=28081", "uuid=" + SECOND_UUID, "name=Second");
			assertTrue(waitFor(() -> device.isOnline));
			assertEquals(UDControlPoint.ALL_DEVICES_ON_LINE_AND_AUTHENTICATED, UDControlPoint.getAllDevicesStatus());
			assertEquals("the subscription is made again", 1, event("http://127.0.0.1:28081", "_1", "0", null, ""));

			// After Stop neither process has a subscription left.
			UDControlPoint.Stop();
			assertEquals(0, event("http://127.0.0.1:28081", "_1", "0", null, ""));
			assertEquals(0, event(ISY, "_1", "0", null, ""));
		} finally {
			// second may point at the restarted process, which is the one killed here.
			second.destroy();
		}
	}

	@Test
	public void addDevicesAddsEachNameAndURLEntry() throws Exception {
		start();
		UDControlPoint.setSupportMultipleDevices(true);
		// Entries are separated by commas, each a UUID and a description URL joined by &; the
		// https URL makes that device use SSL.
		UDControlPoint.getInstance().addDevices(ISY_UUID + "&" + ISY + "/desc,uuid:00:21:b9:05:33:44&" + StandIns.EISY + "/desc", null);
		assertEquals(2, UDControlPoint.devices.size());
		assertTrue(UDControlPoint.devices.get("uuid:00:21:b9:05:33:44").isUsingSSL());

		// A base URL outside the site-local networks re-bases each entry onto it.
		start().addDevices(ISY_UUID + "&http://elsewhere.invalid:9/desc", new URL(ISY));
		assertEquals(ISY + "/desc", UDControlPoint.devices.get(ISY_UUID).getDescriptionURL());
		// A device that reports another UUID than its entry is parked.
		UDControlPoint.getInstance().addDevices("uuid:other&" + ISY + "/desc", null);
		assertTrue(UDControlPoint.other_devices.containsKey("uuid:other"));
	}

	@Test
	public void aFirstDeviceThatFailsToComeUpIsTakenAtItsNextAnnouncement() throws Exception {
		// The list below throws on the first onNewDevice call only, so one listener fails exactly
		// once.
		boolean[] failed = { false };
		start().addUDModelChangeListener(StandIns.recorder(IModelChangeListener.class, new ArrayList<Object[]>() {
			public boolean add(Object[] call) {
				if (call[0].equals("onNewDevice") && !failed[0] && (failed[0] = true))
					throw new IllegalStateException("a listener fails once");
				return super.add(call);
			}
		}));
		UDControlPoint.getInstance().addDevices(ISY_UUID + "&" + ISY + "/desc", null);
		// The device whose listener failed is not kept, and its subscription is ended, so the
		// event reaches none.
		assertTrue(failed[0] && UDControlPoint.devices.isEmpty());
		assertEquals("the dropped device is unsubscribed", 0, event(ISY, "_1", "0", null, ""));
		// The same entry added again succeeds now that the listener no longer throws.
		UDControlPoint.getInstance().addDevices(ISY_UUID + "&" + ISY + "/desc", null);
		assertTrue(UDControlPoint.devices.containsKey(ISY_UUID));
	}

	XMLElement xml(String s) throws Exception {
		XMLElement e = new XMLElement();
		e.parseString(s);
		return e;
	}

	@Test
	public void nodeGroupAndFolderEventsKeepTheModelInStep() throws Exception {
		UDProxyDevice device = startWithISY();
		String node = "11 22 55 1";
		UDGroup root = UDControlPoint.groups.get("00:21:b9:02:11:22");
		// The group keyed by this address is the root, and 11 22 33 1 is a member of it; in group
		// 2001 only 11 22 44 1 is master.
		assertTrue(root.isRootNode() && root.isMemberOf("11 22 33 1", device));
		assertTrue(UDControlPoint.groups.get("2001").isNodeMaster("11 22 44 1", device));
		assertFalse(UDControlPoint.groups.get("2001").isNodeMaster("11 22 33 1", device));
		assertEquals("Living Room", UDControlPoint.folders.get("1000").name);

		// Posts, in order, a new node, a rename, a disable, a new group 3001 and a move of the
		// node into it with link type 16, which onNodeMoved receives as a char.
		event(ISY, "_3", "ND", node, "<node flag=\"128\"><address>" + node + "</address><name>New</name><pnode>" + node + "</pnode></node>");
		assertTrue(waitFor(() -> device.nodes.containsKey(node) && root.isMemberOf(node, device)));
		event(ISY, "_3", "NN", node, "<newName>Renamed</newName>");
		event(ISY, "_3", "EN", node, "<enabled>false</enabled>");
		event(ISY, "_3", "GD", "3001", "<group flag=\"132\"><address>3001</address><name>G</name><members/></group>");
		event(ISY, "_3", "MV", "3001", "<movedNode>" + node + "</movedNode><linkType>16</linkType>");
		assertTrue(waitFor(() -> UDControlPoint.groups.containsKey("3001") && UDControlPoint.groups.get("3001").isNodeMaster(node, device)));
		UDGroup g = UDControlPoint.groups.get("3001");
		assertEquals("Renamed", device.nodes.get(node).name);
		assertFalse(device.nodes.get(node).isEnabled);
		assertEquals((char) 16, call(model, "onNodeMoved")[4]);
		// The first role change has link type x and is refused; only the 32 one reaches
		// onNodeToGroupRoleChanged, after which the node is no longer master of 3001.
		event(ISY, "_3", "CL", "3001", "<node>" + node + "</node><linkType>x</linkType>");
		event(ISY, "_3", "CL", "3001", "<node>" + node + "</node><linkType>32</linkType>");
		assertTrue(waitFor(() -> call(model, "onNodeToGroupRoleChanged") != null));
		assertEquals("a link type that is no number is refused", (char) 32, call(model, "onNodeToGroupRoleChanged")[4]);
		assertFalse(g.isNodeMaster(node, device));

		event(ISY, "_3", "RG", "3001", "<removedNode>" + node + "</removedNode>");
		event(ISY, "_3", "GN", "3001", "<newName>G2</newName>");
		event(ISY, "_3", "PC", null, "<node>" + node + "</node><nodeType>1</nodeType><parent>3001</parent><parentType>2</parentType>");
		event(ISY, "_3", "FD", "4001", "<folder><address>4001</address><name>F</name></folder>");
		// Only the last event, the new folder, is awaited before the removal, rename and parent
		// change posted ahead of it are checked, so the test relies on events being handled in the
		// order posted.
		assertTrue(waitFor(() -> UDControlPoint.folders.containsKey("4001")));
		assertFalse(g.isMemberOf(node, device));
		assertEquals("G2", g.name);
		assertEquals("3001", device.nodes.get(node).parent);
		assertEquals(UDNode.PARENT_TYPE_GROUP, device.nodes.get(node).parentType);

		event(ISY, "_3", "FR", "4001", "");
		event(ISY, "_3", "GR", "3001", "");
		// Renaming the group at the root address changes the device's friendly name.
		event(ISY, "_3", "GN", "00:21:b9:02:11:22", "<newName>Home</newName>");
		assertTrue(waitFor(() -> "Home".equals(device.getFriendlyName())));
		assertFalse(UDControlPoint.folders.containsKey("4001"));
		assertFalse(UDControlPoint.groups.containsKey("3001"));
		// onGroupRenamed gets the group object, while onGroupRemoved gets only its address.
		assertEquals(g, call(model, "onGroupRenamed")[2]);
		assertEquals("3001", call(model, "onGroupRemoved")[2]);
		assertEquals(device.nodes.get(node), call(model, "onNodeParentChanged")[2]);
	}

	@Test
	public void groupAndFolderCommandsComeBackAsEvents() throws Exception {
		startWithISY();
		// Commands go to the device, and the model changes only when its events come back, hence
		// each waitFor.
		UDControlPoint.addGroup("Command Group", (char) 0x84);
		assertTrue(waitFor(() -> group("Command Group") != null));
		String address = group("Command Group").address;
		UDControlPoint.renameGroup(address, "Renamed & Co");
		assertTrue(waitFor(() -> group("Renamed & Co") != null));
		// The REST view of /rest/nodes holds the new name with & escaped as &amp;.
		assertTrue(new UDIRESTProcessor(UDControlPoint.firstDevice).getRESTResource(new StringBuffer("/rest/nodes")).contains("Renamed &amp; Co"));
		UDControlPoint.removeGroup(address);
		assertTrue(waitFor(() -> !UDControlPoint.groups.containsKey(address)));

		UDControlPoint.addFolder("Command Folder");
		assertTrue(waitFor(() -> UDControlPoint.folders.values().stream().anyMatch(f -> f.name.equals("Command Folder"))));
		UDFolder folder = UDControlPoint.folders.values().stream().filter(f -> f.name.equals("Command Folder")).findFirst().get();
		UDControlPoint.removeFolder(folder.address);
		assertTrue(waitFor(() -> !UDControlPoint.folders.containsKey(folder.address)));
		assertNotNull(call(model, "onNewFolder"));
		assertNull(group("Command Group"));
	}

	/**
	 * Returns the first group with that name, or null.
	 */
	static UDGroup group(String name) {
		return UDControlPoint.groups.values().stream().filter(g -> name.equals(g.name)).findFirst().orElse(null);
	}
}
