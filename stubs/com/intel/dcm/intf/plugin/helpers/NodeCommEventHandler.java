package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management host's callback: a request's result, or its failure.
 */
public interface NodeCommEventHandler {
	int handleEvent(Object unknown, Throwable e);
}
