/*
 * Builds a NodeCapabilities set for an NM 2.0 node and passes it to the external handler. start
 * adds fixed capabilities and those found from the IPMI node capabilities and sensor detection,
 * then begins a chain of asynchronous queries. Each query's reply re-enters handleEvent, and
 * phaseIndex selects the step: 0 (thermal), optionally 1 (sensor reading), 3 (memory power), 4
 * (boot-time policy), 5 (CPU power and inband), and 6 (system health). A reply with an unexpected
 * length in phases 0, 3, 4 or 5 sends an exception and ends the chain. Phase 6 always delivers the
 * capabilities.
 */
package talbeza;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.utils.IpmiPayloadResponse;
import ni.nmlib.Nm15IpmiPayloadRequest;
import ni.nmlib.Nm20Commands;

import nm15plugin.Nm15Config;
import nm15plugin.Nm15HandlerBase;

public class Nm20GetNodeCapabilitiesHandler extends Nm15HandlerBase {
	NodeCapabilities nodeCaps;
	PluginNm20Impl node;
	private Nm20Commands nm20Commands;
	/**
	 * The bounds are exclusive. With 0 and 100, a reading of 35 adds THERMAL, but 0 or 100 does
	 * not.
	 */
	int validMin = 0;
	int validMax = 100;

	public Nm20GetNodeCapabilitiesHandler(PluginNm20Impl node , NodeCommEventHandler eventHandler, Nm20Commands commands) {
		super(eventHandler, commands);
		nodeCaps = new NodeCapabilities();
		nm20Commands = commands;
		this.node=node;
	}

