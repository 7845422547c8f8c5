/*
 * Pairs a reply's Meta status with a public list of MemberObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing members or goods categories. */
public class MemberListObject {
	public Meta meta;
	public ArrayList<MemberObject> response;
}
