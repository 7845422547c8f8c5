/*
 * Four public String fields; only name and icoUrl have setters, and id and cityid are assigned
 * directly.
 */
package com.caldetro.olehui.model;

/** Holds one home channel tile: its id, name, icon path and city. */
public class MainObject {
	public String id;
	public String name;
	public String icoUrl;
	public String cityid;

	public void setName(String name) {
		this.name = name;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}
}
