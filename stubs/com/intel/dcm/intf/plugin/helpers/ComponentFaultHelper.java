package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management host's component fault helper: the health states.
 */
public class ComponentFaultHelper {
	public enum HEALTHSTATUS {
		NORMAL, ERROR
	}
}
