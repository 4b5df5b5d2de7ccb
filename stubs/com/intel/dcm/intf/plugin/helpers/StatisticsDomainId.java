package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management host's statistics domain; the plug-in only passes it on.
 */
public class StatisticsDomainId {
}
