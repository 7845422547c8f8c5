/*
 * Pairs a reply's Meta status with a public list of OrderObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing orders, money records or own comments. */
public class OrderListObject {
	public Meta meta;
	public ArrayList<OrderObject> response;
}
