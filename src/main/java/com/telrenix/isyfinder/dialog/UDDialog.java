/*
 * Lays out a dialog with OK and Cancel at the bottom. Both buttons go to okPressed and cancel, and
 * so do Enter and Escape once addKeyHandlers is called. A subclass supplies ok(), whose result
 * together with automaticDisposal decides whether OK closes the dialog.
 */
package com.telrenix.isyfinder.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A dialog with OK and Cancel in its operations panel at the bottom.
 */
public abstract class UDDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected JPanel operations = new JPanel();
	protected JButton ok = new JButton("OK");
	protected JButton cancel = new JButton("Cancel");
	/**
	 * When set, the dialog is disposed once ok() accepts.
	 */
	protected boolean automaticDisposal = false;

	public UDDialog(String title) {
		setTitle(title);
		// BorderLayout puts operations in SOUTH, which leaves the other regions for a subclass's
		// content.
		getContentPane().setLayout(new BorderLayout());
		operations.add(ok);
		operations.add(cancel);
		getContentPane().add(operations, BorderLayout.SOUTH);
		ok.addActionListener(e -> okPressed());
		cancel.addActionListener(e -> cancel());
	}

	/**
	 * Enter presses OK and Escape cancels.
	 */
	public void addKeyHandlers() {
		JComponent root = getRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component inside the dialog has
		// focus.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		root.getActionMap().put("ok", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		root.getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
	}

	private void okPressed() {
		// ok() runs on every press. With automaticDisposal false the dialog stays open even when
		// ok() returns true, so the subclass must close it itself.
		if (ok() && automaticDisposal)
			dispose();
	}

	public void cancel() {
		// Cancel closes the dialog without calling ok().
		dispose();
	}

	/**
	 * What OK does; true accepts.
	 */
	public abstract boolean ok();
}
