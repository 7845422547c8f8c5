/*
 * Thirteen public String fields covering every kind of row it serves, so one row fills only those
 * that apply; the overall and four partial ratings are text, not numbers.
 */
package com.caldetro.olehui.model;

/** Holds one comment, order reply, discount, integral limit or invited phone row. */
public class CommentObject {
	public String orderid;
	public String price_send;
	public String integral;
	public String name;
	public String rating;
	public String rating_quality;
	public String rating_environment;
	public String rating_service;
	public String rating_distribution;
	public String comment;
	public String create_time;
	public String avatar;
	public String phone;
}
