/*
 * Pairs a reply's Meta status with a private list of AdObject banners, read and written only
 * through getResponse and setResponse; the list stays null until set.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing advertisement banners. */
public class ADListObject {
	public Meta meta;
	private ArrayList<AdObject> response;

	public ArrayList<AdObject> getResponse() {
		return response;
	}

	public void setResponse(ArrayList<AdObject> response) {
		this.response = response;
	}
}
