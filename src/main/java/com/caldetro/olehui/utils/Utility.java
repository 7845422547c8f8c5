/*
 * Measures every row the adapter can build, adds the dividers and the list's padding, and sets
 * that total as the list's layout height, so the list is as tall as all its rows together.
 */
package com.caldetro.olehui.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView to all its rows, for lists inside a ScrollView.
 */
public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// A null list or a list with no adapter is left unchanged.
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, so the work grows with the adapter's
			// count; a null row is skipped and adds no height.
			View item = adapter.getView(i, null, listView);
			if (item == null) {
				continue;
			}
			// UNSPECIFIED in both directions lets each row take its natural size, without the
			// list's width limiting it.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list not yet attached to a parent has no params; new ones are made so the height can
		// still be set.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Dividers come only between rows, so n rows have n - 1. Example: 3 rows of 50 px with a 2
		// px divider and no padding give 150 + 4 = 154 px.
		int dividers = adapter.getCount() > 0 ? listView.getDividerHeight() * (adapter.getCount() - 1) : 0;
		params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
