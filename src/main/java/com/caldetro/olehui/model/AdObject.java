/*
 * Four public String fields and no logic; each stays null until assigned.
 */
package com.caldetro.olehui.model;

/** Holds one advertisement banner: its image, link, title and the merchant id it opens. */
public class AdObject {
	public String pic;
	public String url;
	public String name;
	public String openid;
}
