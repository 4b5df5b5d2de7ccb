package ni.inbandlib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;

import java.util.Properties;

import ni.ipmilib.IpmiCommands;

/**
 * Stand-in for the maker's in-band library, which reaches the node's operating system. It reaches
 * none, and reports the capabilities that the node description lists in inband.capabilities.
 */
public class InbandCommands {
	private final Properties node;

	public InbandCommands(Properties node) {
		this.node = node;
	}

	public NodeCapabilities getNodeCapabilities() {
		return new IpmiCommands(node).capabilities("inband.capabilities");
	}
}
