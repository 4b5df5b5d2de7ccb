package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management host's configuration of one sensor: the capability it serves.
 */
public class SensorConfig {
	public final NodeCapabilityType type;

	public SensorConfig(NodeCapabilityType type) {
		this.type = type;
	}
}
