/*
 * Binds MemberObject categories to item_table rows, one name each, reusing rows through a Holder
 * kept in the view tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.MemberObject;

import java.util.ArrayList;

/**
 * A merchant's goods categories on the menu screen: one category name per row. It keeps a
 * reference to the caller's list.
 */
public class TableAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MemberObject> list = new ArrayList<MemberObject>();
	private LayoutInflater inflater;

	public TableAdapter(Context ctx, ArrayList<MemberObject> li) {
		this.mContext = ctx;
		// Keeps the caller's list, not a copy.
		list = li;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.item_table, null);
			mHolder.tv_tablename = (TextView) convertView.findViewById(R.id.tv_tablename);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String name = list.get(position).getName();
		// A null getName result shows an empty row, so a recycled view drops the previous
		// category.
		mHolder.tv_tablename.setText(name == null ? "" : name);
		return convertView;
	}

	class Holder {
		TextView tv_tablename;
	}
}
