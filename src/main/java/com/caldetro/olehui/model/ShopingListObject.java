/*
 * Pairs a reply's Meta status with a public list of ShopingObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing goods, order lines, comment counts or app info. */
public class ShopingListObject {
	public Meta meta;
	public ArrayList<ShopingObject> response;
}
