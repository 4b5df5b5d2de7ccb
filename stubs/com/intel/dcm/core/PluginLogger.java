package com.intel.dcm.core;

/**
 * Stand-in for the management host's plug-in logger: it prints each line, with its level, to
 * standard error.
 */
public class PluginLogger {
	public static void error(String msg) {
		System.err.println("ERROR " + msg);
	}

	public static void warn(String msg) {
		System.err.println("WARN " + msg);
	}

	public static void debug(String msg) {
		System.err.println("DEBUG " + msg);
	}

	public static void trace(String msg) {
		System.err.println("TRACE " + msg);
	}
}
