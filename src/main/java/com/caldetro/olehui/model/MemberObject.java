/*
 * Seven private String fields, each reached only through its own getter and setter. The accessors
 * do no checks or conversion, so null and any text pass through unchanged. Money (amount), points
 * (integral) and count are kept as text, so sums need parsing first. A row of either kind leaves
 * the fields it does not use null.
 */
package com.caldetro.olehui.model;

/** Holds a member (account, balance, points) or a goods category, read through getters. */
public class MemberObject {
	private String id;
	private String name;
	private String cell_no;
	private String avatar;
	private String amount;
	private String integral;
	private String count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCell_no() {
		return cell_no;
	}

	public void setCell_no(String cell_no) {
		this.cell_no = cell_no;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
