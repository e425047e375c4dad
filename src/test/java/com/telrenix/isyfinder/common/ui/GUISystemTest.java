/*
 * Checks GUISystem through its static API: the system frame's tabs, status text and notice labels,
 * error dialogs from Errors and validateElement, saved window bounds and font size, timestamped
 * file names, and how a restored window is pulled back onto the screen. The first test shares the
 * static udFrame and udTabPane, so makeSystemFrame runs before any check and Stop in the finally
 * tears them down. Calls that raise an error dialog run on their own threads, while
 * StandIns.closeDialog closes the dialog titled Error and returns its text.
 */
package com.telrenix.isyfinder.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrenix.isyfinder.StandIns;
import com.telrenix.isyfinder.common.Constants;
import com.telrenix.isyfinder.resources.errormessages.Errors;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The GUI system: the main frame and its status bar, the saved state, file names and errors.
 */
public class GUISystemTest {

	/** The shown label whose text contains the text, or null. */
	static JLabel label(Container c, String text) {
		// Searches depth first. A visible JLabel whose text contains the given text is returned at
		// once, and any other container child, a label included, is searched in turn. Hidden
		// labels never match, so a notice that was hidden counts as gone.
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && child.isVisible() && ((JLabel) child).getText().contains(text))
				return (JLabel) child;
			if (child instanceof Container && label((Container) child, text) != null)
				return label((Container) child, text);
		}
		return null;
	}

	@Test
	public void systemFrameShowsTabsStatusAndErrors() throws Exception {
		GUISystem.initUIManager();
		// invokeAndWait builds and shows the frame on the event thread and returns only when that
		// is done, so the asserts below see a finished frame.
		SwingUtilities.invokeAndWait(() -> {
			GUISystem.makeSystemFrame("Console", new WindowAdapter() {}, new JPanel(), new JMenuBar());
			GUISystem.udFrame.setBounds(40, 50, 700, 500);
			GUISystem.udFrame.setVisible(true);
		});
		try {
			assertEquals(3, GUISystem.udTabPane.getTabCount());
			assertEquals("Configuration", GUISystem.udTabPane.getTitleAt(GUISystem.UDTAB_IX_CONFIG));
			GUISystem.setStatus("Hello", null);
			assertEquals("Hello", GUISystem.getStatus());
			GUISystem.setBusy(true);
			assertEquals("Busy", GUISystem.getStatus());
			GUISystem.setBusy(false);
			assertEquals("Ready", GUISystem.getStatus());
			GUISystem.setSunrise("6:42");
			GUISystem.setSunset("17:10");
			// The amount 1234 is shown as $12.34, divided by 100 with two decimals, and the first
			// two arguments are shown joined as E1 | Active.
			GUISystem.setADRPrice("E1", "Active", 1, 1234, false, false);
			GUISystem.upgradeAvailable("5.7.0");
			JFrame f = GUISystem.udFrame;
			for (String shown : new String[] { "6:42 [Sunrise]", "17:10 [Sunset]", "$12.34", "E1 | Active", "Version 5.7.0 is available" })
				assertTrue(shown, label(f.getContentPane(), shown) != null);
			// A null version hides the upgrade label, and label skips hidden labels, so the search
			// then returns null.
			GUISystem.upgradeAvailable(null);
			assertEquals(null, label(f.getContentPane(), "Version 5.7.0"));

			Errors.resetStatus();
			// showError runs on its own thread so this thread can find and close the dialog; code
			// 1050 with detail boom must read The request failed: boom.
			new Thread(() -> Errors.showError(1050, "boom")).start();
			assertEquals("The request failed: boom", StandIns.closeDialog("Error"));
			assertTrue(GUISystem.validateElement("ab", false));
			boolean[] valid = { true, true };
			new Thread(() -> valid[0] = GUISystem.validateElement("a<b", false)).start();
			assertEquals("Invalid characters", StandIns.closeDialog("Error"));
			new Thread(() -> valid[1] = GUISystem.validateElement("a>b", true)).start();
			assertTrue(StandIns.closeDialog("Error").toString().contains("3 to 10"));
			assertTrue(StandIns.waitFor(() -> !valid[0] && !valid[1]));

			GUISystem.saveState();
			f.setBounds(0, 0, 100, 100);
			// A saved state exists, so the 10, 10 defaults are ignored and the bounds saved before
			// the move (40, 50, 700, 500) come back.
			GUISystem.restoreState(10, 10);
			assertEquals(new Rectangle(40, 50, 700, 500), f.getBounds());
			GUISystem.saveFontState(17);
			assertEquals(17, GUISystem.restoreFontState());
		} finally {
			new File(GUISystem.FONT_STATE_PATH).delete();
			SwingUtilities.invokeAndWait(GUISystem::Stop);
		}
	}

	@Test
	public void standardFileNamesCarryTheDate() {
		String date = "\\d{4}-\\d{2}-\\d{2} \\d{2}\\.\\d{2}\\.\\d{2}";
		assertTrue(GUISystem.getBackupFileName().matches("ISY-Backup\\." + date + "\\.zip"));
		// The topology and export names carry v plus this version, so it is set here and put back
		// to null because the field is shared static state.
		Constants.CURR_APP_VERSION = "5.0";
		try {
			assertTrue(GUISystem.getTopologyFileName().matches("ISY Topology\\.v5\\.0__" + date + "\\.html"));
			assertTrue(GUISystem.getProgramExportFileName("a/b").matches("a\\.b\\.v5\\.0__" + date + "\\.isy"));
		} finally {
			Constants.CURR_APP_VERSION = null;
		}
	}

	@Test
	public void restoreStatePullsAWindowBackOntoTheScreen() throws Exception {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		String path = GUISystem.UD_UI_CONFIG_DIR_ROOT + "window.state";
		JFrame w = new JFrame();
		// The 400-wide window starts 100 px from the right edge, so 300 px lie off screen; restore
		// moves x to the right edge minus 400 and keeps y and size.
		w.setBounds(screen.x + screen.width - 100, screen.y + 10, 400, 300);
		GUISystem.saveState(path, w, false);
		GUISystem.restoreState(path, w, 1, 1, false);
		assertEquals(new Rectangle(screen.x + screen.width - 400, screen.y + 10, 400, 300), w.getBounds());

		w.setBounds(screen.x + 10, screen.y + screen.height - 50, 300, 200);
		GUISystem.saveState(path, w, false);
		GUISystem.restoreState(path, w, 1, 1, false);
		assertEquals(new Rectangle(screen.x + 10, screen.y + screen.height - 200, 300, 200), w.getBounds());

		// With no saved file the defaults apply: 300 becomes the height and 800 the width, placed
		// at 10, 10.
		GUISystem.restoreState(path + ".missing", w, 300, 800, false);
		assertEquals("defaults: height, then width", new Rectangle(10, 10, 800, 300), w.getBounds());
		w.dispose();
	}
}
