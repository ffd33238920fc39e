package com.garbeno.integration.util;

/**
 * Process-wide trace. Levels: 0 fatal, 1 error, 2 warning, 3 notice, 4 debug. A message is written to
 * stderr when its level is at or below the threshold, read from the system property siebel.trace.level
 * (default 1, errors only).
 */
public class SiebelTrace {

	public static final String LEVEL_PROPERTY = "siebel.trace.level";

	private static final SiebelTrace s_instance = new SiebelTrace();

	private SiebelTrace() {
	}

	public static SiebelTrace getInstance() {
		return s_instance;
	}

	public int getLogLevel() {
		return Integer.getInteger(LEVEL_PROPERTY, 1);
	}

	public void trace(Object context, int level, String where, String msg) {
		if (level <= getLogLevel())
			System.err.println("[" + level + "] " + where + ": " + msg);
	}
}
