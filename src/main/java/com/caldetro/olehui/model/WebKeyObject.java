/*
 * Sixteen public String fields holding key and id values as plain text, with no checks or logic;
 * any field not filled stays null.
 */
package com.caldetro.olehui.model;

/** Holds the server-side keys the app copies into MyApplication. */
public class WebKeyObject {
	public String id;
	public String baiduios_user;
	public String baiduios_seller;
	public String baiduandr_user;
	public String baiduandr_seller;
	public String geotable_id;
	public String baiduyun;
	public String zfb_key;
	public String zfb_mek;
	public String jpush_user;
	public String master_secret_u;
	public String jpush_seller;
	public String master_secret_s;
	public String erweim;
	public String iphone_id;
	public String android_id;
}
