package com.garbeno.debug;

import com.garbeno.integration.util.SiebelTrace;

public class SiebelDebug {

	/**
	 * Writes where the exception was caught and its stack trace to the trace at error level.
	 */
	public static void printException(String className, String methodName, Throwable e) {
		java.io.StringWriter sw = new java.io.StringWriter();
		e.printStackTrace(new java.io.PrintWriter(sw));
		SiebelTrace.getInstance().trace(null, 1, className + "." + methodName, sw.toString());
	}
}
