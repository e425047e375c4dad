/*
 * Shows a modal message dialog over the active frame; type is a JOptionPane message type.
 */
package com.telrenix.isyfinder.common.ui;

import javax.swing.JOptionPane;

public class UDGuiUtil {

	public static void errorDialog(String message, String title, int type) {
		JOptionPane.showMessageDialog(GUISystem.getActiveFrame(), message, title, type);
	}
}
