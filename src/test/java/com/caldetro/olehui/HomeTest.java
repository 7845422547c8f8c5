/*
 * Drives HomeActivity and the screens it opens under Robolectric against the server that
 * ServerTest provides, then checks intents, views, toasts, dialogs and the server's store. Small
 * helpers build a screen, tap a banner page, confirm a dialog and hand a finished child's result
 * back to Home through receiveResult, because each child here is built on its own rather than by
 * Home. Replies arrive off the main thread, so most steps poll with waitFor. Several tests hold
 * the store's monitor to keep replies back until the screens reach a chosen state. MyApplication's
 * statics are shared by every test, so they are reset after each one.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.list.MySideBar;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.MainObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.model.SalesOblect;
import com.caldetro.olehui.model.SellerInfo;
import com.caldetro.olehui.utils.Constant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Instrumentation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's search, city, channels, offers, map, ads and keys through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

	/**
	 * aCityPickedOnItsLetterReloadsHome moves maincity to 济南, and otherBanners fills sInfo and
	 * sInfos. These are statics that outlive one test, so later tests would start from the wrong
	 * city or seller without this reset.
	 */
	@After
	public void resetAppState() {
		MyApplication.maincity = "青岛";
		MyApplication.sInfo = null;
		MyApplication.sInfos = null;
	}

	private static HomeActivity home() {
		// setup() takes the activity through create, start and resume, so its requests are already
		// sent when it returns. Their replies still have to be awaited.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static ViewPager banner(Activity screen) {
		return screen.findViewById(R.id.viewPager);
	}

	/** Taps the banner's page and answers the screen it starts. */
	private static Intent open(Activity screen, int page) {
		// The pager's child views stand for its pages here. Callers wait until a child exists at
		// that index, or getChildAt returns null.
		banner(screen).getChildAt(page).performClick();
		// getNextStartedActivity removes the intent it returns and gives null if nothing was
		// started, so each tap is read exactly once.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Presses the dialog's positive button; its click reaches the app through the main looper. */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click only posts its work. Idling the main looper runs it, so any activity it starts
		// is visible before the caller asks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps Home's last tile, "全部", and answers the intent for the channel screen. */
	private static Intent openAllChannels(HomeActivity home) throws InterruptedException {
		GridView grid = home.findViewById(R.id.grid_view);
		// The count must pass one before the last position is taken. Otherwise the tap would land
		// before the channel reply has filled the grid.
		waitFor(() -> grid.getAdapter().getCount() > 1);
		grid.performItemClick(grid, grid.getAdapter().getCount() - 1, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The channel screen's tag cell: row of its list, column 0–3. */
	private static TextView cell(ListView rows, int row, int column) {
		// Column picks one of the four tag views in a row. Row is a laid-out child of the list, so
		// it must be below the count the caller waited for.
		int[] cells = { R.id.tv_tag1, R.id.tv_tag2, R.id.tv_tag3, R.id.tv_tag4 };
		return rows.getChildAt(row).findViewById(cells[column]);
	}

	/** Taps Home's map channel and answers the channel screen it opens, in map mode. */
	private static PreferenceActivity pickMapChannel(HomeActivity home) throws InterruptedException {
		home.findViewById(R.id.tv_map1).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		// "ismaps" set to "1" is what tells PreferenceActivity to work as the map's channel
		// picker. Opened from btn_preference it lacks this and is titled 特惠频道.
		assertEquals("1", pick.getStringExtra("ismaps"));
		PreferenceActivity filter = Robolectric.buildActivity(PreferenceActivity.class, pick).setup().get();
		ListView rows = filter.findViewById(R.id.list_view);
		// Five rows is the full channel list for a guest in 青岛. Cells are read by row, so the wait
		// must cover all of them.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 5);
		return filter;
	}

	/** Hands the finished screen's result to Home, which started it for a result. */
	private static void returnTo(HomeActivity home, Activity child) {
		// A screen sets its result only as it finishes. Asserting this proves the tap ended the
		// screen before its result is forwarded.
		assertTrue(child.isFinishing());
		// The child's own intent serves as the request, which fits because each child was built
		// from the intent Home started.
		shadowOf(home).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/**
	 * Checks that each page of the screen's banner opens what its ad (of that type, in the chosen
	 * city, as the store holds them) names: its merchant, or AdActivity with its link and title.
	 */
	private void assertOpensItsAds(Activity screen, String type) throws InterruptedException {
		// where() keeps the store's order. The banner pages are expected in that same order, so
		// page i is checked against ads.get(i).
		List<JSONObject> ads = server.store().where("ads",
				a -> a.getString("type").equals(type) && a.getString("city").equals(MyApplication.maincity));
		// Equal counts mean the banner holds exactly this city's ads of this type, not one fewer
		// or one from another city.
		waitFor(() -> banner(screen).getAdapter() != null && banner(screen).getAdapter().getCount() == ads.size());
		for (int i = 0; i < ads.size(); i++) {
			JSONObject ad = ads.get(i);
			// Copies into page and a one-slot array let the lambda read the index and hand the
			// intent back out, since captured locals must be effectively final.
			int page = i;
			Intent[] opened = new Intent[1];
			// An ad's merchant is looked up in the sellers list, which comes with its own reply.
			waitFor(() -> {
				if (banner(screen).getChildCount() <= page) {
					return false;
				}
				// Every retry taps again and takes a fresh intent. A merchant ad first yields an
				// intent without its merchant, and the loop ends only on a complete one.
				opened[0] = open(screen, page);
				return opened[0].getComponent().getClassName().equals(AdActivity.class.getName())
						|| opened[0].getSerializableExtra("mMerchantObject") != null;
			});
			// An empty openid marks an ad that points at a web page. Any other value is the id of
			// the merchant it opens.
			if (ad.getString("openid").isEmpty()) {
				assertEquals(screen + " page " + page, AdActivity.class.getName(), opened[0].getComponent().getClassName());
				assertEquals(ad.getString("url"), opened[0].getStringExtra("url"));
				assertEquals(ad.getString("name"), opened[0].getStringExtra("title"));
			} else {
				assertEquals(screen + " page " + page, MerchantdetailsActivity.class.getName(),
						opened[0].getComponent().getClassName());
				assertEquals(ad.getString("openid"), ((MerchantObject) opened[0].getSerializableExtra("mMerchantObject")).id);
			}
		}
	}

	/** Touches the letter on the side bar and lifts the finger. */
	private static void touch(MySideBar bar, char letter) {
		// The bar is split into 27 equal slots, A to Z and then #, and y is the middle of the
		// letter's slot. For 'J' (index 9) on a 270 px bar, y = 270 × 9.5 / 27 = 95.
		float y = bar.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
		// obtain(downTime, eventTime, action, x, y, metaState). The down and up at the same point
		// make one tap on that slot.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
	}

	@Test
	public void searchListsTheMatchingMerchantsAndAnEmptyNameOnlyWarns() throws Exception {
		HomeActivity home = home();
		// With the name field empty, the search shows a toast and starts nothing. The null on the
		// next line proves no activity was started.
		home.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		((EditText) home.findViewById(R.id.et_search)).setText("火锅");
		home.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, search).setup().get();
		ListView rows = list.findViewById(R.id.list_merchant);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		// Only one merchant in the seeded store matches 火锅, so the list must hold exactly that one
		// row.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("老街火锅", ((MerchantObject) rows.getAdapter().getItem(0)).name);
		rows.performItemClick(rows, 0, 0);
		Intent merchant = shadowOf(list).getNextStartedActivity();
		assertEquals(MerchantdetailsActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("1", ((MerchantObject) merchant.getSerializableExtra("mMerchantObject")).id);
	}

	@Test
	public void aCityPickedOnItsLetterReloadsHome() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.tv_city).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
		ListView cities = city.findViewById(R.id.list_city);
		// Two cities come back. The letter touches then select 济南 at 1 for J and 青岛 at 0 for Q,
		// which proves the bar scrolls the list.
		waitFor(() -> cities.getAdapter().getCount() == 2);
		touch(city.findViewById(R.id.myView), 'J');
		assertEquals("J", text(city, R.id.tvLetter));
		assertEquals(1, cities.getSelectedItemPosition());
		touch(city.findViewById(R.id.myView), 'Q');
		assertEquals(0, cities.getSelectedItemPosition());

		// Tapping row 1 picks 济南 and finishes CityActivity. Home then receives its result on the
		// original request intent.
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		shadowOf(home).receiveResult(pick, shadowOf(city).getResultCode(),
				shadowOf(city).getResultIntent());
		assertEquals("济南", text(home, R.id.tv_city));
		assertEquals("济南", MyApplication.maincity);
		GridView grid = home.findViewById(R.id.grid_view);
		// After the result, Home reloads for the new city and its grid shows that city's four
		// channels. The banner is then checked against the ads of type "1" for 济南.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("火锅", ((MainObject) grid.getAdapter().getItem(0)).name);
		assertOpensItsAds(home, "1");
	}

	@Test
	public void serverKeysLandInTheAppAndANewerVersionOffersItsLink() throws Exception {
		// Both keys are cleared first, so a non-null value afterwards can only come from the key
		// reply.
		MyApplication.baiduyun = null;
		MyApplication.geotable_id = null;
		// Raising the server's version for os "1" above the app's own version is what makes Home
		// show the update offer.
		server.store().find("versions", "os", "1").put("ver", "2.0");
		HomeActivity home = home();
		// The keys and the dialog come from separate replies, so the wait covers both before
		// either is checked.
		waitFor(() -> MyApplication.baiduyun != null && ShadowAlertDialog.getLatestAlertDialog() != null);

		JSONObject keys = server.store().rows("webkeys").get(0);
		assertEquals(keys.getString("baiduyun"), MyApplication.baiduyun);
		assertEquals(keys.getString("geotable_id"), MyApplication.geotable_id);
		assertEquals(keys.getString("jpush_user"), MyApplication.jpush_user);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，现在更新？", shadowOf(offer).getMessage().toString());
		confirm(offer);
		// The positive button starts an ACTION_VIEW whose data is the package address taken from
		// the version reply.
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8090/uploadpic/olehui.apk", download.getDataString());
	}

	@Test
	public void aMemberAddsAndRemovesHomeChannelsByLongPress() throws Exception {
		// Logged in, the channel screen shows 首页频道 as a header and one more row than it shows a
		// guest: six rather than five.
		login("13800000000");
		HomeActivity home = home();
		Intent all = openAllChannels(home);
		TypeActivity type = Robolectric.buildActivity(TypeActivity.class, all).setup().get();
		ListView rows = type.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 6);
		assertEquals("首页频道", cell(rows, 0, 0).getText().toString());

		// Long-pressing a cell outside the home rows offers to add it. After confirming, 甜品 lands
		// in home row 1, column 3, and the member has four tags in the store.
		cell(rows, 3, 2).performLongClick();
		assertEquals("确定设置为首页频道吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> "甜品".equals(cell(rows, 1, 3).getText().toString()));
		assertEquals(4, server.store().where("membertags", "member_id", "1").size());

		// Long-pressing a home cell offers its removal. Tag 11 then leaves the store, and 快餐 moves
		// up into the first home cell.
		cell(rows, 1, 0).performLongClick();
		assertEquals("确定从首页频道删除吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> "快餐".equals(cell(rows, 1, 0).getText().toString()));
		assertNull(server.store().find("membertags", "tagid", "11"));

		// The back button finishes TypeActivity with a result. Home reloads its grid from it: four
		// tiles, with 甜品 third.
		type.findViewById(R.id.btn_back).performClick();
		shadowOf(home).receiveResult(all, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		GridView grid = home.findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("甜品", ((MainObject) grid.getAdapter().getItem(2)).name);
	}

	@Test
	public void aGuestIsSentToLoginAndMayComeBackWithout() throws Exception {
		HomeActivity home = home();
		Intent all = openAllChannels(home);
		TypeActivity type = Robolectric.buildActivity(TypeActivity.class, all).setup().get();
		ListView rows = type.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 5);
		// A guest sees 请登录显示 in place of the 首页频道 header, and a long press sends the guest to
		// LoginActivity with is_login "1".
		assertEquals("请登录显示", cell(rows, 0, 0).getText().toString());

		cell(rows, 2, 0).performLongClick();
		Intent login = shadowOf(type).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("is_login"));
		// Cancelling the login leaves the guest as they were. Going back still reloads Home, which
		// then shows seven tiles.
		shadowOf(type).receiveResult(login, Activity.RESULT_CANCELED, null);
		type.findViewById(R.id.btn_back).performClick();
		shadowOf(home).receiveResult(all, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		GridView grid = home.findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter().getCount() == 7);
	}

	@Test
	public void aCancelledAddStillLeavesRemovalToTheHomeChannels() throws Exception {
		login("13800000000");
		// Built straight from an intent carrying only the city, the same way Home's 全部 tile passes
		// it.
		TypeActivity type = Robolectric.buildActivity(TypeActivity.class,
				new Intent().putExtra("city", "青岛")).setup().get();
		ListView rows = type.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 6);
		cell(rows, 3, 2).performLongClick();
		// The negative button only dismisses. The next long press on a home cell must still offer
		// removal, so the cancelled add left nothing behind.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		cell(rows, 1, 0).performLongClick();
		assertEquals("确定从首页频道删除吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void offerChannelsListTheirMerchantsAndFilterTheMap() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.btn_preference).performClick();
		PreferenceActivity offers = Robolectric.buildActivity(PreferenceActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("特惠频道", text(offers, R.id.tv_title));
		ListView rows = offers.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 5);
		// In offer mode a tag cell opens SearchListActivity with isspec "1". The list it shows
		// holds the channel's offer merchants, led by 甜心甜品.
		cell(rows, 2, 2).performClick();
		Intent merchants = shadowOf(offers).getNextStartedActivity();
		assertEquals("1", merchants.getStringExtra("isspec"));
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, merchants).setup().get();
		ListView found = list.findViewById(R.id.list_merchant);
		waitFor(() -> found.getAdapter().getCount() > 0);
		assertEquals("甜心甜品", ((MerchantObject) found.getAdapter().getItem(0)).name);

		PreferenceActivity filter = pickMapChannel(home);
		assertEquals("频道选择", text(filter, R.id.tv_title));
		// Row 2, column 0 is 火锅. Picking it finishes the picker, and Home writes the name on
		// tv_map1.
		cell(filter.findViewById(R.id.list_view), 2, 0).performClick();
		returnTo(home, filter);
		assertEquals("火锅", text(home, R.id.tv_map1));

		filter = pickMapChannel(home);
		// The 全部 control resets the map channel. The city label must stay 青岛, because the picker
		// changes only the channel.
		filter.findViewById(R.id.all).performClick();
		returnTo(home, filter);
		assertEquals("全部", text(home, R.id.tv_map1));
		assertEquals("青岛", text(home, R.id.tv_city));
	}

	@Test
	public void theMapGoesFullScreenAndBackAndFollowsMyLocation() throws Exception {
		HomeActivity home = home();
		View grid = home.findViewById(R.id.grid_view);
		TextView screen = home.findViewById(R.id.btn_screen);
		// Full screen hides the channel grid and the ads and relabels the button 缩小. A second tap
		// restores both and shows 全屏 again.
		screen.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ty_guanggao).getVisibility());
		assertEquals("缩小", screen.getText().toString());
		screen.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("全屏", screen.getText().toString());

		// The city's merchants are on the map once the mode button is wired: the map reply does it
		// after placing the markers, which the map stand-in keeps to itself.
		TextView mode = home.findViewById(R.id.button1);
		waitFor(mode::hasOnClickListeners);
		// The location button switches the mode button to 跟随. Tapping the mode button then moves
		// it on to 罗盘.
		home.findViewById(R.id.btn_location).performClick();
		assertEquals("跟随", mode.getText().toString());
		mode.performClick();
		assertEquals("罗盘", mode.getText().toString());
	}

	/** The map stand-in keeps what the app put on it private, as a map shows it only to the eye. */
	private static Object onMap(BaiduMap map, String field) throws Exception {
		// getDeclaredField reads the map class's own private field and throws if no field has that
		// name. setAccessible lets the test read it anyway.
		Field f = BaiduMap.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(map);
	}

	@Test
	public void mapMarksTheCityMerchantsAPopupOpensOneAndAChannelFiltersThem() throws Exception {
		HomeActivity home = home();
		MapView mapView = home.findViewById(R.id.bmapView);
		// The list is fetched once and then polled. The waits rely on the app filling and
		// refilling this same list object.
		List<?> markers = (List<?>) onMap(mapView.getMap(), "overlays");
		// Markers cover every merchant of city 1, so the first wait ends once all of them are
		// placed.
		int city = server.store().where("merchants", "cityid", "1").size();
		waitFor(() -> markers.size() == city);

		BaiduMap.OnMarkerClickListener tap = (BaiduMap.OnMarkerClickListener) onMap(mapView.getMap(), "markerClickListener");
		tap.onMarkerClick((Marker) markers.get(1));
		// Tapping a marker adds its popup as the map view's last child, a Button carrying the
		// merchant's name. Clicking it opens that merchant.
		Button popup = (Button) mapView.getChildAt(mapView.getChildCount() - 1);
		popup.performClick();
		MerchantObject opened = (MerchantObject) shadowOf(home).getNextStartedActivity().getSerializableExtra("mMerchantObject");
		assertEquals(popup.getText().toString(), opened.name);

		PreferenceActivity filter = pickMapChannel(home);
		cell(filter.findViewById(R.id.list_view), 2, 0).performClick();
		returnTo(home, filter);
		// After the 火锅 channel is picked on the map, only merchants with tagid 11 keep their
		// markers.
		int channel = server.store().where("merchants", "tagid", "11").size();
		waitFor(() -> markers.size() == channel);
	}

	@Test
	public void homeBannerOpensItsMerchantOrItsPage() throws Exception {
		HomeActivity home = home();
		// More than one child means the ads have arrived. Page 1 is an ad with an empty openid, so
		// it opens AdActivity, which loads its url into the WebView.
		waitFor(() -> banner(home).getChildCount() > 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ty_guanggao).getVisibility());
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, open(home, 1)).setup().get();
		assertEquals("夏日特惠", text(ad, R.id.tv_title));
		assertEquals("https://www.example.com/summer", shadowOf((WebView) ad.findViewById(R.id.wv_ad)).getLastLoadedUrl());
	}

	/**
	 * Seeds each banner other than Home's with a merchant's ad and then a page's ad, in 青岛 only
	 * (ReserveOrder asks for every city), and opens each screen: the screen and its ads' type.
	 */
	private Map<Activity, String> otherBanners() {
		// The order, payment and address screens need a member. sInfo and sInfos are parsed from
		// store rows because these screens read seller terms from MyApplication.
		login("13800000000");
		// Ads 8 and 9 are reshaped and one page ad is appended for each type. The store keeps
		// insertion order, so each type's page ad follows its merchant ad.
		server.store().delete("ads", server.store().find("ads", "id", "8"));
		server.store().find("ads", "id", "9").put("openid", "4");
		for (String type : new String[] { "2", "3", "8", "13" }) {
			server.store().insert("ads", new JSONObject().fluentPut("type", type).fluentPut("city", "青岛")
					.fluentPut("channelid", "").fluentPut("seller_id", "").fluentPut("pic", "/uploadpic/ad1.png")
					.fluentPut("url", "https://www.example.com/" + type).fluentPut("name", "广告" + type)
					.fluentPut("openid", ""));
		}
		MyApplication.sInfo = JSON.parseObject(server.store().find("sellerinfos", "id", "1").toJSONString(),
				SellerInfo.class);
		MyApplication.sInfos = JSON.parseObject(server.store().find("sellerinfos", "id", "2").toJSONString(),
				SellerInfo.class);
		ArrayList<CartObject> cart = new ArrayList<CartObject>();
		cart.add(JSON.parseObject(server.store().find("goods", "id", "101").toJSONString(), CartObject.class));
		// A count of one gives a single line worth 38, which is the zonge sent with it.
		cart.get(0).count = "1";
		Intent order = new Intent().putExtra("list", cart).putExtra("zonge", "38").putExtra("name", "老街火锅")
				.putExtra("seller_id", "1").putExtra("RegistrationId", "seller1");
		Intent goods = new Intent().putExtra("mSalesOblect",
				JSON.parseObject(server.store().find("goods", "id", "105").toJSONString(), SalesOblect.class));
		// A LinkedHashMap checks the screens in build order. Activity keys use identity, so the
		// four type-8 screens stay separate entries.
		Map<Activity, String> screens = new LinkedHashMap<Activity, String>();
		screens.put(Robolectric.buildActivity(OrderActivity.class).setup().get(), "2");
		screens.put(Robolectric.buildActivity(OutOrderDetailsActivity.class,
				new Intent().putExtra("order_id", "D1001").putExtra("id", "1001")).setup().get(), "3");
		screens.put(Robolectric.buildActivity(AddressActivity.class).setup().get(), "13");
		screens.put(Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("seller_id", "1")).setup().get(),
				"13");
		screens.put(Robolectric.buildActivity(OutOrderActivity.class, order).setup().get(), "8");
		screens.put(Robolectric.buildActivity(ReserveListActivity.class, order).setup().get(), "8");
		screens.put(Robolectric.buildActivity(SingleListActivity.class, order).setup().get(), "8");
		screens.put(Robolectric.buildActivity(ReserveOrderActivity.class, goods).setup().get(), "8");
		return screens;
	}

	@Test
	public void everyOtherBannerOpensItsOwnMerchantOrPage() throws Exception {
		for (Map.Entry<Activity, String> screen : otherBanners().entrySet()) {
			assertOpensItsAds(screen.getKey(), screen.getValue());
		}
	}

	@Test
	public void everyBannerScrollsOnThoughItsAdsComeAfterTheFirstTick() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		synchronized (server.store()) { // the server answers nobody until the first tick, at 1 s, has passed
			screens.add(home());
			screens.addAll(otherBanners().keySet());
			// The sleep runs past the first tick while no ads have arrived. Each banner must still
			// reach page 1 afterwards, so the timer survives an empty first tick.
			Thread.sleep(1500);
		}
		for (Activity screen : screens) {
			waitFor(() -> banner(screen).getCurrentItem() == 1);
		}
	}

	@Test
	public void homeLeftBeforeItsMapArrivesCloses() {
		synchronized (server.store()) { // no map points yet, so no location client either
			// Home is taken through its full teardown while every reply is held back. The test
			// passes if nothing throws.
			Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
		}
	}

	/** An address whose every call the stand-in server answers with this body. */
	private String replying(String body) {
		// saveFile stores the body as a json file under /uploadpic/. Pointing a base URL at it
		// makes every request read that file.
		return "http://127.0.0.1:" + server.port() + "/uploadpic/" + server.store().saveFile("json", body.getBytes());
	}

	@Test
	public void repliesWithoutAListLeaveEmptyListsAndALeftCityScreenNoLongerShowsTheLocation() throws Exception {
		// A reply with only meta and no list still has to leave CityActivity usable. Its side bar
		// still shows the touched letter Q.
		Constant.URL = replying("{\"meta\":{\"msg\":\"ERROR\"}}");
		ActivityController<CityActivity> city = Robolectric.buildActivity(CityActivity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		touch(city.get().findViewById(R.id.myView), 'Q');
		assertEquals("Q", text(city.get(), R.id.tvLetter));
		city.get().findViewById(R.id.btn_back).performClick();
		// Once destroyed, the city screen must have cleared the application's mLocationResult.
		city.pause().stop().destroy();
		assertNull(((MyApplication) city.get().getApplication()).mLocationResult);

		// An empty body for the merchant search leaves the list at zero rows once the loading
		// dialog closes.
		Constant.BAIDUURL = replying("");
		SearchListActivity search = open(SearchListActivity.class,
				new Intent().putExtra("search", "火锅").putExtra("city", "青岛"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) search.findViewById(R.id.list_merchant)).getAdapter().getCount());
	}

	@Test
	public void bannersLeftBeforeTheirAdsComeClose() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		synchronized (server.store()) { // the ads answer only after each screen is destroyed
			screens.add(home());
			screens.addAll(otherBanners().keySet());
			for (Activity screen : screens) {
				// Each screen is destroyed while its ads are held back. After the release, the
				// sleep lets the replies land and the idle delivers them to the destroyed screens,
				// which must not throw.
				new Instrumentation().callActivityOnDestroy(screen);
			}
		}
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
