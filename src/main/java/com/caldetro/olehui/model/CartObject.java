/*
 * Serializable, so a line can be put in an Intent or Bundle as an extra. All six fields are
 * Strings, price, newprice and count included, so any arithmetic on them needs parsing first. The
 * fields are public and also have one setter each.
 */
package com.caldetro.olehui.model;

import java.io.Serializable;

/** Holds one goods line of an order as it is passed between the cart and order screens. */
public class CartObject implements Serializable {
	public String id;
	public String name;
	public String price;
	public String newprice;
	public String count;
	public String img;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
