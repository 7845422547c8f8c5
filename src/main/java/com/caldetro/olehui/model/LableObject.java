/*
 * Three public String fields, each also settable through its own setter, so a tag can be filled
 * field by field or built by hand.
 */
package com.caldetro.olehui.model;

/** Holds one channel tag, with its parent, as the channel lists show it. */
public class LableObject {
	public String id;
	public String parentid;
	public String tagname;

	public void setId(String id) {
		this.id = id;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
}
