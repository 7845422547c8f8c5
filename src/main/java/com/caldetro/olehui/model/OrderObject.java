/*
 * Extends HistoryObject, so orderid, name, money and create_time are inherited rather than
 * redeclared. All its own fields are Strings, amounts, coordinates and ratings included. The only
 * logic is type(), which turns the four is_* flags into one type code.
 */
package com.caldetro.olehui.model;

/**
 * Holds one order with its merchant, receiver, payment, state and rating, or one money record
 * (name, order number, money and time come from HistoryObject).
 */
public class OrderObject extends HistoryObject {
	public String id;
	public String member_id;
	public String seller_id;
	public String sname;
	public String saddress;
	public String phone_no;
	public String lat;
	public String lng;
	public String member_name;
	public String cell_no;
	public String address;
	public String note;
	public String notes;
	public String remark;
	public String deliver_fee;
	public String logistics;
	public String amount;
	public String actualamount;
	public String integral;
	public String yue;
	public String payway;
	public String paymoney;
	public String paystate;
	public String orderstate;
	public String returnreason;
	public String comments;
	public String modify_time;
	public String is_deliver;
	public String is_appointment;
	public String is_order;
	public String is_pay;
	public String rating;
	public String rating_quality;
	public String rating_environment;
	public String rating_service;
	public String rating_distribution;
	public String comment;

	/** The order's type from its flags: "1" 外卖, "2" 预订, "3" 店内点单, "4" 临时支付, or "". */
	public String type() {
		// The flags are tested in a fixed order and the first equal to "1" wins, so is_deliver "1"
		// with is_order "1" gives "1". Any other value, null included, counts as unset because
		// "1".equals(null) is false; no flag set gives "".
		return "1".equals(is_deliver) ? "1" : "1".equals(is_appointment) ? "2"
				: "1".equals(is_order) ? "3" : "1".equals(is_pay) ? "4" : "";
	}
}
