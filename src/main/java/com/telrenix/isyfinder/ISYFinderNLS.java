/*
 * Holds the finder's visible text: its five table columns as header/key pairs, in the order its
 * column indexes use, and the labels of its right-click menu entries.
 */
package com.telrenix.isyfinder;

public class ISYFinderNLS {

	
	public static final String[][] EXTENDED_ISY_FINDER_COLUMNS =
		new String[][] {
		{"Name", "name"},
		{"UUID", "uuid"},
		{"URL", "url"},
		{"Type", "type"},
		{"Version", "version"},
		};
	public static final String ADMIN_CONSOLE = "Admin Console (LAN)";
	public static final String ADMIN_CONSOLE_CLOUD = "Admin Console (Cloud)";
	public static final String DASHBOARD = "OpenADR Dashboard";
	public static final String POLYGLOT_V3 = "Polyglot V3 (PG3)";
	public static final String POLYGLOT_V2 = "Polyglot V2 (Deprecated)";
}
