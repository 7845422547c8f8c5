/*
 * Pairs a reply's Meta status with a public list of IntegralObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing integral records or gifts. */
public class IntegralListObject {
	public Meta meta;
	public ArrayList<IntegralObject> response;
}
