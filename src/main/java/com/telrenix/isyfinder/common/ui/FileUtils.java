package com.telrenix.isyfinder.common.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileUtils {

	/**
	 * Asks where to save, starting with defaultName; null on cancel.
	 */
	public static File getFile(String defaultName, String title) {
		return choose(defaultName, title, JFileChooser.FILES_ONLY, true);
	}

	/**
	 * Asks for a file to open; selectionMode is a JFileChooser selection mode. null on cancel.
	 */
	public static File getFile(String defaultName, String title, int selectionMode) {
		return choose(defaultName, title, selectionMode, false);
	}

	private static File choose(String defaultName, String title, int selectionMode, boolean save) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(selectionMode);
		if (defaultName != null)
			chooser.setSelectedFile(new File(defaultName));
		int answer = save ? chooser.showSaveDialog(GUISystem.getActiveFrame()) : chooser.showOpenDialog(GUISystem.getActiveFrame());
		return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	public static void showFilePath(File f) {
		JOptionPane.showMessageDialog(GUISystem.getActiveFrame(), "Saved to " + f.getAbsolutePath(), "Saved", JOptionPane.INFORMATION_MESSAGE);
	}
}
