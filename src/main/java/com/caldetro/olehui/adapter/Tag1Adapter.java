/*
 * Adapter over a list of LableObject tags that inflates an item_tag row for each tag and makes the
 * whole row a link to a search by that tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.SearchListActivity;
import com.caldetro.olehui.R;
import com.caldetro.olehui.model.LableObject;

import java.util.ArrayList;

/**
 * Each tag row opens SearchListActivity with the tag's id as the "id" extra. No text is bound
 * here.
 */
public class Tag1Adapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<LableObject> list = new ArrayList<LableObject>();

	
	public Tag1Adapter(Context ctx,ArrayList<LableObject> li){
		mContext = ctx;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The Holder is stored as the view's tag, but none of its fields are filled, so recycling
		// only saves the inflation.
		Holder mHolder; 
		if(convertView == null){ 
			mHolder = new Holder();
			
			convertView = inflater.inflate(R.layout.item_tag, null);
			
			convertView.setTag(mHolder);
		}else{ 
			mHolder = (Holder) convertView.getTag();
		}
		
		// The listener is replaced on every bind so it uses the current position.
		// list.get(position) is read at click time, so the list must still hold that index when
		// the row is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,SearchListActivity.class);
				mIntent.putExtra("id", list.get(position).id);
				mContext.startActivity(mIntent);
			}
		});
		
		return convertView;
	}
	
	class Holder{
		TextView tv_name,tv_tel,tv_atg;
	}

}
