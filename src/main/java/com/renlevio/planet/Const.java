/*
 * Millisecond lengths of common time intervals, each one built from the interval before it.
 */
package com.renlevio.planet;

public class Const {
	/** Time intervals */
	public static final long MS_SECOND = 1000;
	public static final long MS_MINUTE = MS_SECOND*60;
	public static final long MS_HOUR = MS_MINUTE*60;
	public static final long MS_DAY = MS_HOUR*24;
	
	
}
