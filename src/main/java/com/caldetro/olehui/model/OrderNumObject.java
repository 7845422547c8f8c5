/*
 * Seven public String counts, each named after a flag with or without a trailing 1; every count is
 * text.
 */
package com.caldetro.olehui.model;

/** Holds the member's order counts per order type. */
public class OrderNumObject {
	public String is_deliver;
	public String is_deliver1;
	public String is_appointment;
	public String is_appointment1;
	public String is_order;
	public String is_order1;
	public String is_pay1;
}
