/*
 * Ten public String fields shared by several kinds of row, so any one row fills only some of them;
 * only name also has a setter.
 */
package com.caldetro.olehui.model;

/** Holds a city, a channel, a receiving address or an order step, as the server sends them. */
public class AddressObject {
	public String id;
	public String name;
	public String areaid;
	public String member_name;
	public String cell_no;
	public String address;
	public String note;
	public String is_step;
	public String content;
	public String create_time;

	public void setName(String name) {
		this.name = name;
	}
}
