/*
 * Pairs a reply's Meta status with a public list of OrderNumObject counts.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply with the member's order counts. */
public class OrderNumListObject {
	public Meta meta;
	public ArrayList<OrderNumObject> response;
}
