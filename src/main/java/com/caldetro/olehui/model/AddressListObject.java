/*
 * Pairs a reply's Meta status with a public list of AddressObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing cities or receiving addresses. */
public class AddressListObject {
	public Meta meta;
	public ArrayList<AddressObject> response;
}
