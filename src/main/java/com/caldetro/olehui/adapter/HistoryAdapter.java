/*
 * Binds HistoryObject records to item_history rows, reusing each inflated row through a Holder in
 * its tag. Null texts are shown as empty strings through text, so a missing field never leaves a
 * recycled row's old value in place.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.HistoryObject;

import java.util.ArrayList;

/**
 * Money records (consumption, cancelled-order amounts, balance payments, and through
 * History1Adapter refunds): per row the name, order number, money and time. It keeps a reference
 * to the caller's list.
 */
public class HistoryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The wildcard lets lists of HistoryObject subtypes be shown without copying them.
	 */
	private ArrayList<? extends HistoryObject> list;
	private LayoutInflater inflater;

	public HistoryAdapter(Context ctx, ArrayList<? extends HistoryObject> li) {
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
			convertView = inflater.inflate(R.layout.item_history, null);
			mHolder.tv_hname = (TextView) convertView.findViewById(R.id.tv_hname);
			mHolder.tv_horderid = (TextView) convertView.findViewById(R.id.tv_horderid);
			mHolder.tv_hmoney = (TextView) convertView.findViewById(R.id.tv_hmoney);
			mHolder.tv_htime = (TextView) convertView.findViewById(R.id.tv_htime);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		HistoryObject item = list.get(position);
		mHolder.tv_hname.setText(text(item.name));
		// Rows without an order number hide that line; both branches set the visibility so a
		// recycled row does not keep the previous state.
		if (item.orderid != null && !item.orderid.equals("")) {
			// For orderid "1001" the line reads "订单号：1001".
			mHolder.tv_horderid.setText("订单号：" + item.orderid);
			mHolder.tv_horderid.setVisibility(View.VISIBLE);
		} else {
			mHolder.tv_horderid.setVisibility(View.GONE);
		}
		// The yuan sign is always added: money "25.00" shows as "￥25.00", and a null money shows
		// just "￥".
		mHolder.tv_hmoney.setText("￥" + text(item.money));
		mHolder.tv_htime.setText(text(item.create_time));
		return convertView;
	}

	/**
	 * Maps null to an empty string for setText.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	class Holder {
		TextView tv_hname, tv_horderid, tv_hmoney, tv_htime;
	}
}
