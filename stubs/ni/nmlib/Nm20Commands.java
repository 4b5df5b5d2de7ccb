package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;

import ni.ipmilib.IpmiCommands;
import ni.ipmilib.utils.IpmiPayloadResponse;

/**
 * Stand-in for the maker's Node Manager commands to the node's BMC. Like IpmiCommands it reaches
 * no device and answers from the node description: a capabilities query with trigger T and domain
 * D reads the hex bytes of nm.capabilities.T.D.
 */
public class Nm20Commands {
	public int policyIdShift;
	private final Properties node;
	private final IpmiCommands ipmi;
	private boolean isNmSupportsThermalStats;

	public Nm20Commands(Properties node) {
		this.node = node;
		ipmi = new IpmiCommands(node);
		policyIdShift = Integer.parseInt(node.getProperty("nm.policyIdShift", "0"));
	}

	public IpmiCommands getIpmiInstance() {
		return ipmi;
	}

	public String getModel() {
		return node.getProperty("bmc.model", "");
	}

	public NodeCapabilities getIpmiNodeCapabilities() {
		return ipmi.capabilities("bmc.capabilities");
	}

	public void setIsNmSupportsThermalStats(boolean supported) {
		isNmSupportsThermalStats = supported;
	}

	public void getNodeManagerCapabilities(byte trigger, NodeCommEventHandler handler) {
		getNodeManagerCapabilities(trigger, (byte) 0, handler);
	}

	public void getNodeManagerCapabilities(byte trigger, byte domain, NodeCommEventHandler handler) {
		ipmi.reply("nm.capabilities." + trigger + "." + domain, value -> new IpmiPayloadResponse(IpmiCommands.hex(value)), handler);
	}
}