	public int start() {
		// assume we support these by default
		nodeCaps.addCapability(NodeCapabilityType.POWER);
		nodeCaps.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
		nodeCaps.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
		nodeCaps.addCapability(NodeCapabilityType.MONITORING_SEL_STATUS);
		if (nm20Commands.policyIdShift == 0) {
			// Policy specific capabilities are only added if the policy
			// id byte has not been shifted
			nodeCaps.addCapability(NodeCapabilityType.FAN_EVENT);
			nodeCaps.addCapability(NodeCapabilityType.POWER_SUPPLY_EVENT);
			nodeCaps.addCapability(NodeCapabilityType.POWER_UNIT_EVENT);
			nodeCaps.addCapability(NodeCapabilityType.TEST_EVENT);
			nodeCaps.addCapability(NodeCapabilityType.PROCESSOR_THERMAL_TRIP);
		}
		nodeCaps.addCapability(NodeCapabilityType.POWER_ON);
		nodeCaps.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
		nodeCaps.addCapability(NodeCapabilityType.HARD_POWER_OFF);

		// power measurements in correction time are assumed to be supported
		nodeCaps.addCapability(NodeCapabilityType.POWER_IN_CORRECTION_TIME);

		// get OutLetThermal, Airflow, psuPower capability from the IPMI node capabilities
		if (nm20Commands.getIpmiNodeCapabilities().isCapabilitySupported(NodeCapabilityType.OUTLET_THERMAL)) {
			nodeCaps.addCapability(NodeCapabilityType.OUTLET_THERMAL);
		}
		if (nm20Commands.getIpmiNodeCapabilities().isCapabilitySupported(NodeCapabilityType.AIRFLOW)) {
			nodeCaps.addCapability(NodeCapabilityType.AIRFLOW);
		}
		if (nm20Commands.getIpmiNodeCapabilities().isCapabilitySupported(NodeCapabilityType.PSU_POWER)) {
			nodeCaps.addCapability(NodeCapabilityType.PSU_POWER);
		}
		
		// check if monitoring sensor is supported
		try {
			// The class name is derived from PluginMgmt's name.
			// "com.intel.dcm.intf.plugin.PluginMgmt" becomes "com.intel.dcm.plugin.TalbeZa".
			String plugin = PluginMgmt.class.getName().replace("intf.plugin.PluginMgmt", "plugin.TalbeZa");
			// If this or any later detection call throws, the remaining detections in this block
			// are skipped. The failure is only traced, and the query chain still starts below.
			SensorConfig[] configList = nm20Commands.getIpmiInstance().getSensorConfigList(plugin,
					nm20Commands.getModel(), nm20Commands.getIpmiInstance().getManufacturerId(),
					nm20Commands.getIpmiInstance().getProductId());
			if (nm20Commands.getIpmiInstance().isSensorExisting(
					NodeCapabilityType.MONITORING_SENSOR, configList)) {
				nodeCaps.addCapability(NodeCapabilityType.MONITORING_SENSOR);
			}	
			// detect temp health sensor capability
			if (nm20Commands.getIpmiInstance().initTempHealthMonitor()) {
				nodeCaps.addCapability(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR);
			}
			// detect fan failure event sensor capability
			if (nm20Commands.getIpmiInstance().initFanFailureMonitor()) {
				nodeCaps.addCapability(NodeCapabilityType.FAN_SPEED_MONITORING);
			}
			// detect component health data capability based on bmc
			if (nm20Commands.getIpmiInstance().initComponentHealthMonitor(nm20Commands.getModel())) {
				nodeCaps.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
			}
			
		} catch (Exception e) {
			PluginLogger.trace("Detect sensor failed with exception: " + e.getMessage());
		}

		// phaseIndex must be set before the query, because its reply is dispatched on this value.
		phaseIndex = 0;
		nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.inletThermalTrigger, this);
		return 0;
	}

	@Override
	public int handleEvent(Object unknown, Throwable e) {
		IpmiPayloadResponse ipmiPayloadRes;
		// Policy trigger value sent in phase 3 and phase 4 to query boot-time policy capabilities.
		byte bootTimePolicy = 4;

		switch (phaseIndex) {
			case 0:
				// Failure of the inlet-thermal query is not fatal. It marks NM thermal stats
				// unsupported and tries other ways to detect THERMAL. Every path then continues to
				// the memory power query in phase 3.
				if (e != null) {
					nm20Commands.setIsNmSupportsThermalStats(false);
					// try to get thermal data from the configured sensor num
					if (Nm15Config.thermalSensorNum != -1) {
						// Phase 1 reads the configured sensor; phase 2 is never used.
						phaseIndex = 1;
						nm20Commands.getIpmiInstance().getSensorReading(Nm15Config.thermalSensorNum, this);
					} else {
						if (nm20Commands.getIpmiNodeCapabilities().isCapabilitySupported(NodeCapabilityType.THERMAL)) {
							if (nm15Commands.getIpmiInstance().isSensorExisting(
									NodeCapabilityType.THERMAL)) {
								nodeCaps.addCapability(NodeCapabilityType.THERMAL);
							}	
							// Queries if NM supports memory power
							phaseIndex = 3;
							nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 2, this);
						} else {
							// Queries if NM supports memory power
							phaseIndex = 3;
							nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 2, this);
						}				
					}
					break;
				}
				ipmiPayloadRes = (IpmiPayloadResponse) unknown;
				// A success must carry exactly ianaIdBytesLen + 18 bytes of additional data. Any
				// other length reports an exception and stops the chain, so no capabilities are
				// delivered.
				if (ipmiPayloadRes.getAddDataLength() != ianaIdBytesLen + 18) {
						debugPrint(ipmiPayloadRes.toString());
						debugPrint("Additional data result unexpected!");
						PluginOperationFailedException ex = new PluginOperationFailedException(
								"Additional data result unexpected!");
						externalEventHandler.handleEvent(null, ex);
						break;
				}
				nm20Commands.setIsNmSupportsThermalStats(true);
				debugPrint("NM supports thermal!");
				nodeCaps.addCapability(NodeCapabilityType.THERMAL);
				// Queries if NM supports memory power
				phaseIndex = 3;
				nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 2, this);
				break;
			case 1:
				// handle thermal sensor reading
				if (e != null) {
					// A failed sensor read simply leaves THERMAL out.
					phaseIndex = 3;
					nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 2, this);
				} else {
					Integer thermalValue = (Integer) unknown;
					// The reading is unboxed here, so a null value would throw instead of
					// skipping.
					if ((validMin < thermalValue) && (thermalValue < validMax)) {
						nodeCaps.addCapability(NodeCapabilityType.THERMAL);
					}
					phaseIndex = 3;
					nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 2, this);
				}
				break;
			case 3:
				// Memory power being unsupported is not fatal; the chain moves on to boot-time
				// policy.
				if (e != null) {
					phaseIndex = 4;
					nm20Commands.getNodeManagerCapabilities(bootTimePolicy, this);
					break;
				}
				ipmiPayloadRes = (IpmiPayloadResponse) unknown;
				if (ipmiPayloadRes.getAddDataLength() != ianaIdBytesLen + 18) {
					debugPrint(ipmiPayloadRes.toString());
					debugPrint("Additional data result unexpected!");
					PluginOperationFailedException ex = new PluginOperationFailedException(
							"Additional data result unexpected!");
					externalEventHandler.handleEvent(null, ex);
					break;
				}
				debugPrint("NM supports memory power!");
				nodeCaps.addCapability(NodeCapabilityType.MEM_POWER);
				nodeCaps.addCapability(NodeCapabilityType.MEM_PWR_LIMIT);
				// Queries for boot time policy capabilities
				phaseIndex = 4;
				nm20Commands.getNodeManagerCapabilities(bootTimePolicy, this);
				break;
			case 4:
				// An error skips CORE_CONFIGURATION and moves on to the CPU power query in phase
				// 5.
				if (e != null) {
					phaseIndex++;
					nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 1, this);
					break;
				}
				ipmiPayloadRes = (IpmiPayloadResponse) unknown;
				if (ipmiPayloadRes.getAddDataLength() != ianaIdBytesLen + 18) {
					debugPrint(ipmiPayloadRes.toString());
					debugPrint("Additional data result unexpected!");
					e = new PluginOperationFailedException(
							"Additional data result unexpected!");
					externalEventHandler.handleEvent(null, e);
					break;
				}
				nodeCaps.addCapability(NodeCapabilityType.CORE_CONFIGURATION);
				phaseIndex++;
				nm20Commands.getNodeManagerCapabilities(Nm15IpmiPayloadRequest.noPolicyTrigger, (byte) 1, this);
				break;
			case 5: //Check if CPU power is support
				//Check if advanced inband function is supported
				if (node.inbandAddress.length()>0 
						&& node.inbandUser.length()>0 
						&& node.inbandPassword.length()>0 
						&& node.inbandOsType.length()>0
						&& node.inbandCommand != null){
					// Inband capabilities are merged before the CPU power result is checked. They
					// are therefore added whether or not that query succeeded, as long as every
					// inband field is non-empty and a command object exists.
					nodeCaps.addCapabilities( node.inbandCommand .getNodeCapabilities());
				}
				// A CPU power failure is only logged, and the chain continues to the system health
				// query in phase 6.
				if (e != null) {
					PluginLogger.warn(" Query CPU power capability failed with "+ e.toString());
					phaseIndex++;
					nm20Commands.getIpmiInstance().getRMMSystemHealth(this);
					break;
				}
				ipmiPayloadRes = (IpmiPayloadResponse) unknown;
				if (ipmiPayloadRes.getAddDataLength() != ianaIdBytesLen + 18) {
					debugPrint(ipmiPayloadRes.toString());
					debugPrint("Additional data result unexpected!");
					PluginOperationFailedException ex = new PluginOperationFailedException(
							"Additional data result unexpected!");
					externalEventHandler.handleEvent(null, ex);
					break;
				}
				debugPrint("NM supports CPU power!");
				nodeCaps.addCapability(NodeCapabilityType.CPU_POWER);
				nodeCaps.addCapability(NodeCapabilityType.CPU_PWR_LIMIT);
				phaseIndex =6;
				nm20Commands.getIpmiInstance().getRMMSystemHealth(this);
				break;
			case 6:
				// A failed health query still delivers the capabilities gathered so far, leaving
				// out MONITORING_HEALTH_CAPABILITY.
				if(e != null){
					PluginLogger.debug("query system health data failed with exception: " + e.toString());
					externalEventHandler.handleEvent(nodeCaps, null);
					break;
				}
				byte[] data = (byte[]) unknown;
				// Health monitoring is advertised only when at least two bytes arrive and the
				// first is 0. The same test is used by the health data handler before it reads the
				// status bits.
				if(data.length > 1 && data[0] == 0){
					nodeCaps.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
				}
				externalEventHandler.handleEvent(nodeCaps, null);
				break;
		}
		return 0;
	}

}
