/*
 * Pairs a reply's Meta status with a public list of VersionObject entries.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds the server reply to the version check. */
public class GetVersionObject {
	public Meta meta;
	public ArrayList<VersionObject> response;
}
