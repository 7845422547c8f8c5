/*
 * Pairs a reply's Meta status with a public list of CommentObject rows.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing comments, order numbers or price hints. */
public class CommentListObject {
	public Meta meta;
	public ArrayList<CommentObject> response;
}
