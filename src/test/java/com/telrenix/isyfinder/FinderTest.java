package com.telrenix.isyfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.common.grid.OverviewGrid;
import com.telrenix.isyfinder.common.ui.GUISystem;
import com.telrenix.isyfinder.dev.UDDevice;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The finder's jobs, in order on one finder: start-up search (SSDP and mDNS), Add, Delete, Keep,
 * Save and Load, the right-click menu and the launches.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinderTest {

	static final String MANUAL = "http://127.0.0.1:28082/desc";
	static final String MANUAL_UUID = "uuid:00:21:b9:0a:0b:0c";
	/**
	 * The finder keeps its hand-added rows in this file; t3 checks that an add has already written
	 * to it.
	 */
	static final File STATE = new File(System.getProperty("java.io.tmpdir"), "udi_launcher.state");
	/**
	 * t5 replaces this with the instance built after the old one is disposed.
	 */
	static ISYFinder finder;

	@BeforeClass
	public static void start() throws Exception {
		StandIns.isy();
		StandIns.eisy();
		StandIns.start("stubs/isy994.xml", "http=28082", "ssdp=false", "uuid=" + MANUAL_UUID, "name=Manual");
		// Deleting the file means start-up loads no hand-added rows, so the later row counts hold.
		STATE.delete();
		// main runs on its own thread so the test thread stays free to poll; as a daemon, that
		// thread cannot keep the JVM alive after the tests.
		Thread main = new Thread(() -> ISYFinder.main(new String[0]));
		main.setDaemon(true);
		main.start();
		// Start-up is ready only when both searched controllers are fully listed, not just when
		// the instance exists.
		assertTrue(StandIns.waitFor(() -> ISYFinder.getInstance() != null && listed(StandIns.ISY_UUID) && listed("uuid:00:21:b9:05:33:44")));
		finder = ISYFinder.getInstance();
	}

	static OverviewGrid list() {
		return ISYFinder.getInstance().list;
	}

	static int row(String uuid) {
		// Scans every row and compares the UUID of the column-0 device; -1 means absent, and the
		// tests assert on that value.
		for (int i = 0; i < list().getRowCount(); i++)
			if (((UDDevice) list().getValueAt(i, 0)).getUUID().equals(uuid))
				return i;
		return -1;
	}

	/** Listed with all its cells filled. */
	static boolean listed(String uuid) {
		// Requiring column 4 makes a row that is present but not yet complete count as not listed.
		return row(uuid) >= 0 && list().getValueAt(row(uuid), 4) != null;
	}

	static String[] cells(int row) {
		String[] s = new String[5];
		for (int i = 0; i < 5; i++)
			s[i] = String.valueOf(list().getValueAt(row, i));
		return s;
	}

	@Test
	public void t1_startUpSearchListsTheSSDPController() {
		assertTrue(finder.isShowing());
		assertFalse(finder.getTitle().isEmpty() || finder.getTitle().contains(" : "));
		// Cell order is name, UUID, description URL, friendly type, version.
		assertEquals("[ISY994 Stand-in, " + StandIns.ISY_UUID + ", http://127.0.0.1:28080/desc, ISY994, 5.3.4]",
				java.util.Arrays.toString(cells(row(StandIns.ISY_UUID))));
	}

	@Test
	public void t2_mDNSControllerIsListedUnderItsHttpsURL() {
		assertEquals("[eisy Stand-in, uuid:00:21:b9:05:33:44, https://127.0.0.1:28443/desc, eisy, 5.6.0]",
				java.util.Arrays.toString(cells(row("uuid:00:21:b9:05:33:44"))));
	}

	@Test
	public void t3_addByURL() throws Exception {
		int rows = list().getRowCount();
		// Only the base URL is given; the listed URL is MANUAL, with /desc on the end.
		finder.addDevice("http://127.0.0.1:28082", true);
		int r = row(MANUAL_UUID);
		assertEquals("[Manual, " + MANUAL_UUID + ", " + MANUAL + ", ISY994, 5.3.4]", java.util.Arrays.toString(cells(r)));
		assertTrue(((UDDevice) list().getValueAt(r, 0)).isManual);
		assertTrue(STATE.length() > 0);

		// Failures are reported in a dialog titled Error, so the call runs on its own thread while
		// closeDialog shuts the dialog from here and returns its message.
		new Thread(() -> finder.addDevice("not a URL", true)).start();
		assertEquals("Invalid URL", StandIns.closeDialog("Error"));
		new Thread(() -> finder.addDevice("http://127.0.0.1:28089/desc", true)).start();
		assertEquals("Not Found", StandIns.closeDialog("Error"));
		// Neither failed add leaves a row; only the hand-added controller was added.
		assertEquals(rows + 1, list().getRowCount());
	}

	@Test
	public void t4_deleteRemovesOnlyHandAddedRows() throws Exception {
		// Selection and removal run together on the event thread because removeDevice acts on the
		// selected row. The searched row survives, the hand-added one goes.
		SwingUtilities.invokeAndWait(() -> {
			list().selectRow(row(StandIns.ISY_UUID), 0);
			finder.removeDevice();
			assertTrue(row(StandIns.ISY_UUID) >= 0);
			list().selectRow(row(MANUAL_UUID), 0);
			finder.removeDevice();
		});
		assertEquals(-1, row(MANUAL_UUID));
	}

	@Test
	public void t5_handAddedRowsAreKeptSavedAndLoaded() throws Exception {
		// The row was deleted in t4, so it is added again, this time by its full description URL.
		finder.addDevice(MANUAL, true);
		String title = finder.getTitle();
		SwingUtilities.invokeAndWait(() -> finder.dispose());
		assertTrue(StandIns.waitFor(() -> ISYFinder.getInstance() == null));
		// A new instance with the same title; restoreState() with no path reads the default state
		// file that the add wrote.
		finder = ISYFinder.getInstance(title, null);
		finder.restoreState();
		assertTrue(((UDDevice) list().getValueAt(row(MANUAL_UUID), 0)).isManual);

		File saved = new File(GUISystem.UD_UI_CONFIG_DIR_ROOT, "saved.state");
		// The path-taking save and restore use a separate file, so the default state is left
		// alone.
		finder.saveState(saved.getPath());
		SwingUtilities.invokeAndWait(() -> {
			list().selectRow(row(MANUAL_UUID), 0);
			finder.removeDevice();
		});
		assertEquals(-1, row(MANUAL_UUID));
		finder.restoreState(saved.getPath());
		assertTrue(row(MANUAL_UUID) >= 0);

		// A saved controller that is off line is listed as N/A, and the ones after it still load.
		UDDevice offLine = new UDDevice("uuid:00:21:b9:0d:0e:0f", new URL("http://127.0.0.1:28089/desc"));
		UDDevice manual = new UDDevice(MANUAL_UUID, new URL(MANUAL));
		offLine.name = manual.name = "Manual";
		offLine.isManual = manual.isManual = true;
		// The file is written in the format the loader reads, a serialized ArrayList of UDDevice,
		// with the off-line entry first so the test shows loading goes on past it.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
			out.writeObject(new ArrayList<UDDevice>(List.of(offLine, manual)));
		}
		// The manual row is removed first, so its reappearance can only come from this file.
		SwingUtilities.invokeAndWait(() -> {
			list().selectRow(row(MANUAL_UUID), 0);
			finder.removeDevice();
		});
		finder.restoreState(saved.getPath());
		assertEquals("N/A", list().getValueAt(row(offLine.getUUID()), 3));
		assertTrue(row(MANUAL_UUID) >= 0);
	}

	/** The right-click menu's items for the row, which need not be the selected one. */
	static List<String> menu(int row, List<JMenuItem> items) throws Exception {
		List<String> texts = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = list().getCellRect(row, 0, true);
			// The final true marks the click as a popup trigger, aimed 2 pixels inside column 0 of
			// the row.
			finder.mouseClicked(new MouseEvent(list(), MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, true));
			JPopupMenu popup = null;
			for (Window w : Window.getWindows())
				if (popup == null && w.isShowing())
					popup = StandIns.find(w, JPopupMenu.class);
			for (java.awt.Component c : popup.getComponents()) {
				if (c instanceof JMenuItem) {
					texts.add(((JMenuItem) c).getText());
					// Items are appended to the caller's list, so indexes keep counting up across
					// calls until the caller clears the list.
					items.add((JMenuItem) c);
				}
			}
			popup.setVisible(false);
		});
		return texts;
	}

	static int insert(String uuid, String type, String model, String version, boolean remote) throws Exception {
		UDDevice dev = new UDDevice(uuid, new URL("http://127.0.0.1:1/desc"));
		dev.name = uuid;
		UDProxyDevice proxy = StandIns.fakeDevice(uuid, type, model, version, remote);
		// Looked up by name and parameter types to insert a fake device straight into the grid;
		// the UDDevice's port-1 URL is never contacted.
		java.lang.reflect.Method insert = list().getClass().getMethod("insert", Object.class, UDProxyDevice.class);
		insert.setAccessible(true);
		insert.invoke(list(), dev, proxy);
		return row(uuid);
	}

	@Test
	public void t6_rightClickMenuItemsFollowTheDeviceType() throws Exception {
		// setVisible on a modal dialog does not return until the dialog closes, which would hang
		// invokeAndWait.
		finder.setModal(false);
		SwingUtilities.invokeAndWait(() -> finder.setVisible(true));
		String lan = ISYFinderNLS.ADMIN_CONSOLE, cloud = ISYFinderNLS.ADMIN_CONSOLE_CLOUD, dash = ISYFinderNLS.DASHBOARD;
		String pg2 = ISYFinderNLS.POLYGLOT_V2, pg3 = ISYFinderNLS.POLYGLOT_V3;
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		// The menus expected for each case: a LAN ISY994 gets all three items; a remote 994i loses
		// the LAN console; a Polisy gets both Polyglots and no dashboard; an eisy gets the
		// dashboard only at 5.6.0, not at 5.5.9.
		assertEquals(List.of(lan, cloud, dash), menu(insert("uuid:a", ISYEndDevice.TYPE_994, "1120", "5.3.4", false), items));
		assertEquals(List.of(cloud, dash), menu(insert("uuid:b", ISYEndDevice.TYPE_994i, "1120", "4.9.0", true), items));
		assertEquals(List.of(lan, cloud, pg2, pg3), menu(insert("uuid:c", ISYEndDevice.TYPE_POLISY, "5200", "5.6.0", false), items));
		assertEquals(List.of(lan, cloud, pg3), menu(insert("uuid:d", ISYEndDevice.TYPE_EISY, "5226", "5.5.9", false), items));
		// Clearing the list first means index 2 below is uuid:e's Polyglot v3 item.
		items.clear();
		assertEquals(List.of(lan, cloud, pg3, dash), menu(insert("uuid:e", ISYEndDevice.TYPE_EISY, "5226", "5.6.0", false), items));

		File log = new File(System.getenv("FIREFOX_STANDIN_LOG"));
		log.delete();
		SwingUtilities.invokeAndWait(() -> items.get(2).doClick());
		assertTrue(StandIns.waitFor(() -> log.exists() && log.length() > 0));
		assertEquals("https://127.0.0.1:3000", Files.readString(log.toPath()).trim());
	}

	@Test
	public void t7_adminConsoleLaunchesFromTheLANAndTheCloud() throws Exception {
		finder.addDevice(StandIns.isy() + "/desc", false);
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		menu(row(StandIns.ISY_UUID), items);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			SwingUtilities.invokeAndWait(() -> {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				// The console's class is on the test class path too: load it from the jar alone.
				Thread.currentThread().setContextClassLoader(ClassLoader.getPlatformClassLoader());
				items.get(0).doClick();
				// The cloud item downloads from this property's address; the expected path adds
				// the type segment and the version, /994/5.3.4/admin.jar, where the LAN item uses
				// /admin.jar.
				System.setProperty(ISYUILoader.CLOUD_SETTING, StandIns.ISY);
				items.get(1).doClick();
				System.clearProperty(ISYUILoader.CLOUD_SETTING);
				Thread.currentThread().setContextClassLoader(loader);
			});
			String lan = "ConsoleStandIn: console for " + StandIns.ISY + " from " + StandIns.ISY + "/admin.jar";
			String cloud = "ConsoleStandIn: console for " + StandIns.ISY + " from " + StandIns.ISY + "/994/5.3.4/admin.jar";
			assertTrue(out.toString(), StandIns.waitFor(() -> out.toString().contains(lan) && out.toString().contains(cloud)));
		} finally {
			System.setOut(stdout);
		}
		ISYEndDevice device = (ISYEndDevice) list().getValueAt(row(StandIns.ISY_UUID), 1);
		assertNotNull(device);
		// With the test class loader, where the console's class is also visible, launch returns
		// false.
		assertFalse(new ISYUILoader(device, ISYUILoader.ADMIN_CONSOLE_FILE).launch(getClass().getClassLoader(), true));
	}

	/** start(type, file) returns even when the search thread takes sem before it waits. */
	@Test
	public void t8_startReturnsWhenTheSearchEndsFirst() throws Exception {
		Thread caller = new Thread(() -> finder.start(null, ISYUILoader.ADMIN_CONSOLE_FILE));
		caller.setDaemon(true);
		// While the test holds sem, both the caller and the search thread it starts block on it. A
		// count of exactly 2 blocked threads with finder frames shows both are waiting. Releasing
		// sem then lets the search thread win, and the caller must still finish within 60 seconds.
		synchronized (finder.sem) {
			caller.start();
			assertTrue(StandIns.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getState() == Thread.State.BLOCKED
					&& java.util.Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(ISYFinder.class.getName()))).count() == 2));
		}
		caller.join(60000);
		assertFalse(caller.isAlive());
	}
}
