/*
 * Two public String fields, ver and link, with no logic or checks.
 */
package com.caldetro.olehui.model;

/** Holds the newest app version and its download link. */
public class VersionObject {
	public String ver;
	public String link;
}
