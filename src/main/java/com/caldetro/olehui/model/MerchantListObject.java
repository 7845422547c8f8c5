/*
 * Pairs a reply's Meta status with a public list of MerchantObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing merchants. */
public class MerchantListObject {
	public Meta meta;
	public ArrayList<MerchantObject> response;
}
