package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management host's health record of one component.
 */
public class EntityHealthData {
	private final String component;
	private String status;
	private String desc;

	public EntityHealthData(String component, String status, String desc) {
		this.component = component;
		this.status = status;
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return component + " " + status + " (" + desc + ")";
	}
}
