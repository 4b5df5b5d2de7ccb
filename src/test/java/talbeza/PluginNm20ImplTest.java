/*
 * Drives PluginNm20Impl with the sample node description and checks the exact events it hands
 * back. Each case edits the loaded Properties and then builds a fresh node through events(), so an
 * edit affects only later calls. Health is checked two ways: through an SSH server that answers as
 * the management module, and through BMC answers read from the description. Capabilities are
 * checked by removing or changing description keys and seeing which names leave the list.
 */
package talbeza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;

import example.ChassisManagementModule;

class PluginNm20ImplTest {
	/**
	 * Cases below trim this with String.replace, so each removed name must keep the exact ",
	 * NAME," spacing.
	 */
	private static final String FULL = "[POWER, CONTROL_POWER_LIMIT, MONITORING_SYSTEM_ON_STATUS, MONITORING_SEL_STATUS, "
			+ "FAN_EVENT, POWER_SUPPLY_EVENT, POWER_UNIT_EVENT, TEST_EVENT, PROCESSOR_THERMAL_TRIP, POWER_ON, SOFT_POWER_OFF, "
			+ "HARD_POWER_OFF, POWER_IN_CORRECTION_TIME, OUTLET_THERMAL, AIRFLOW, PSU_POWER, THERMAL, MONITORING_SENSOR, "
			+ "MONITORING_TEMP_HEALTH_SENSOR, FAN_SPEED_MONITORING, MONITORING_HEALTH_CAPABILITY, MEM_POWER, MEM_PWR_LIMIT, "
			+ "CORE_CONFIGURATION, CPU_POWER, CPU_PWR_LIMIT]";

	/** The sample node, as the example host loads it. */
	private static Properties sampleNode() throws Exception {
		Properties node = new Properties();
		// A relative path, so the tests must run from the project root.
		try (Reader in = new FileReader("stubs/node.properties")) {
			node.load(in);
		}
		return node;
	}

	/** Each event the node hands back for its health, or for its capabilities. */
	private static List<String> events(Properties node, boolean health) throws Exception {
		List<String> events = new ArrayList<String>();
		NodeCommEventHandler record = (data, e) -> {
			// The assertions read this list as soon as the call returns, so they depend on the
			// event being handed over before then.
			events.add(e != null ? e.getClass().getSimpleName() : data instanceof Object[] ? Arrays.toString((Object[]) data) : data.toString());
			return 0;
		};
		PluginNm20Impl node20 = new PluginNm20Impl(node);
		if (health) {
			node20.getHealthData(record);
		} else {
			node20.getNodeCapabilities(record);
		}
		return events;
	}

	@Test
	void healthThroughManagementModule() throws Exception {
		Properties node = sampleNode();
		node.setProperty("mm.port", "0");
		// The server keeps this Properties object and reads mm.health for each command, so the
		// later edits change its reply without a restart.
		SshServer mm = ChassisManagementModule.start(node);
		node.setProperty("mm.port", String.valueOf(mm.getPort()));
		try {
			// Both replies must count as errors despite their different case and spacing.
			for (String reply : new String[] {"2 Major events", "1 CRITICAL  Events"}) {
				node.setProperty("mm.health", reply);
				assertEquals(List.of("[SYSTEM ERROR (DESC: Not OK, SOURCE: DEVICE)]"), events(node, true));
			}
			node.setProperty("mm.health", "events: none");
			assertEquals(List.of("[SYSTEM NORMAL (DESC: OK, SOURCE: DEVICE)]"), events(node, true));
			// An empty reply is expected to fail the operation rather than read as normal health.
			node.setProperty("mm.health", "");
			assertEquals(List.of("PluginOperationFailedException"), events(node, true));
			Properties wrongPassword = new Properties();
			// A copy is used so the running server still checks logins against the original
			// password and rejects "wrong".
			wrongPassword.putAll(node);
			wrongPassword.setProperty("mm.password", "wrong");
			assertEquals(List.of("PluginCommunicationException"), events(wrongPassword, true));
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server listening.
			mm.stop();
		}
	}

	@Test
	void healthThroughBmc() throws Exception {
		Properties node = sampleNode();
		// Without mm.address the node has no SSH command, so health comes from the BMC.
		node.remove("mm.address");
		node.setProperty("health.components", "PROCESSOR:NORMAL,MEMORY:ERROR");
		String components = "PROCESSOR NORMAL (SOURCE: DEVICE), MEMORY ERROR (SOURCE: DEVICE), ";
		String inferred = "[" + components + "SYSTEM ERROR (DESC: Not OK, SOURCE: INFERRED)]";
		node.setProperty("rmm.health", "00 00");
		assertEquals(List.of("[" + components + "SYSTEM NORMAL (DESC: OK, SOURCE: DEVICE)]"), events(node, true));
		for (String bytes : new String[] {"00 04", "00 08"}) {
			node.setProperty("rmm.health", bytes);
			assertEquals(List.of("[" + components + "SYSTEM ERROR (DESC: Not OK, SOURCE: DEVICE)]"), events(node, true));
		}
		// When these replies give no usable status, the system state is inferred from the MEMORY
		// ERROR component. The third argument names the failing value.
		for (String bytes : new String[] {"00 0C", "01 00", "00"}) {
			node.setProperty("rmm.health", bytes);
			assertEquals(List.of(inferred), events(node, true), bytes);
		}
		// With no RMM answer at all, the components alone still give the inferred error.
		node.remove("rmm.health");
		assertEquals(List.of(inferred), events(node, true));
		node.remove("health.components");
		// With neither key present, the BMC answers nothing and the communication failure is
		// passed on.
		assertEquals(List.of("PluginCommunicationException"), events(node, true));
	}

	@Test
	void nodeCapabilities() throws Exception {
		Properties node = sampleNode();
		assertEquals(List.of(FULL), events(node, false));
		// The node still has inband.address, yet an empty OS type drops MONITORING_SENSOR.
		node.setProperty("inband.osType", "");
		assertEquals(List.of(FULL.replace(" MONITORING_SENSOR,", "")), events(node, false));
		// This edit adds to the one before it, so both sets of names are gone.
		node.setProperty("nm.policyIdShift", "1");
		assertEquals(List.of(FULL.replace(" MONITORING_SENSOR,", "").replace(" FAN_EVENT, POWER_SUPPLY_EVENT, POWER_UNIT_EVENT, TEST_EVENT, PROCESSOR_THERMAL_TRIP,", "")),
				events(node, false));
		// Reloaded to undo the edits above.
		node = sampleNode();
		// Removes the answer to the query with trigger 1 (inletThermalTrigger) and domain 0.
		node.remove("nm.capabilities.1.0");
		node.setProperty("thermal.sensor", "48");
		assertEquals(List.of(FULL.replace(" THERMAL,", "")), events(node, false));
		// Once sensor 48 gives a reading, THERMAL returns.
		node.setProperty("bmc.sensor.48", "42");
		assertEquals(List.of(FULL), events(node, false));
		// A changed answer from a single domain is expected to fail the whole capabilities
		// request.
		node.setProperty("nm.capabilities.0.2", "57 01 00");
		assertEquals(List.of("PluginOperationFailedException"), events(node, false));
	}
}
