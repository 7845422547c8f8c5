/*
 * Serializable, so an item can be put in an Intent or Bundle. Its five private String fields are
 * reached only through plain getters and setters, which store and return values unchanged, null
 * included. Price is text, so sums need parsing first.
 */
package com.caldetro.olehui.model;

import java.io.Serializable;

/** Holds one goods item of a merchant, read through getters, as the goods screens pass it. */
public class SalesOblect implements Serializable {
	private String id;
	private String sid;
	private String sname;
	private String name;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
