/*
 * Five public String fields and no logic; state and integral are text too.
 */
package com.caldetro.olehui.model;

/** Holds one integral record or integral gift of the member. */
public class IntegralObject {
	public String id;
	public String name;
	public String integral;
	public String state;
	public String create_time;
}
