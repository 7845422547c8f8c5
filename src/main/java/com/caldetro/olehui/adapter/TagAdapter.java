/*
 * Flattens a two-level tag tree, plus an optional favorites block, into list rows of up to four
 * tags each. initTagTree groups list_tag_all under its root tags once, in the constructor.
 * getCount and getItem then map a row position onto either a header row, which is a single
 * LableObject, or a row of up to columnNums tags. getItemViewType tells the two apart, so getView
 * inflates the matching layout. Taps and long presses on a tag cell reach the two TagClickListener
 * callbacks through the TagType stored in the cell's tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.model.LableObject;

import java.util.ArrayList;
import java.util.HashMap;

public class TagAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {

	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * Favorites are shown first; a null list removes the header and the favorites block from every
	 * position calculation.
	 */
	private ArrayList<LableObject> list_tag_favorite = null;
	private ArrayList<LableObject> list_tag_all = null;

	/**
	 * Root tags in list_tag_all order, and their children keyed by the root's tagname; only
	 * initTagTree fills these two.
	 */
	private ArrayList<LableObject> list_tag_root = new ArrayList<LableObject>();
	private HashMap<String, ArrayList<LableObject>> map_tag_all = new HashMap<String, ArrayList<LableObject>>();

	private TagClickListener onTagFavoriteClickListener = null;
	private TagClickListener onTagCommonClickListener = null;

	private boolean hideFavorite = false; // 是否隐藏频道栏
	private boolean islangpress = false;
	
	/**
	 * Tags per row; this must match the four TextViews in HolderTag, because getView fills at most
	 * tv_tag1 to tv_tag4.
	 */
	private static int columnNums = 4; // 列数

	private static final int TYPE_TAG_ROOT = 0;
	private static final int TYPE_TAG_COMMON = 1;
	private static final int TYPE_COUNT = 2;

	public TagAdapter(Context ctx, ArrayList<LableObject> list_tag_favorite,ArrayList<LableObject> list_tag_all) {
		mContext = ctx;
		this.list_tag_favorite = list_tag_favorite;
		this.list_tag_all = list_tag_all;
		initTagTree();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The row count is the header plus the favorite rows, when shown, and then, for each root,
		// one header row plus ceil(children / 4) rows. Example: 5 favorites and roots with 3 and 8
		// children give 1 + 2 + (1 + 1) + (1 + 2) = 8.
		int row_favorite = 0;
		if (list_tag_favorite != null && !hideFavorite) {
			row_favorite += getRows(list_tag_favorite.size()); // 最近使用的标签所占行数
		}
		for (int i = 0; i < list_tag_root.size(); i++) {
			row_favorite++; // root标签
			row_favorite += getRows(map_tag_all.get(list_tag_root.get(i).tagname).size()); // 所有标签所占行数
		}
		// The header row that getItem returns at position 0 while the favorites show.
		if (list_tag_favorite != null && !hideFavorite) {
			row_favorite++;
		}
		return row_favorite;
	}

	@Override
	public Object getItem(int position) { // 按位置获取数据项
		ArrayList<LableObject> item = new ArrayList<LableObject>(); // 这里的返回值只要是不是null就可以，用于方便在getView中判断到底是哪种类型的item
		try {
			int postmp = position;

			// Positions are consumed block by block in the same order getCount counts them; postmp
			// is the offset left inside the current block.
			if (list_tag_favorite != null && !hideFavorite) { // 添加最近使用的标签
				if(postmp == 0){
					// Position 0 is a synthetic header whose parentid "0" makes getItemViewType
					// render it as a root row; its text depends on MyApplication.is_login.
					LableObject lableO = new LableObject();
					lableO.setId("-1");
					lableO.setParentid("0");
					if(MyApplication.is_login){
						lableO.setTagname("首页频道");
					}else{
						lableO.setTagname("请登录显示");
					}
					
					item.add(lableO);
					return item;
				}else{
					postmp--;
				}
							
				// Favorite row r holds indices r*4 to r*4+3, cut at the end of the list; with 5
				// favorites, row 1 holds only index 4.
				if (postmp < getRows(list_tag_favorite.size())) {
					for (int i = 0; i < columnNums; i++) {
						if (postmp * columnNums + i < list_tag_favorite.size()) {
							item.add(list_tag_favorite.get(postmp * columnNums + i));
						}
					}
					return item;
				} else {
					postmp -= getRows(list_tag_favorite.size());
				}
			}

			for (int i = 0; i < list_tag_root.size(); i++) {
				if (postmp == 0) {
					item.add(list_tag_root.get(i));
					return item;
				}
				postmp--;
				// The same slicing applies to the current root's children; a root with no children
				// contributes only its header row.
				if (postmp < getRows(map_tag_all.get(list_tag_root.get(i).tagname).size())) {
					for (int j = 0; j < columnNums; j++) {
						if (postmp * columnNums + j < map_tag_all.get(list_tag_root.get(i).tagname).size()) {
							item.add(map_tag_all.get(list_tag_root.get(i).tagname).get(postmp * columnNums + j));
						}
					}
					return item;
				} else {
					postmp -= getRows(map_tag_all.get(list_tag_root.get(i).tagname).size());
				}
			}
		} catch (Exception e) {
			Log.e("fgrass", e.toString());
		}
		// Reached when position lies beyond every block, or when an exception was logged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ArrayList<LableObject> item = (ArrayList<LableObject>) getItem(position);
		// A row counts as a root header when it holds exactly one tag with parentid "0". This also
		// matches a favorites row or a child row that holds one such tag.
		return item.size() == 1 && "0".equals(item.get(0).parentid) ? TYPE_TAG_ROOT : TYPE_TAG_COMMON;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ArrayList<LableObject> item = (ArrayList<LableObject>) getItem(position);
		int currentType = getItemViewType(position);

		// Because getViewTypeCount reports two types, Android passes back a convertView only of
		// the same view type, so a recycled view already has the layout for currentType.
		if (view == null) {
			if (currentType == TYPE_TAG_ROOT) { // 根标签
				view = inflater.inflate(R.layout.item_tag_root, parent, false);
			} else { // 一般标签
				view = inflater.inflate(R.layout.item_tag, parent, false);
			}
		}

		if (currentType == TYPE_TAG_ROOT) { // 根标签
			HolderTagRoot holderTagRoot = (HolderTagRoot) view.getTag();
			
			// The holder is created lazily from the view's tag, so lookups and listeners are set
			// up once, on the first bind of a freshly inflated view.
			if (holderTagRoot == null) {
				holderTagRoot = new HolderTagRoot();
				holderTagRoot.tv_tag1 = (TextView) view.findViewById(R.id.tv_tag1);
				view.setTag(holderTagRoot);
			}
			holderTagRoot.tv_tag1.setText(item.get(0).tagname);
		} else { // 一般标签
			HolderTag holderTag = (HolderTag) view.getTag();
			
			if (holderTag == null) {
				holderTag = new HolderTag();
				holderTag.tv_tag1 = (TextView) view.findViewById(R.id.tv_tag1);
				holderTag.tv_tag2 = (TextView) view.findViewById(R.id.tv_tag2);
				holderTag.tv_tag3 = (TextView) view.findViewById(R.id.tv_tag3);
				holderTag.tv_tag4 = (TextView) view.findViewById(R.id.tv_tag4);
				
				// The adapter itself handles clicks; each cell identifies its tag through the
				// TagType set below, not through its listener.
				holderTag.tv_tag1.setOnClickListener(this);
				holderTag.tv_tag2.setOnClickListener(this);
				holderTag.tv_tag3.setOnClickListener(this);
				holderTag.tv_tag4.setOnClickListener(this);
				
				holderTag.tv_tag1.setOnLongClickListener(this);
				holderTag.tv_tag2.setOnLongClickListener(this);
				holderTag.tv_tag3.setOnLongClickListener(this);
				holderTag.tv_tag4.setOnLongClickListener(this);
				
				view.setTag(holderTag);
			}
			
			if (item.size() > 0) {
				holderTag.tv_tag1.setText(item.get(0).tagname);
				
				TagType tagType = new TagType();
				tagType.lableObject = item.get(0);
				// position is the row, not the index of the tag; the click handlers compare it
				// with the number of favorite rows.
				tagType.position = position;
				holderTag.tv_tag1.setTag(tagType);
			} else {
				// Empty cells get a null tag, which makes onClick and onLongClick ignore them.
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

	/**
	 * Both setters only store the listener, which is read when a tag is pressed.
	 */
	public void SetOnTagFavoriteClickListener(TagClickListener listener) {
		onTagFavoriteClickListener = listener;
		// 长按事件
	}

	public void SetOnTagClickListener(TagClickListener listener) {
		onTagCommonClickListener = listener;
		// 点击事件
	}

	/**
	 * Runs from the constructor. For each tag with parentid "0", it collects every tag whose
	 * parentid equals that root's id, scanning list_tag_all once per root. Roots that share a
	 * tagname share one map entry, and the later root's children replace the earlier ones.
	 */
	public void initTagTree() {
		for (int i = 0; i < list_tag_all.size(); i++) {
			LableObject rootLableObject = list_tag_all.get(i);
			
			if ("0".equals(rootLableObject.parentid)) {
				list_tag_root.add(rootLableObject);
				
				ArrayList<LableObject> list = new ArrayList<LableObject>();
				for (int j = 0; j < list_tag_all.size(); j++) {
					if (list_tag_all.get(j).parentid!=null && list_tag_all.get(j).parentid.equals(rootLableObject.id)) {
						list.add(list_tag_all.get(j));
					}
				}
				map_tag_all.put(rootLableObject.tagname, list);
			}
		}
	}

	/**
	 * Ceiling division by columnNums: 0 gives 0 rows, 4 gives 1, and 5 gives 2.
	 */
	public int getRows(int count){
		int row_favorite = 0;
		row_favorite += count / columnNums;
		if (count % columnNums > 0) { // 有余数就需要加一行
			row_favorite++;
		}
		return row_favorite;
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
	
	class TagType{
		LableObject lableObject;
		int position;
	}

	public interface TagClickListener {
		abstract void onTagClick(LableObject lable);
	}

	@Override
	public void onClick(View v) {
		TagType tagType = (TagType) v.getTag();
		if (tagType != null) {
			// Position 0 is the header, so rows 1 to getRows(favorites) are favorites. Both
			// branches call onTagCommonClickListener, which must be set before any tag is tapped.
			if (list_tag_favorite != null && !hideFavorite && tagType.position <= getRows(list_tag_favorite.size())) { // 最近使用的标签
				onTagCommonClickListener.onTagClick(tagType.lableObject);
			} else { // 一般标签
				onTagCommonClickListener.onTagClick(tagType.lableObject);
			}
			return;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		
		TagType tagType = (TagType) v.getTag();
		if (tagType == null) {
			return false;
		}
		
		// A favorite sets isButton to "0" (remove); outside the favorites block, and only when
		// logged in, it is set to "1". onTagFavoriteClickListener must be set in either case.
		if (list_tag_favorite != null && !hideFavorite && tagType.position <= getRows(list_tag_favorite.size())) { // 最近使用的标签
			MyApplication.isButton = "0";
		} else { // 一般标签
			if(MyApplication.is_login){
				MyApplication.isButton = "1"; //表示是编辑模式
			}
		}
		
		onTagFavoriteClickListener.onTagClick(tagType.lableObject);

		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
