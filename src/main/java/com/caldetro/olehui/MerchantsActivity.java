/*
 * Shows one merchant's page: header details and logo come from the launching Intent, and the
 * "type" extra picks one of the modes "1" to "4". In modes 1 to 3, getTable fetches the merchant's
 * categories. Its callback loads the first category's goods into list_order, and tapping a
 * category reloads them through getWaiMai, getYuDing or getDianDan. All three share one callback
 * that replaces the goods adapter. The cart is the shared MyApplication.myCart list: sumCount
 * totals it, and payfor and the cart button copy its checked entries into forpaied before starting
 * the mode's order screen or CartActivity.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.ShopingAdapter;
import com.caldetro.olehui.adapter.TableAdapter;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.model.SellerInfo;
import com.caldetro.olehui.model.SellerListInfo;
import com.caldetro.olehui.model.ShopingListObject;
import com.caldetro.olehui.model.ShopingObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MerchantsActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the delivery and reservation screens; onActivityResult only looks at the
	 * result code, not this value.
	 */
	public static final int REQUSET = 0;
	private Button btn_back;
	private ImageView img_logo;
	private TextView tv_outside, tv_reserve, tv_single, tv_pay, tv_name,
			tv_address, tv_time, tv_times, tv_time1, tv_number, tv_zj,
			tv_xiadan;
	/**
	 * Goods of the category currently shown; the goods callback replaces the whole list and builds
	 * a new adapter instead of changing it in place.
	 */
	private ArrayList<ShopingObject> list = new ArrayList<ShopingObject>();
	/**
	 * Categories for the list on the left; getTable's callback swaps in the server's list, so the
	 * adapter built in initView only ever shows an empty list.
	 */
	private ArrayList<MemberObject> listtable = new ArrayList<MemberObject>();
	/**
	 * Seller info rows from getSellerInfos; only the first one is kept, copied into MyApplication.
	 */
	private ArrayList<SellerInfo> sInfos = new ArrayList<SellerInfo>();
	private ArrayList<SellerInfo> sInfo = new ArrayList<SellerInfo>();
	private ListView list_order, list_table;
	private ShopingAdapter mShopingAdapter;
	private TableAdapter mTableAdapter;
	private ShopingListObject mShopingListObject;
	private MemberListObject mMemberListObject;
	private SellerListInfo mSellerListInfo;
	private RelativeLayout rl_cart;
	/**
	 * id is the merchant id sent with every request and passed on as seller_id; table holds the id
	 * of the first category loaded by default.
	 */
	private String id, img, name, times, address, table = "", type = "",
			RegistrationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_merchants);

		initView();
		initListnner();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Recomputes the count badge and total from MyApplication.myCart whenever this screen
		// comes back to the foreground after another activity covered it.
		sumCount();
	}

	/**
	 * Counts only cart entries with a non-empty count and ischek set, and prices each with
	 * newprice when it is non-empty, else price. Example: a checked entry with count "2", price
	 * "5.5" and newprice "" plus a checked entry with count "1" and newprice "3" gives amount 3
	 * and a total of 11.0 + 3.0 = 14.00.
	 */
	private void sumCount() {
		ArrayList<ShopingObject> result = MyApplication.myCart;
		int amount = 0;
		double price_amount = 0;
		for (int i = 0; i < result.size(); i++) {
			ShopingObject shopgood = result.get(i);
			if (shopgood.count != null && !shopgood.count.equals("")) {
				if (MyApplication.myCart.get(i).ischek) {
					int nums = Integer.parseInt(shopgood.count);
					if (MyApplication.myCart.get(i).newprice.equals("")) {
						amount += nums;
						price_amount += nums * Double.valueOf(shopgood.price);
					} else {
						amount += nums;
						price_amount += nums
								* Double.valueOf(shopgood.newprice);
					}
				}

			}
		}
		// The results are stored in MyApplication as well as shown, so other screens can read the
		// same count and total.
		MyApplication.number = String.valueOf(amount);
		tv_number.setText(MyApplication.number);
		// US symbols keep a dot as the decimal separator whatever the device locale is, and the
		// pattern keeps at least one integer digit, so 0 becomes "0.00" and 14 becomes "14.00".
		DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		MyApplication.zonge = decimalFormat.format(price_amount);// format 返回的是字符串
		tv_zj.setText(MyApplication.zonge);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		id = getIntent().getStringExtra("id");
		img = getIntent().getStringExtra("img");
		name = getIntent().getStringExtra("name");
		times = getIntent().getStringExtra("times");
		address = getIntent().getStringExtra("address");
		// The type extra must be present, because the branches below and the click handlers call
		// equals on it.
		type = getIntent().getStringExtra("type");
		RegistrationId = getIntent().getStringExtra("RegistrationId");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		tv_xiadan = (TextView) findViewById(R.id.tv_xiadan);
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		rl_cart = (RelativeLayout) findViewById(R.id.rl_cart);
		list_order = (ListView) findViewById(R.id.list_order);
		// The adapter is given the total and count views as well as the goods list.
		mShopingAdapter = new ShopingAdapter(this, list, tv_zj, tv_number);
		list_order.setAdapter(mShopingAdapter);
		list_table = (ListView) findViewById(R.id.list_table);
		mTableAdapter = new TableAdapter(this, listtable);
		list_table.setAdapter(mTableAdapter);
		// Type 1 asks for delivery categories with seller flag "1", type 2 for reservation
		// categories with flag "0", and type 3 for order categories with no seller info. Type 4
		// sends no request, so both lists stay empty.
		if (type.equals("1")) {
			getTable("support_deliver");
			getSellerInfos("1");
		} else if (type.equals("2")) {
			getTable("support_appointment");
			getSellerInfos("0");
		} else if (type.equals("3")) {
			getTable("support_order");
		} else if (type.equals("4")) {
		}

		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_outside = (TextView) findViewById(R.id.tv_outside);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_single = (TextView) findViewById(R.id.tv_single);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_times = (TextView) findViewById(R.id.tv_times);
		tv_name.setText(name);
		tv_address.setText(address);
		tv_time.setText("营业时间");
		tv_times.setText(times);
		setavatar();
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_outside.setOnClickListener(this);
		tv_reserve.setOnClickListener(this);
		tv_single.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_xiadan.setOnClickListener(this);
		rl_cart.setOnClickListener(this);
		tv_time1.setOnClickListener(this);
		// A tap loads that category's goods with the loader for the current mode; in type 4 taps
		// do nothing.
		list_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (type.equals("1")) {
					getWaiMai(listtable.get(arg2).getId());
				} else if (type.equals("2")) {
					getYuDing(listtable.get(arg2).getId());
				} else if (type.equals("3")) {
					getDianDan(listtable.get(arg2).getId());
				}

			}
		});
	}

	/**
	 * A null or empty logo URL shows the placeholder drawable. Otherwise a download task is
	 * queued, and both callback overloads set the bitmap as the background only when it is
	 * non-null.
	 */
	private void setavatar() {
		if (img == null || img.equals("")) {
			img_logo.setBackgroundResource(R.drawable.weidingyi);
		} else {
			MyApplication.downloadImage.addTask(img, img_logo,
					new DownloadImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								DownloadImageMode callBackTag) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								img_logo.setBackgroundDrawable(drawable);
							}
						}

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								img_logo.setBackgroundDrawable(drawable);
							}
						}

					});
		}
		// Runs on both paths, after any task has been queued.
		MyApplication.downloadImage.doTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Leaving through the back button empties the shared cart, so the next merchant opened
			// starts with nothing selected.
			MyApplication.myCart.clear();
			finish();
			break;
		case R.id.tv_xiadan:
			payfor();
			break;
		case R.id.tv_time1:
			Intent mIntent = new Intent(MerchantsActivity.this,
					TimeActivity.class);
			mIntent.putExtra("sellerid", id);
			startActivity(mIntent);
			break;
		case R.id.tv_pay:
			forpaied.remove(opo);
			// Marks the pay tab as selected, with the d1 background and white text, and resets the
			// other three tabs to d2 with black text.
			tv_outside.setBackgroundResource(R.drawable.d2);
			tv_reserve.setBackgroundResource(R.drawable.d2);
			tv_single.setBackgroundResource(R.drawable.d2);
			tv_pay.setBackgroundResource(R.drawable.d1);
			tv_outside.setTextColor(getResources().getColor(R.color.black));
			tv_reserve.setTextColor(getResources().getColor(R.color.black));
			tv_single.setTextColor(getResources().getColor(R.color.black));
			tv_pay.setTextColor(getResources().getColor(R.color.white));
			break;
		// Unlike payfor, forpaied is not cleared here. Entries already in it whose id matches a
		// cart entry only get that entry's count, and only checked cart entries without a match
		// are appended.
		case R.id.rl_cart:
			ArrayList<ShopingObject> results = MyApplication.myCart;
			if (results != null && results.size() > 0) {
				boolean flag = true;
				for (int i = 0; i < results.size(); i++) {
					boolean isexit = false;
					for (int n = 0; n < forpaied.size(); n++) {
						if (forpaied.get(n).id == results.get(i).id) {
							forpaied.get(n).count = results.get(i).count;
							isexit = true;
						}
					}
					if (!isexit) {
						if (results.get(i).ischek) {
							CartObject opo = pro2ordpro(results.get(i));
							forpaied.add(opo);
						}
					}

				}
				if (flag) {
					boolean flag2 = true;
					if (flag2) {
						Intent mIntent2 = new Intent(this, CartActivity.class);
						mIntent2.putExtra("list", forpaied);
						// The total is passed on as the text currently shown, not recomputed from
						// the list.
						mIntent2.putExtra("zonge", tv_zj.getText().toString());
						mIntent2.putExtra("name", tv_name.getText().toString());
						mIntent2.putExtra("seller_id", id);
						mIntent2.putExtra("type", type);
						mIntent2.putExtra("RegistrationId", RegistrationId);
						startActivity(mIntent2);
					}
				}

			} else {
				Toast.makeText(this, "请选择想要购买的商品", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks connectivity first and stores the result in the shared Constant.NET_STATUS. It then
	 * sends fun=getsellertype with the merchant id and the category kind, and the reply goes to
	 * getTable_callbackListener.
	 */
	public void getTable(String ctype) {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getsellertype" };
			String[] idParam = { "id", id };
			String[] cctype = { "ctype", ctype };
			params.add(fun);
			params.add(idParam);
			params.add(cctype);
			new HttpConnection().get(Constant.URL, params,
					getTable_callbackListener);
		} else {
			Toast.makeText(MerchantsActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getTable_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// The literal string "fail" is how a failed request is reported; any other text is
			// parsed as JSON.
			if (!result.equals("fail")) {
				mMemberListObject = JSON.parseObject(result,
						MemberListObject.class);
				listtable = mMemberListObject.response;
				// listtable is already replaced before the message check, so a reply that is not
				// OK still changes the list that later taps index into.
				if (mMemberListObject.meta.getMsg().equals("OK")) {
					if (listtable.size() > 0) {
						mTableAdapter = new TableAdapter(MerchantsActivity.this,
								listtable);
						list_table.setAdapter(mTableAdapter);
						// The first category is selected by default, its mode label is set on the
						// first tab, and its goods are requested straight away.
						table = listtable.get(0).getId();
						if (type.equals("1")) {
							tv_outside.setText("外卖");
							getWaiMai(table);
						} else if (type.equals("3")) {
							tv_outside.setText("点单");
							getDianDan(table);
						} else if (type.equals("2")) {
							tv_outside.setText("预订");
							getYuDing(table);
						}
					}
				}
			}
		}
	};

	public void getWaiMai(String id) {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getgoodwaimai" };
			String[] idParam = { "id", id };
			params.add(fun);
			params.add(idParam);
			new HttpConnection().get(Constant.URL, params,
					getgoodwaimai_callbackListener);
		} else {
			Toast.makeText(MerchantsActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shared by the delivery, order and reservation loaders. On an OK reply it replaces the goods
	 * list and binds a new adapter, so the previous category's rows are dropped from the screen.
	 */
	private HttpConnection.CallbackListener getgoodwaimai_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				mShopingListObject = JSON.parseObject(result,
						ShopingListObject.class);
				if (mShopingListObject.meta.getMsg().equals("OK")) {
					list = mShopingListObject.response;
					if (mShopingAdapter != null) {
						mShopingAdapter = null;
					}
					mShopingAdapter = new ShopingAdapter(MerchantsActivity.this,
							list, tv_zj, tv_number);
					list_order.setAdapter(mShopingAdapter);
				}
			}
		}
	};

	/**
	 * Same request shape as getWaiMai but with fun=getdiandan; the reply goes through the shared
	 * goods callback.
	 */
	public void getDianDan(String id) {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getdiandan" };
			String[] idParam = { "id", id };
			params.add(fun);
			params.add(idParam);
			new HttpConnection().get(Constant.URL, params,
					getgoodwaimai_callbackListener);
		} else {
			Toast.makeText(MerchantsActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends fun=getgoodyuding with the category id; the reply is handled like the other two
	 * loaders.
	 */
	public void getYuDing(String id) {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getgoodyuding" };
			String[] idParam = { "id", id };
			params.add(fun);
			params.add(idParam);
			new HttpConnection().get(Constant.URL, params,
					getgoodwaimai_callbackListener);
		} else {
			Toast.makeText(MerchantsActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Order lines handed to the next screen as the "list" extra; payfor rebuilds it from scratch,
	 * while the cart button merges into it.
	 */
	ArrayList<CartObject> forpaied = new ArrayList<CartObject>();

	/**
	 * Rebuilds forpaied from the checked cart entries in cart order and then opens the order
	 * screen for the current mode. An empty cart only shows a toast.
	 */
	private void payfor() {
		forpaied.clear();
		ArrayList<ShopingObject> results = MyApplication.myCart;
		if (results != null && results.size() > 0) {
			boolean flag = true;
			boolean isexit = false;
			if (!isexit) {
				for (int j = 0; j < MyApplication.myCart.size(); j++) {
					pro2ordpro(MyApplication.myCart.get(j));
					if (MyApplication.myCart.get(j).ischek) {
						CartObject opo = pro2ordpro(MyApplication.myCart
								.get(j));
						forpaied.add(opo);
					}
				}
			}
			if (flag) {
				boolean flag2 = true;
				if (flag2) {
					pay();
				}
			}

		} else {
			Toast.makeText(this, "请选择想要购买的商品", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 将ShopingObject转为CartObject
	 * 
	 * @param po
	 *            ShopingObject对象
	 * @return CartObject对象
	 */
	private CartObject pro2ordpro(ShopingObject po) {
		// Copies the six fields one by one, so later changes to the cart entry's count are not
		// reflected in the returned CartObject.
		CartObject opo = new CartObject();
		opo.setId(po.id);
		opo.setName(po.name);
		opo.setPrice(po.price);
		opo.setImg(po.img);
		opo.setCount(po.count);
		opo.setNewprice(po.newprice);
		return opo;
	}

	private CartObject opo;

	/**
	 * Types 1 and 2 open their screens for a result, so a RESULT_OK reply resets the totals here.
	 * Type 3 opens SingleListActivity without a result, and any other type opens nothing.
	 */
	private void pay() {
		if (type.equals("1")) {
			Intent mIntent = new Intent(this, OutOrderActivity.class);
			mIntent.putExtra("list", forpaied);
			mIntent.putExtra("zonge", tv_zj.getText().toString());
			mIntent.putExtra("name", tv_name.getText().toString());
			mIntent.putExtra("seller_id", id);
			mIntent.putExtra("RegistrationId", RegistrationId);
			startActivityForResult(mIntent, REQUSET);
		} else if (type.equals("2")) {
			Intent mIntent = new Intent(this, ReserveListActivity.class);
			mIntent.putExtra("list", forpaied);
			mIntent.putExtra("zonge", tv_zj.getText().toString());
			mIntent.putExtra("name", tv_name.getText().toString());
			mIntent.putExtra("seller_id", id);
			mIntent.putExtra("RegistrationId", RegistrationId);
			startActivityForResult(mIntent, REQUSET);
		} else if (type.equals("3")) {
			Intent mIntent = new Intent(this, SingleListActivity.class);
			mIntent.putExtra("list", forpaied);
			mIntent.putExtra("zonge", tv_zj.getText().toString());
			mIntent.putExtra("name", tv_name.getText().toString());
			mIntent.putExtra("seller_id", id);
			mIntent.putExtra("RegistrationId", RegistrationId);
			startActivity(mIntent);
		}
	}

	/**
	 * iswaimai is sent together with this merchant's id.
	 */
	private void getSellerInfos(String iswaimai) {

		// Sends fun=getSellerinfos with the merchant id and the delivery flag passed in by
		// initView, "1" for type 1 and "0" for type 2.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getSellerinfos" };
			String[] selleridParam = { "sellerid", id };
			String[] iswaimaiParam = { "iswaimai", iswaimai };
			params.add(fun);
			params.add(selleridParam);
			params.add(iswaimaiParam);
			new HttpConnection().get(Constant.URL, params,
					getSellerInfos_callbackListener);
		} else {
			Toast.makeText(MerchantsActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getSellerInfos_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				// Success is decided by finding "OK" anywhere in the raw reply text, not by
				// reading the parsed meta message as the other callbacks do.
				if (result.indexOf("OK") != -1) {
					mSellerListInfo = JSON.parseObject(result,
							SellerListInfo.class);
					sInfos = mSellerListInfo.response;
					if (sInfos.size() > 0) {
						// The first seller row goes into MyApplication.sInfo in delivery mode and
						// into MyApplication.sInfos in every other mode.
						if (type.equals("1")) {
							MyApplication.sInfo = sInfos.get(0);
						} else {
							MyApplication.sInfos = sInfos.get(0);
						}
					}
				}
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from a started order screen resets the displayed count and total. The
		// shared cart and the totals stored in MyApplication are left unchanged.
		switch (resultCode) {
		case RESULT_OK:
			tv_zj.setText("0");
			tv_number.setText("0");
			break;
		}
	}
}
