package com.telrenix.isyfinder.common;

import java.io.File;

public class Constants {

	/**
	 * The running application's version; null until a caller sets it.
	 */
	public static String CURR_APP_VERSION = null;

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
	}

	/**
	 * The folder that holds the state files (java.io.tmpdir), ending with a separator so that file
	 * names can be appended to it.
	 */
	public static String getTempDir() {
		String dir = System.getProperty("java.io.tmpdir");
		new File(dir).mkdirs();
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
