/*
 * Pairs a reply's Meta status with a public list of HistoryObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing the member's refund records. */
public class HistoryListObject {
	public Meta meta;
	public ArrayList<HistoryObject> response;
}
