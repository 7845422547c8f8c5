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
 * Home's map channel menu: one row per channel name. It keeps a reference to the caller's list,
 * so rows added to that list show after notifyDataSetChanged.
 */
public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AddressObject> list = new ArrayList<AddressObject>();
	private LayoutInflater inflater;

	public MenuAdapter(Context ctx, ArrayList<AddressObject> li) {
		this.mContext = ctx;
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
			convertView = inflater.inflate(R.layout.item_mainmenu, null);
			mHolder.tv_menuname = (TextView) convertView.findViewById(R.id.tv_menuname);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String name = list.get(position).name;
		mHolder.tv_menuname.setText(name == null ? "" : name);
		return convertView;
	}

	class Holder {
		TextView tv_menuname;
	}
}
