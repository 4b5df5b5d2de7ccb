package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;

/**
 * Stand-in for the management host's set of the capabilities a node supports.
 */
public class NodeCapabilities {
	private final EnumSet<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

	public void addCapability(NodeCapabilityType type) {
		capabilities.add(type);
	}

	public void addCapabilities(NodeCapabilities other) {
		capabilities.addAll(other.capabilities);
	}

	public boolean isCapabilitySupported(NodeCapabilityType type) {
		return capabilities.contains(type);
	}

	@Override
	public String toString() {
		return capabilities.toString();
	}
}
