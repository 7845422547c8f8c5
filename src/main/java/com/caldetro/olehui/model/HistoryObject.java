package com.caldetro.olehui.model;

/** Holds one refund (cash-back) record of the member. */
public class HistoryObject {
	public String orderid;
	public String name;
	public String money;
	public String create_time;
}
