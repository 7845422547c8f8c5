/*
 * Lists all tags for a city next to the user's favorite tags, and lets the user open or change
 * them. When the screen starts, it requests both lists: all tags, and the favorites for the user,
 * with an empty uid for a guest. Whichever reply arrives second builds the TagAdapter and attaches
 * its click listeners. Tapping a tag opens a search. Tapping its favorite control asks to add or
 * remove it on the server, or sends a guest to the login screen. After any change, the favorites
 * are fetched again and the adapter is rebuilt. Leaving the screen returns result code 101.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.TagAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.LableListObject;
import com.caldetro.olehui.model.LableObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class TypeActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private ListView listview;
	private TagAdapter mTagAdapter;
	private ArrayList<LableObject> mCheckString = null;
	private ArrayList<LableObject> list_tag_all = null;// 所有的Tag集合
	private ArrayList<LableObject> list_tag_favorite = null;// 用户收藏的的Tag集合
	/**
	 * Every callback overwrites this field with the reply it just parsed.
	 */
	private LableListObject mLableListObject;
	private ProgressDialog progressDialog = null;
	
	/**
	 * id and tag are set by the favorite click, then read later when the dialog's confirm button
	 * is pressed.
	 */
	private String id = "";
	private String city = "";
	private String tag = "";
	/**
	 * This is the request code for the login screen; onActivityResult matches it to reload the
	 * lists.
	 */
	public static final int REQUSET = 0;

	/**
	 * Both the back button and the back key return this code with an empty intent.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		initView();
		initControl();
	}
	
	private void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		listview = (ListView) findViewById(R.id.list_view);
		// This must be read before getTag and the later serMemberTag call, because both send
		// "city".
		city = getIntent().getStringExtra("city");
		getTag();
		if (MyApplication.is_login) {
			getTag1();
		} else {
			getTag2();
		}
	}
	
	// Tag点击事件
	protected void initTagAdapterListener() {
		
		mTagAdapter.SetOnTagClickListener(new TagAdapter.TagClickListener() {

			@Override
			public void onTagClick(LableObject labelObject) {
				Intent mIntent = new Intent(TypeActivity.this, SearchListActivity.class);
				mIntent.putExtra("id", labelObject.id);
				mIntent.putExtra("city", city);
				// Taps from this screen always send "0" as isspec.
				mIntent.putExtra("isspec", "0");
				mIntent.putExtra("name", labelObject.tagname);
				startActivity(mIntent);
			}
		});

		// Tag收藏点击事件
		mTagAdapter.SetOnTagFavoriteClickListener(new TagAdapter.TagClickListener() {

			@Override
			public void onTagClick(LableObject labelObject) {
				if (MyApplication.is_login) {
					// An isButton of "0" chooses removal; any other value chooses adding.
					// Confirming an add sets it back to "0".
					if (MyApplication.isButton.equals("0")) {
						id = labelObject.id;
						Toast.makeText(TypeActivity.this, "请稍等正在删除", Toast.LENGTH_SHORT).show();
						Deldialog();
					} else {
						tag = labelObject.tagname;
						id = labelObject.id;
						Deldialog1();
					}
				} else {
					Intent mIntent = new Intent(TypeActivity.this, LoginActivity.class);
					mIntent.putExtra("is_login", "1");
					// When the login screen returns, onActivityResult reloads both lists under the
					// REQUSET case.
					startActivityForResult(mIntent, REQUSET);
				}
			}
		});
	}
	
	//删除频道的对话框
		private void Deldialog(){
			final Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("确定从首页频道删除吗？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// This uses the id field as it stands when confirm is pressed.
									upMemberTag(id);
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			alertDialog.show();
		}
	    
		//设置首页频道的对话框
		private void Deldialog1(){
			final Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("确定设置为首页频道吗？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// The duplicate check compares tag names. If the tag is
									// already a favorite, only the success toast is shown: no
									// request is sent, and stag and isButton stay unchanged. For
									// example, confirming a tag already in list_tag_favorite
									// returns at this point.
									for (int i = 0; i < list_tag_favorite.size(); i++) {
										if (list_tag_favorite.get(i).tagname.equals(tag)) {
											Toast.makeText(TypeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
											return;
										}
									}
									// stag and isButton are set right after the request is sent,
									// before any reply comes back, so they change even if the
									// request then fails.
									MyApplication.stag = "2";
									Toast.makeText(TypeActivity.this, "请稍等正在设置", Toast.LENGTH_SHORT).show();
									serMemberTag(tag, id);
									MyApplication.isButton = "0";
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			alertDialog.show();
		}

	private void initControl() {
		btn_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			Intent intent = new Intent();
			setResult(RESULT_CODE, intent);
			finish();
			break;
		}
	}
	
	//获取所有type标签
	private void getTag() {
		// Like the other request methods, this writes its network check into the shared
		// Constant.NET_STATUS.
		Constant.NET_STATUS = Utils.getCurrentNetWork(TypeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getAllTag" };
			String[] cityParam = { "city", city };
			params.add(methodParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL, params, getAllTag_callbackListener);
		} else {
			Toast.makeText(TypeActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	
	//获取会员type标签
	private void getTag1() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(TypeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getUsertagss" };
			// Every caller of getTag1 reaches it only while MyApplication.is_login is true, so
			// MyApplication.user is read only in that state.
			String[] uidParam = { "uid", MyApplication.user.getId() };
			String[] cityParam = { "city", city };

			params.add(methodParam);
			params.add(uidParam);
			params.add(cityParam);

			new HttpConnection().get(Constant.URL, params, getUsertagss_callbackListener);
		} else {
			Toast.makeText(TypeActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	
	//获取未登录type标签
	private void getTag2() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(TypeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getUsertagss" };
			// A guest sends an empty uid but uses the same callback as a signed-in user.
			String[] uidParam = { "uid", "" };
			String[] cityParam = { "city", city };

			params.add(methodParam);
			params.add(uidParam);
			params.add(cityParam);

			new HttpConnection().get(Constant.URL, params, getUsertagss_callbackListener);
		} else {
			Toast.makeText(TypeActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	
	private HttpConnection.CallbackListener getAllTag_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				// This renames the key "name" in the raw JSON text; other keys and the values stay
				// as they are. It runs before parsing so that LableObject.tagname is filled. For
				// example, {"name":"x"} becomes {"tagname":"x"}.
				String s = result.replaceAll("\"name\"\\s*:","\"tagname\":");
				mLableListObject = JSON.parseObject(s,LableListObject.class);
				list_tag_all = mLableListObject.getResponse();
				// Only the second of the two replies finds both lists set, so only that reply
				// builds the adapter. For example, if the favorites arrive first, that callback
				// just stores its list, and this branch runs when all tags arrive.
				if (list_tag_favorite != null && list_tag_all != null) {
					mTagAdapter = new TagAdapter(TypeActivity.this, list_tag_favorite, list_tag_all);
					initTagAdapterListener();
					listview.setAdapter(mTagAdapter);
				}
			} else {
				Toast.makeText(TypeActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	//获取到的收藏type分类
	private HttpConnection.CallbackListener getUsertagss_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				mLableListObject = JSON.parseObject(result, LableListObject.class);
				// After an add or a remove, getTag1 leads back here. The adapter is then rebuilt
				// from the new favorites and the all-tags list already held.
				list_tag_favorite = mLableListObject.getResponse();
				if (list_tag_favorite != null && list_tag_all != null) {
					mTagAdapter = new TagAdapter(TypeActivity.this, list_tag_favorite, list_tag_all);
					initTagAdapterListener();
					listview.setAdapter(mTagAdapter);
				}
			} else {
				Toast.makeText(TypeActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	//删除用户收藏的type添加
	private void upMemberTag(String id) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(TypeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "upMemberTag" };
			// This is the tag id taken from the id field when the removal was confirmed.
			String[] idParam = { "id", id };
			String[] member_idParam = { "member_id", MyApplication.user.getId() };

			params.add(methodParam);
			params.add(idParam);
			params.add(member_idParam);

			new HttpConnection().get(Constant.URL, params, serMemberTag_callbackListener1);
		} else {
			Toast.makeText(TypeActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Both the add and the remove requests report to this listener.
	 */
	private HttpConnection.CallbackListener serMemberTag_callbackListener1 = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				// The parsed reply is not read further here. Success is handled only by fetching
				// the favorites again through getTag1.
				mLableListObject = JSON.parseObject(result, LableListObject.class);
				getTag1();
			} else {
				Toast.makeText(TypeActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	//用户收藏的type添加
	private void serMemberTag(String tags, String tagid) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(TypeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "serMemberTag" };
			String[] m_idParam = { "m_id", MyApplication.user.getId() };
			String[] tagnameParam = { "tagname", tags };
			String[] cityParam = { "city", city };
			String[] tagidParam = { "tagid", tagid };

			params.add(methodParam);
			params.add(m_idParam);
			params.add(tagnameParam);
			params.add(cityParam);
			params.add(tagidParam);

			new HttpConnection().get(Constant.URL, params, serMemberTag_callbackListener1);
		} else {
			Toast.makeText(TypeActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeats while the key is held down go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_CODE, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("", "onActivityResultrequestCode" + requestCode + "\n resultCode=" + resultCode);

		switch (requestCode) {
		// This runs for any resultCode. It reloads both lists and resets isButton to "0"; a guest
		// who did not log in reloads with an empty uid, as in initView.
		case REQUSET:
				getTag();
				if (MyApplication.is_login) getTag1(); else getTag2();
				MyApplication.isButton = "0";
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
