/*
 * Pairs a reply's Meta status with a public list of WebKeyObject entries.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply with the server-side keys. */
public class WebKeyListObject {
	public Meta meta;
	public ArrayList<WebKeyObject> response;
}
