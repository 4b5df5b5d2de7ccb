/*
 * Reports system health for a node over SSH by running the `ipmcget -d health` command and turning
 * its text reply into one SYSTEM health entry. Only getHealthData does any work; every other
 * NodeMonitoring method has an empty body. The reply comes back asynchronously through an
 * SSH2ResponseListener. The listener recovers the node from the context object passed with the
 * command. It then calls the supplied NodeCommEventHandler once, with either a one-element
 * EntityHealthData array or an exception.
 */
package talbeza;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.ComponentFaultHelper;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HuaweiServerSSHSystemHealth implements NodeMonitoring{

	/**
	 * Per-instance context whose node field is set in the constructor. The same object is handed
	 * to every executeCommand call, and the listener reads it back from ctx.userObj to reach the
	 * node for logging.
	 */
	private HuaweiServerSSHCtx		context						= new HuaweiServerSSHCtx();
	/**
	 * SSH command channel supplied by the caller; every health query is sent through it.
	 */
	private final HuaweiServerSSHCommand hwSSH;

	public HuaweiServerSSHSystemHealth(PluginNm20Impl node, HuaweiServerSSHCommand hw) {
		context.node = node;
		this.hwSSH=hw;
	}

	@Override
	public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId statDomainId)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId statDomainId)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int secondsPeriod)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int secondsPeriod, StatisticsDomainId statDomainId)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId statDomainId)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int secondsPeriod)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
	}

	@Override
	public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
		// Only exceptions thrown synchronously while submitting the command are caught by the
		// outer catch. Failures during the exchange arrive later through the listener's ctx.error
		// instead.
		try{
			String cmd = "ipmcget -d health";
			hwSSH.executeCommand(cmd, new SSH2ResponseListener(){
				
				@Override
				public void onResponse(String response,SSH2TransmitCtx ctx){
					// This local shadows the field and is read from the transmit context, so the
					// listener only works if executeCommand hands the passed context back as
					// userObj.
					HuaweiServerSSHCtx context =(HuaweiServerSSHCtx)ctx.userObj;
					PluginNm20Impl node = (PluginNm20Impl)context.node;
					// A transport error short-circuits parsing and is reported as a communication
					// failure, with no health data.
					if(ctx.error != null){
						PluginLogger.error("Node address:[" + node.hwSSH.address + "], Error occurs"+ctx.error.getMessage());
						nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
						return;
					}
					try{
						// An empty reply is treated as an operation failure rather than as
						// healthy.
						if(response.length()>0){
							ArrayList<EntityHealthData> status = new ArrayList<EntityHealthData>();
							// The reply is lowercased first, so the match ignores case. For
							// example, "2 Critical  Events" becomes "2 critical  events", which
							// matches and yields ERROR. Text with neither word followed by
							// "events" yields NORMAL.
							Pattern pt = Pattern.compile("(major|critical)\\s+events");
							Matcher m = pt.matcher(response.toLowerCase());
							if(m.find()){
								status.add(new EntityHealthData(Component.SYSTEM.name(), ComponentFaultHelper.HEALTHSTATUS.ERROR.name(), "DESC: Not OK, SOURCE: DEVICE"));
							}else{
								status.add(new EntityHealthData(Component.SYSTEM.name(), ComponentFaultHelper.HEALTHSTATUS.NORMAL.name(), "DESC: OK, SOURCE: DEVICE"));
							}
							
							// The list always holds exactly one SYSTEM entry at this point.
							nceh.handleEvent(status.toArray(new EntityHealthData[0]), null);
						}else{
							// Logs the raw reply, which is empty in this branch, before reporting
							// failure.
							PluginLogger.error("Node address:[" + node.hwSSH.address + "], MM910 system health response data:"+response);
							nceh.handleEvent(null, new PluginOperationFailedException("Can not get system health data, unknow reason"));
						}
					}
					catch(Exception e){
						// Any parsing or construction exception is logged with its class and
						// turned into an operation failure, so the handler is still called once.
						PluginLogger.error("Node address:[" + node.hwSSH.address + "], Can not get system health data, unknow reason, "+e.getClass()+", "+e.getMessage());
						nceh.handleEvent(null, new PluginOperationFailedException("Can not get system health data, unknow reason, "+e.getClass()+", "+e.getMessage()));
					}
				}
			},context);
		}
		catch(Exception e){
			// A failure to send is passed to the handler as a communication exception carrying the
			// original message.
			nceh.handleEvent(null, new PluginCommunicationException(e.getMessage()));
		}
	}
}
