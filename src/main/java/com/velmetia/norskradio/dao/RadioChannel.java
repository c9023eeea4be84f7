/*
 * Holds one channel's name, description, icon, stream formats and its enabled and default flags,
 * all read through getters. The two flags are boxed, so a flag that was never set reads as false.
 */
package com.velmetia.norskradio.dao;

import java.util.List;

public class RadioChannel {
	private String name;
	private Boolean enabled;
	private String description;
	private String icon;
	private List<StreamFormat> formats;
	private Boolean isdefault;

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled==null ? false : enabled.booleanValue();
	}
	public String getDescription() {
		return description;
	}
	public String getIcon() {
		return icon;
	}
	public List<StreamFormat> getFormats() {
		return formats;
	}
	public boolean isdefault() {
		return isdefault==null ? false : isdefault.booleanValue();
	}
}
