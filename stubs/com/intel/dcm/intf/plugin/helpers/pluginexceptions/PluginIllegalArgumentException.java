package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the management host's exception of that name.
 */
public class PluginIllegalArgumentException extends Exception {
}
