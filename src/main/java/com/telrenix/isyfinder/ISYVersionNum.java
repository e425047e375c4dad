package com.telrenix.isyfinder;

/**
 * A dotted version, e.g. "5.6.0", as its numbers; a part that is no number counts as 0.
 */
public class ISYVersionNum {

	public final int[] parts;

	public ISYVersionNum(String version) {
		String[] p = version == null ? new String[0] : version.trim().split("\\.");
		parts = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			try {
				parts[i] = Integer.parseInt(p[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
	}
}
