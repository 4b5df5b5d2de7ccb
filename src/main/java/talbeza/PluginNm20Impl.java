/*
 * Builds everything it needs from the node's settings in the constructor and later only dispatches
 * to it. Capability requests go to a capabilities handler that gets this object and the Node
 * Manager commands. Health requests take the SSH path or the BMC path, chosen only by whether the
 * constructor created hwSSH, which it does only when mm.address is present.
 */
package talbeza;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.util.Properties;

import ni.inbandlib.InbandCommands;
import ni.nmlib.Nm20Commands;

import nm15plugin.Nm15Config;

/**
 * The node that the management host creates from the node's settings and calls. Its health comes
 * from the chassis management module when the settings name one, and from the BMC otherwise.
 */
public class PluginNm20Impl {
	Nm20Commands nm20Commands;
	/**
	 * Null unless the settings named mm.address when the node was built.
	 */
	HuaweiServerSSHCommand hwSSH;
	String inbandAddress;
	String inbandUser;
	String inbandPassword;
	String inbandOsType;
	/**
	 * Null when inband.address is empty or absent.
	 */
	InbandCommands inbandCommand;

	public PluginNm20Impl(Properties settings) {
		nm20Commands = new Nm20Commands(settings);
		// A non-numeric value throws NumberFormatException out of the constructor. The field is
		// written through the class, so the most recently built node sets it for every node.
		Nm15Config.thermalSensorNum = Integer.parseInt(settings.getProperty("thermal.sensor", "-1"));
		if (settings.getProperty("mm.address") != null) {
			// The port defaults to 22; mm.user and mm.password stay null when absent.
			hwSSH = new HuaweiServerSSHCommand(settings.getProperty("mm.address"), Integer.parseInt(settings.getProperty("mm.port", "22")),
					settings.getProperty("mm.user"), settings.getProperty("mm.password"));
		}
		inbandAddress = settings.getProperty("inband.address", "");
		inbandUser = settings.getProperty("inband.user", "");
		inbandPassword = settings.getProperty("inband.password", "");
		inbandOsType = settings.getProperty("inband.osType", "");
		if (inbandAddress.length() > 0) {
			inbandCommand = new InbandCommands(settings);
		}
	}

	public void getNodeCapabilities(NodeCommEventHandler nceh) {
		new Nm20GetNodeCapabilitiesHandler(this, nceh, nm20Commands).start();
	}

	public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		// No BMC fallback here: with a management module configured, health never reaches
		// nm20Commands.
		if (hwSSH != null) {
			new HuaweiServerSSHSystemHealth(this, hwSSH).getHealthData(nceh);
		} else {
			new Nm20GetHealthDataHandler(nceh, nm20Commands).start();
		}
	}
}
