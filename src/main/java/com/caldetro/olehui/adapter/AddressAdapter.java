/*
 * Supplies rows for a list of delivery addresses: each AddressObject fills an item_address row
 * with labelled address, recipient and phone texts, plus a note line that appears only when there
 * is a note. Rows are recycled through a Holder stored in the view tag, so findViewById runs only
 * when a row is first inflated and later calls just rebind the texts.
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

public class AddressAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AddressObject> list = new ArrayList<AddressObject>();
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list by reference, so items the caller adds or removes appear once the
	 * list view redraws its rows.
	 */
	public AddressAdapter(Context ctx, ArrayList<AddressObject> li) {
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
		// The Holder comes either from a freshly inflated row or from the tag of a recycled row.
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.item_address, null);
			mHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			mHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		mHolder.tv_address.setText("收货地址："+list.get(position).address);
		mHolder.tv_name.setText("收货人:"+list.get(position).member_name);
		mHolder.tv_tel.setText("联系电话："+list.get(position).cell_no);
		// The note is shown only when it is non-null and non-empty; the GONE branch is needed
		// because a recycled row may still show the note of an earlier address.
		if (list.get(position).note!=null&&!list.get(position).note.equals("")) {
			mHolder.tv_remark.setVisibility(View.VISIBLE);
			mHolder.tv_remark.setText("备注信息："+list.get(position).note);
		}else{
			mHolder.tv_remark.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class Holder {
		TextView tv_address,tv_name,tv_tel,tv_remark;
	}
}
