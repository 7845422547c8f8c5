/*
 * Lays out preference tags as ListView rows in a fixed order. Position 0 is a blank header row,
 * followed by the favorite tags four per row, then each root tag's header row followed by its
 * child tags four per row. initTagTree groups list_tag_all into roots (parentid "0") and their
 * direct children once, in the constructor. getCount, getItem and getItemViewType all walk that
 * same row order, so changing one requires matching the others. Each tag TextView carries a
 * TagType tag, which lets the shared onClick tell which tag was tapped and whether its row lies in
 * the favorites block.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.LableObject;

import java.util.ArrayList;
import java.util.HashMap;

public class PreferenceAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	private static final int TYPE_COUNT = 2;
	private static final int TYPE_TAG_ROOT = 0;
	private static final int TYPE_TAG_COMMON = 1;

	public interface TagClickListener {
		void onTagClick(LableObject lableObject);
	}

	private ArrayList<LableObject> list_tag_favorite = null;
	private ArrayList<LableObject> list_tag_all = null;
	private ArrayList<LableObject> list_tag_root = new ArrayList<LableObject>();
	private HashMap<String, ArrayList<LableObject>> map_tag_all = new HashMap<String, ArrayList<LableObject>>();
	/**
	 * Four matches the four TextViews in HolderTag. The field is static, so every instance shares
	 * it.
	 */
	private static int columnNums = 4; // 每排个数

	private TagClickListener onTagFavoriteClickListener = null;
	private TagClickListener onTagCommonClickListener = null;
	private LayoutInflater inflater;
	private Context mContext;

	public PreferenceAdapter(Context ctx,
			ArrayList<LableObject> list_tag_favorite,
			ArrayList<LableObject> list_tag_all) {

		mContext = ctx;
		this.list_tag_favorite = list_tag_favorite;
		this.list_tag_all = list_tag_all;
		initTagTree();
		inflater = LayoutInflater.from(mContext);
		
	}

	@Override
	public int getCount() {
		// Example: 6 favorites give getRows(6)=2. One root with 9 children adds 1 header plus
		// getRows(9)=3. The position-0 row adds 1 more, for 7 rows in total.
		int row_favorite = 0;
		row_favorite += getRows(list_tag_favorite.size());
		for (int i = 0; i < list_tag_root.size(); i++) {
			row_favorite++;
			row_favorite += getRows(map_tag_all.get(list_tag_root.get(i).tagname).size());
		}
		row_favorite++;
		return row_favorite;
	}

	@Override
	public Object getItem(int position) {
		try{
		if (position == 24){
			position = 24;  
		}
		int pos = position;
		ArrayList<LableObject> item = new ArrayList<LableObject>();
		// Position 0 gets a placeholder tag with parentid "0" and an empty name, so
		// getItemViewType treats it as a root row and shows a blank header.
		if (pos == 0) {
			LableObject lableO = new LableObject();
			lableO.setId("-1");
			lableO.setParentid("0");
			lableO.setTagname("");
			item.add(lableO);
			return item;
		}

		// Trace with the counts above: position 3 becomes pos 2, passes the 2 favorite rows, drops
		// to 0 and returns the first root. Position 4 reaches pos 0 of that root's child rows and
		// returns children 0 to 3.
		pos--;
		if (pos < getRows(list_tag_favorite.size())) {
			for (int i = 0; i < columnNums; i++) {
				// The last row of a block may hold fewer than four tags; with 6 favorites, row 1
				// gets only indices 4 and 5.
				if (pos * columnNums + i < list_tag_favorite.size()) {
					item.add(list_tag_favorite.get(pos * columnNums + i));
				}
			}

			return item;
		}

		pos -= getRows(list_tag_favorite.size());

		for (int i = 0; i < list_tag_root.size(); i++) {
			if (pos == 0) {
				item.add(list_tag_root.get(i));
				return item;
			}

			pos--;
			if (pos < getRows(map_tag_all.get(list_tag_root.get(i).tagname)
					.size())) {
				for (int j = 0; j < columnNums; j++) {
					if (pos * columnNums + j < map_tag_all.get(list_tag_root.get(i).tagname)
							.size()) {
						item.add(map_tag_all.get(list_tag_root.get(i).tagname).get(
								pos * columnNums + j));
					}
				}

				return item;
			}

			pos -= getRows(map_tag_all.get(list_tag_root.get(i).tagname).size());
		}
		}
		catch(Exception e)
		{
			// An exception, such as a root name missing from map_tag_all, is logged and the method
			// returns null, as it also does for a position past the last row.
			Log.e("fgrass", e.toString());
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getItemViewType(int position) {
		ArrayList<LableObject> item = (ArrayList<LableObject>) getItem(position);
		// A row is a root header only when it holds exactly one tag whose parentid is "0". A
		// common row holding a single child tag has another parentid and stays common.
		if (item.size() == 1 ? ("0".equals(item.get(0).parentid)) : false) {
			return TYPE_TAG_ROOT;
		} else {
			return TYPE_TAG_COMMON;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ArrayList<LableObject> item = (ArrayList<LableObject>) getItem(position);
		int currentType = getItemViewType(position);

		// With getViewTypeCount returning 2, the ListView recycles views only within the same
		// type, so the holder cast below matches the inflated layout.
		if (view == null) {
			if (currentType == TYPE_TAG_ROOT) {
				view = inflater.inflate(R.layout.item_tag_root1, parent, false);
			} else {
				 view = inflater.inflate(R.layout.item_tag, parent,
				 false);
			}
		}

		if (currentType == TYPE_TAG_ROOT) {
			HolderTagRoot holderTagRoot = (HolderTagRoot) view.getTag();
			if (holderTagRoot == null) {
				holderTagRoot = new HolderTagRoot();
				holderTagRoot.tv_tag1 = (TextView) view
						.findViewById(R.id.tv_tag1);
				view.setTag(holderTagRoot);
			}
			holderTagRoot.tv_tag1.setText(item.get(0).tagname);
		} else {
			HolderTag holderTag = (HolderTag) view.getTag();
			if (holderTag == null) {
				holderTag = new HolderTag();
				holderTag.tv_tag1 = (TextView) view.findViewById(R.id.tv_tag1);
				holderTag.tv_tag2 = (TextView) view.findViewById(R.id.tv_tag2);
				holderTag.tv_tag3 = (TextView) view.findViewById(R.id.tv_tag3);
				holderTag.tv_tag4 = (TextView) view.findViewById(R.id.tv_tag4);
				holderTag.tv_tag1.setOnClickListener(this);
				holderTag.tv_tag2.setOnClickListener(this);
				holderTag.tv_tag3.setOnClickListener(this);
				holderTag.tv_tag4.setOnClickListener(this);
				view.setTag(holderTag);
			}

			// Unused slots get blank text and a null tag so that onClick ignores taps on them.
			if (item.size() > 0) {
				holderTag.tv_tag1.setText(item.get(0).tagname);
				TagType tagType = new TagType();
				tagType.lableObject = item.get(0);
				tagType.position = position;
				holderTag.tv_tag1.setTag(tagType);
			} else {
				holderTag.tv_tag1.setText("");
				holderTag.tv_tag1.setTag(null);
			}

			if (item.size() > 1) {
				holderTag.tv_tag2.setText(item.get(1).tagname);
				TagType tagType = new TagType();
				tagType.lableObject = item.get(1);
				tagType.position = position;
				holderTag.tv_tag2.setTag(tagType);
			} else {
				holderTag.tv_tag2.setText("");
				holderTag.tv_tag2.setTag(null);
			}

			if (item.size() > 2) {
				holderTag.tv_tag3.setText(item.get(2).tagname);
				TagType tagType = new TagType();
				tagType.lableObject = item.get(2);
				tagType.position = position;
				holderTag.tv_tag3.setTag(tagType);
			} else {
				holderTag.tv_tag3.setText("");
				holderTag.tv_tag3.setTag(null);
			}

			if (item.size() > 3) {
				holderTag.tv_tag4.setText(item.get(3).tagname);
				TagType tagType = new TagType();
				tagType.lableObject = item.get(3);
				tagType.position = position;
				holderTag.tv_tag4.setTag(tagType);
			} else {
				holderTag.tv_tag4.setText("");
				holderTag.tv_tag4.setTag(null);
			}
		}

		return view;
	}

	class HolderTagRoot {
		TextView tv_tag1;
	}

	class HolderTag {
		TextView tv_tag1;
		TextView tv_tag2;
		TextView tv_tag3;
		TextView tv_tag4;
	}

	class TagType {
		LableObject lableObject;
		int position;
	}

	public void SetOnTagFavoriteClickListener(TagClickListener l) {
		onTagFavoriteClickListener = l;
	}

	public void SetOnTagClickListener(TagClickListener l) {
		onTagCommonClickListener = l;
	}

	/**
	 * Roots keep the order of list_tag_all, and only direct children are collected, so deeper
	 * descendants never appear. Roots are keyed by tagname, so two roots with the same name share
	 * whichever list was put last. list_tag_root is appended to, so a second call would list each
	 * root twice.
	 */
	public void initTagTree() {

		for (int i = 0; i < list_tag_all.size(); i++) {
			LableObject rootLableObject = list_tag_all.get(i);
			if ("0".equals(rootLableObject.parentid)) {
				list_tag_root.add(rootLableObject);

				// 找出当前根标签下的所有子标签
				ArrayList<LableObject> list = new ArrayList<LableObject>();
				for (int j = 0; j < list_tag_all.size(); j++) {
					if (list_tag_all.get(j).parentid != null
							&& list_tag_all.get(j).parentid
									.equals(rootLableObject.id)) {
						list.add(list_tag_all.get(j));
					}
				}
				map_tag_all.put(rootLableObject.tagname, list);
			}
		}
	}

	public int getRows(int count) {
		int row_favorite = 0;
		// Rounds up: 9 tags give 2 full rows plus 1 for the remainder, so 3 rows; 0 tags give 0
		// rows.
		row_favorite += (count / columnNums);
		if (count % columnNums > 0) {
			row_favorite++;
		}

		return row_favorite;
	}

	@Override
	public void onClick(View view) {
		TagType tagType = (TagType) view.getTag();
		if (tagType == null) 
			return;
		
		// Positions 1 through the favorite row count are favorites; position 0 has no tag views.
		// Both listeners must be set before a tap, because they are called without a null check.
		if (tagType.position<(getRows(list_tag_favorite.size())+1))
			onTagFavoriteClickListener.onTagClick(tagType.lableObject);
		else
			onTagCommonClickListener.onTagClick(tagType.lableObject);
	}
}
