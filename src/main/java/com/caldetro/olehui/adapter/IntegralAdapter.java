/*
 * Binds IntegralObject records to item_integral rows showing the name, the points with the 积分
 * suffix and the time, reusing rows through a Holder. Whether rows carry the claim control is
 * fixed once, in the constructor, from the hosting activity's intent. A claim tap calls back into
 * the host activity with the gift's id and points.
 */
package com.caldetro.olehui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.IntegralActivity;
import com.caldetro.olehui.R;
import com.caldetro.olehui.model.IntegralObject;

import java.util.ArrayList;

/**
 * Integral records and gifts: per row the name, points and time. On IntegralActivity's gift list
 * ("types" "2") an unclaimed gift gets a "领取" control that claims it through
 * IntegralActivity.upSellerIntegral; a gift whose state is "1" shows "已领取".
 */
public class IntegralAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IntegralObject> list = new ArrayList<IntegralObject>();
	private LayoutInflater inflater;
	/**
	 * True only when the host's intent extra "types" is "2"; null or any other value means plain
	 * records.
	 */
	private boolean isGift = false;

	public IntegralAdapter(Context ctx, ArrayList<IntegralObject> li) {
		this.mContext = ctx;
		list = li;
		inflater = LayoutInflater.from(mContext);
		// The context must be an Activity, and for gift lists an IntegralActivity, or these casts
		// throw ClassCastException.
		isGift = "2".equals(((Activity) mContext).getIntent().getStringExtra("types"));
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
			convertView = inflater.inflate(R.layout.item_integral, null);
			mHolder.tv_iname = (TextView) convertView.findViewById(R.id.tv_iname);
			mHolder.tv_iintegral = (TextView) convertView.findViewById(R.id.tv_iintegral);
			mHolder.tv_itime = (TextView) convertView.findViewById(R.id.tv_itime);
			mHolder.tv_receive = (TextView) convertView.findViewById(R.id.tv_receive);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final IntegralObject item = list.get(position);
		mHolder.tv_iname.setText(text(item.name));
		// Points "50" show as "50积分"; null points show as "积分".
		mHolder.tv_iintegral.setText(text(item.integral) + "积分");
		mHolder.tv_itime.setText(text(item.create_time));
		// Every branch sets the control's text, visibility and listener, so a recycled row never
		// keeps the previous gift's state.
		if (!isGift) {
			mHolder.tv_receive.setVisibility(View.GONE);
			mHolder.tv_receive.setOnClickListener(null);
		} else if ("1".equals(item.state)) {
			mHolder.tv_receive.setVisibility(View.VISIBLE);
			mHolder.tv_receive.setText("已领取");
			mHolder.tv_receive.setOnClickListener(null);
			mHolder.tv_receive.setClickable(false);
		} else {
			mHolder.tv_receive.setVisibility(View.VISIBLE);
			mHolder.tv_receive.setText("领取");
			// Setting a listener makes the view clickable again, undoing setClickable(false) left
			// by a claimed row that was recycled.
			mHolder.tv_receive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((IntegralActivity) mContext).upSellerIntegral(item.id, item.integral);
				}
			});
		}
		return convertView;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	class Holder {
		TextView tv_iname, tv_iintegral, tv_itime, tv_receive;
	}
}
