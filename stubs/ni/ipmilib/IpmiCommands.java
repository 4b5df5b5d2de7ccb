package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

/**
 * Stand-in for the node's BMC behind the maker's IPMI library. It reaches no device: each request
 * is answered at once, to the handler passed, from the node description's key named after what is
 * asked. A request the description has no answer for gets an error event, as from a BMC that does
 * not answer.
 */
public class IpmiCommands {
	private final Properties node;

	public IpmiCommands(Properties node) {
		this.node = node;
	}

	public void reply(String key, Function<String, Object> parse, NodeCommEventHandler handler) {
		String value = node.getProperty(key);
		if (value == null) {
			handler.handleEvent(null, new PluginCommunicationException("The BMC does not answer " + key));
		} else {
			handler.handleEvent(parse.apply(value), null);
		}
	}

	/** The names that the key lists, comma separated. */
	public List<String> names(String key) {
		return split(node.getProperty(key, ""));
	}

	private static List<String> split(String value) {
		return value.isBlank() ? List.of() : Arrays.asList(value.trim().split("\\s*,\\s*"));
	}

	public NodeCapabilities capabilities(String key) {
		NodeCapabilities caps = new NodeCapabilities();
		for (String name : names(key)) {
			caps.addCapability(NodeCapabilityType.valueOf(name));
		}
		return caps;
	}

	/** Hex bytes such as "00 0D". */
	public static byte[] hex(String value) {
		return HexFormat.of().parseHex(value.replaceAll("\\s", ""));
	}

	public void getMeasurement(NodeCapabilityType type, NodeCommEventHandler handler) {
		reply("health.components", value -> split(value).stream().map(c -> c.split(":"))
				.map(c -> new EntityHealthData(c[0], c[1], "SOURCE: DEVICE")).toArray(EntityHealthData[]::new), handler);
	}

	public void getRMMSystemHealth(NodeCommEventHandler handler) {
		reply("rmm.health", IpmiCommands::hex, handler);
	}

	public void getSensorReading(int sensorNum, NodeCommEventHandler handler) {
		reply("bmc.sensor." + sensorNum, Integer::valueOf, handler);
	}

	public int getManufacturerId() {
		return Integer.parseInt(node.getProperty("bmc.manufacturerId", "0"));
	}

	public int getProductId() {
		return Integer.parseInt(node.getProperty("bmc.productId", "0"));
	}

	/** The sensors that the description lists, whatever the plug-in and the model. */
	public SensorConfig[] getSensorConfigList(String plugin, String model, int manufacturerId, int productId) {
		return names("bmc.sensors").stream().map(s -> new SensorConfig(NodeCapabilityType.valueOf(s))).toArray(SensorConfig[]::new);
	}

	public boolean isSensorExisting(NodeCapabilityType type, SensorConfig[] configs) {
		return Arrays.stream(configs).anyMatch(c -> c.type == type);
	}

	public boolean isSensorExisting(NodeCapabilityType type) {
		return names("bmc.sensors").contains(type.name());
	}

	public boolean initTempHealthMonitor() {
		return names("bmc.monitors").contains("TEMP_HEALTH");
	}

	public boolean initFanFailureMonitor() {
		return names("bmc.monitors").contains("FAN_FAILURE");
	}

	public boolean initComponentHealthMonitor(String model) {
		return names("bmc.monitors").contains("COMPONENT_HEALTH");
	}
}
