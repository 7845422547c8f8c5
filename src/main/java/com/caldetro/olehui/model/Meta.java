/*
 * One public field, msg, read either directly or through getMsg.
 */
package com.caldetro.olehui.model;

/** Holds the status part of every server reply; its msg is "OK" on success. */
public class Meta {
	public String msg;

	public String getMsg() {
		return msg;
	}
}
