/*
 * Pairs a reply's Meta status with a public list of MainObject tiles.
 */
package com.caldetro.olehui.model;

import java.util.ArrayList;

/** Holds a server reply listing home channel tiles. */
public class MainListObject {
	public Meta meta;
	public ArrayList<MainObject> response;
}
