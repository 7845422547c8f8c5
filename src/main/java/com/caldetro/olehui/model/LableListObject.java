/*
 * Pairs a reply's Meta status with a private list of LableObject tags, reached only through
 * getResponse and setResponse; the list stays null until set.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing channel tags. */
public class LableListObject {
	public Meta meta;
	private ArrayList<LableObject> response;

	public ArrayList<LableObject> getResponse() {
		return response;
	}

	public void setResponse(ArrayList<LableObject> response) {
		this.response = response;
	}
}
