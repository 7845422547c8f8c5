/*
 * Adds no behaviour of its own: HistoryAdapter draws and counts the rows.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;

import com.caldetro.olehui.model.HistoryObject;

import java.util.ArrayList;

/**
 * Refund (cash-back) records: rows as HistoryAdapter draws them. It keeps a reference to the
 * caller's list.
 */
public class History1Adapter extends HistoryAdapter {

	public History1Adapter(Context ctx, ArrayList<HistoryObject> li) {
		super(ctx, li);
	}
}
