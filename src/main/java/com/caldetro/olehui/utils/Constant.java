package com.caldetro.olehui.utils;

/**
 * Server addresses and the shared network flag. Not final: tests point them at their own server.
 */
public class Constant {

	/** The last network check, written by each screen before a request. */
	public static boolean NET_STATUS = false;

	/** The app server (the stand-in server on this machine). */
	public static String HOST = "http://127.0.0.1:8090";

	/** The app's API, dispatching on "fun". */
	public static String URL = HOST + "/api";

	/** The LBS search (geosearch v3 "local"). */
	public static String BAIDUURL = HOST + "/geosearch/v3/local";

	/** The push relay. */
	public static String JPUSH = HOST + "/push";

	/** The avatar upload. */
	public static String API = HOST + "/upload";

	/** Base for image paths that start with "/". */
	public static String IMGURL = HOST;
}
