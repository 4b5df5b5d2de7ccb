package example;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;

import org.apache.sshd.server.SshServer;

import talbeza.PluginNm20Impl;

/**
 * Stand-in for the management host that loads the plug-in: it loads a node description, starts
 * the chassis management module stand-in when the node has one, asks the node for its
 * capabilities and its health, and prints each event it is handed.
 */
public class Host {
	public static void main(String[] args) throws Exception {
		Properties node = new Properties();
		try (Reader in = new FileReader(args.length > 0 ? args[0] : "stubs/node.properties")) {
			node.load(in);
		}
		SshServer mm = node.getProperty("mm.address") != null ? ChassisManagementModule.start(node) : null;
		PluginNm20Impl plugin = new PluginNm20Impl(node);
		plugin.getNodeCapabilities(Host::print);
		plugin.getHealthData(Host::print);
		if (mm != null) {
			mm.stop();
		}
	}

	static int print(Object data, Throwable e) {
		System.out.println(e != null ? e : data instanceof Object[] ? Arrays.toString((Object[]) data) : data);
		return 0;
	}
}
