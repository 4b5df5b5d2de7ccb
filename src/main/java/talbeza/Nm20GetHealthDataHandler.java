/*
 * Collects health entries for a node in two asynchronous phases driven by handleEvent. Phase 0
 * gathers per-component health and derives an inferred SYSTEM entry. Phase 1 adds a SYSTEM entry
 * taken from the RMM system health bytes. The component entries are then delivered together to the
 * external handler.
 */
package talbeza;

import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.ComponentFaultHelper;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.ArrayList;

import ni.nmlib.Nm20Commands;

import nm15plugin.Nm15HandlerBase;

public class Nm20GetHealthDataHandler extends Nm15HandlerBase {
	private ArrayList<EntityHealthData> entityHealthDatas	= new ArrayList<EntityHealthData>();
	private Nm20Commands				nm20Commands;
	/**
	 * Stays null when phase 0 returns no components. Otherwise it becomes ERROR if any component
	 * reports ERROR, and NORMAL if none does.
	 */
	private EntityHealthData inferredHealth = null;

	public Nm20GetHealthDataHandler(NodeCommEventHandler eventHandler, Nm20Commands commands) {
		super(eventHandler, commands);
		nm20Commands = commands;
	}

	public int start() {
		phaseIndex = 0;
		nm20Commands.getIpmiInstance().getMeasurement(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY, this);
		return 0;
	}

	@Override
	public int handleEvent(Object unknown, Throwable e) {
		switch (phaseIndex) {
			case 0:
				if (e != null) {
					externalEventHandler.handleEvent(null, e);
					return 0;
				}
				// Every component entry is kept in the result. The inferred entry is added only
				// later, as a fallback in phase 1.
				EntityHealthData[] componentHealth = (EntityHealthData[]) unknown;
				//merge all the components data
				if(componentHealth.length >0){	
					inferredHealth = new EntityHealthData(Component.SYSTEM.name(), ComponentFaultHelper.HEALTHSTATUS.NORMAL.name(), "DESC: OK, SOURCE: INFERRED");
					for(EntityHealthData data: componentHealth){
						this.entityHealthDatas.add(data);							
						if(data.getStatus().equals(ComponentFaultHelper.HEALTHSTATUS.ERROR.name())){
							inferredHealth.setStatus(ComponentFaultHelper.HEALTHSTATUS.ERROR.name());
							inferredHealth.setDesc("DESC: Not OK, SOURCE: INFERRED");
						}
					}
				}
				phaseIndex = 1;
				// The second query is issued even when the component array is empty.
				nm20Commands.getIpmiInstance().getRMMSystemHealth(this);
				break;
			case 1:
				// If the RMM query fails, the component entries plus any inferred entry are still
				// delivered as a success.
				if (e != null) {
					//external handler
					if(inferredHealth != null){
						entityHealthDatas.add(inferredHealth);
					}
					externalEventHandler.handleEvent(entityHealthDatas.toArray(new EntityHealthData[0]), null);
					return 0;
				}
				byte[] data = (byte[]) unknown;
				// The device status is read only when at least two bytes arrive and the first byte
				// is 0. Bits 2 and 3 of the second byte are kept. For example, 0x0D masks to 0x0C
				// (12), and 0x05 masks to 0x04 (4), which gives ERROR.
				if(data.length > 1 && data[0] == 0){
					byte healthStatus = (byte) (data[1] & 0x0C);
					if(entityHealthDatas==null){
						entityHealthDatas = new ArrayList<EntityHealthData>();
					}
					switch (healthStatus){
					case 0: //system ok...
						entityHealthDatas.add(new EntityHealthData(Component.SYSTEM.name(), ComponentFaultHelper.HEALTHSTATUS.NORMAL.name(), "DESC: OK, SOURCE: DEVICE"));
						break;
					case 8://critical ...
					case 4://major...
						entityHealthDatas.add(new EntityHealthData(Component.SYSTEM.name(), ComponentFaultHelper.HEALTHSTATUS.ERROR.name(), "DESC: Not OK, SOURCE: DEVICE"));
						break;
					case 12://custom..
						// For status 12 the device entry is replaced by the inferred entry, and
						// nothing is added if there were no components.
						if(inferredHealth != null){
							entityHealthDatas.add(inferredHealth);
						}
						break;
				}
				}else{
					// A short reply or a nonzero first byte falls back to the inferred entry.
					if(inferredHealth != null){
						entityHealthDatas.add(inferredHealth);
					}
				}
				//external handler
				externalEventHandler.handleEvent(entityHealthDatas.toArray(new EntityHealthData[0]), null);
				break;
		}
		return 0;
	}

}
