/*
 * Pairs a reply's Meta status with a public list of SellerInfo entries.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply with a merchant's terms. */
public class SellerListInfo {
	public Meta meta;
	public ArrayList<SellerInfo> response;
}
