package com.telrenix.isyfinder.common.datetime;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time, now when built without arguments.
 */
public class DateTime {

	private final Date date = new Date();

	/**
	 * Year first, e.g. "2026-12-17 05:55:28".
	 */
	public String toLongInternationalDateTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
