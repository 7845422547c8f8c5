/*
 * Nine public String fields: three start and end hour pairs, then mini_ount, distance and
 * dispatching, all kept as text.
 */
package com.caldetro.olehui.model;

/** Holds a merchant's opening and delivery hours, minimum order, delivery range and fee. */
public class SellerInfo {
	public String start_time1;
	public String end_time1;
	public String start_time2;
	public String end_time2;
	public String start_time3;
	public String end_time3;
	public String mini_ount;
	public String distance;
	public String dispatching;
}
