package com.intel.dcm.intf.plugin;

/**
 * Stand-in for the management host's plug-in management interface; only its name is read.
 */
public interface PluginMgmt {
}
