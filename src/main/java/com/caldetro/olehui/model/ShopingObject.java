/*
 * Public String fields plus one boolean, ischek, which starts false and is the only field with a
 * setter; prices and counts are text.
 */
package com.caldetro.olehui.model;

/** Holds one goods item of a menu or cart, an ordered goods line, a comment count or the app info page. */
public class ShopingObject {
	public String id;
	public String name;
	public String price;
	public String newprice;
	public String img;
	public String count;
	public String quantity;
	public boolean ischek;
	public String goods_name;
	public String nums;
	public String webservice;

	public void setIschek(boolean ischek) {
		this.ischek = ischek;
	}
}
