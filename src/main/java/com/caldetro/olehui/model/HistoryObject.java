/*
 * Four public String fields; OrderObject extends this class and inherits all four.
 */
package com.caldetro.olehui.model;

/** Holds one money record of the member, such as a refund: name, order number, money, time. */
public class HistoryObject {
	public String orderid;
	public String name;
	public String money;
	public String create_time;
}
