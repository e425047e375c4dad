package com.telrenix.isyfinder.common.ui;

import java.awt.datatransfer.Clipboard;

/**
 * The console's own clipboard, apart from the system's.
 */
public class UDClipboard {

	@SuppressWarnings("unused")
	private final Clipboard clipboard = new Clipboard("UD");
}
