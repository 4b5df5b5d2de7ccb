package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management host's component names.
 */
public enum Component {
	SYSTEM
}
