/*
 * Feeds a list view one city name per row from AddressObject items, reusing row views through a
 * Holder stored in each view's tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.AddressObject;

import java.util.ArrayList;

/**
 * The city picker's rows: one city name per row. It keeps a reference to the caller's list.
 */
public class CityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AddressObject> list = new ArrayList<AddressObject>();
	private LayoutInflater inflater;

	public CityAdapter(Context ctx, ArrayList<AddressObject> li) {
		this.mContext = ctx;
		// The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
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
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			// A row is inflated only when no recycled view is given; the holder caches the text
			// view so later binds skip findViewById.
			convertView = inflater.inflate(R.layout.item_city, null);
			mHolder.tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String name = list.get(position).name;
		// A null name shows as an empty row rather than the previous city's text.
		mHolder.tv_cityname.setText(name == null ? "" : name);
		return convertView;
	}

	class Holder {
		TextView tv_cityname;
	}
}
