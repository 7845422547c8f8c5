/*
 * Walks the ordering path under Robolectric against ServerTest's server: channel merchant list,
 * merchant page, menu, cart, delivery order, address list and address form. merchantPage opens a
 * channel's list and taps its first merchant, menu opens one of the page's entries and waits for
 * goods, and deliveryOrder adds one goods and opens the order screen. Tests then check screen
 * text, intents, toasts and the orders, lines and pushes in the store. The cart, the chosen
 * address and the seller terms are MyApplication statics shared by every screen, so they are
 * emptied before each test. The default locale is put back after each one.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.ShopingObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Merchant page, menu, goods, cart, delivery order and address jobs through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTest {
	/**
	 * Captured when the class loads, before any test switches to Locale.GERMANY, so restoreLocale
	 * can always put back the original.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	@Before
	public void emptyCart() {
		// The cart, the picked address and the seller terms live in MyApplication, across screens.
		MyApplication.myCart.clear();
		MyApplication.taddress = "";
		MyApplication.taddressid = "";
		MyApplication.sInfo = null;
		MyApplication.sInfos = null;
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	private static View row(ListView list, int position) {
		// A fresh row from the adapter with no view to reuse. It exists even when the list has
		// laid nothing out, and clicks on it run the adapter's own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private static String goods(ListView list, int position) {
		return ((ShopingObject) list.getAdapter().getItem(position)).name;
	}

	private static void add(ListView goods, int position) {
		// Each click on tv_add puts one more of that goods in MyApplication.myCart, subject to
		// stock.
		row(goods, position).findViewById(R.id.tv_add).performClick();
	}

	/** Answers the open dialog's question with its positive button. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page of the channel's first merchant (火锅: 老街火锅), from its list as Home's tile opens it. */
	private MerchantdetailsActivity merchantPage(String name) throws Exception {
		// The same extras Home's channel tile sends, a channel name and the city, so the merchant
		// list loads as it would from Home.
		Intent channel = new Intent().putExtra("name", name).putExtra("city", "青岛");
		SearchListActivity merchants = Robolectric.buildActivity(SearchListActivity.class, channel).setup().get();
		ListView list = merchants.findViewById(R.id.list_merchant);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(row(list, 0), 0, 0);
		return open(MerchantdetailsActivity.class, shadowOf(merchants).getNextStartedActivity());
	}

	/** The menu the merchant page's entry opens, once its first category's goods show. */
	private MerchantsActivity menu(String channel, int entry) throws Exception {
		// Entry is tv_outside, tv_reserve or tv_single. The first test shows these open the menu
		// with type 1, 2 and 3.
		MerchantsActivity menu = click(merchantPage(channel), entry, MerchantsActivity.class);
		ListView goods = menu.findViewById(R.id.list_order);
		waitFor(() -> goods.getAdapter().getCount() > 0);
		return menu;
	}

	/** The delivery order screen for one 麻辣锅底 (38 + 5 delivery), its discount and points shown. */
	private OutOrderActivity deliveryOrder() throws Exception {
		MerchantsActivity menu = menu("火锅", R.id.tv_outside);
		// The order screen takes delivery fee and discount from MyApplication.sInfo. Adding before
		// that reply arrives would leave the screen without them.
		waitFor(() -> MyApplication.sInfo != null);
		add(menu.findViewById(R.id.list_order), 0);
		OutOrderActivity order = click(menu, R.id.tv_xiadan, OutOrderActivity.class);
		// The points line fills only after the order screen's own reply. Its 最多可用 prefix marks the
		// screen as ready.
		waitFor(() -> text(order, R.id.tv_integral).startsWith("最多可用"));
		return order;
	}

	/** Picks the member's address at that row on the list the order screen opens. */
	private void pickAddress(OutOrderActivity order, int position) throws Exception {
		Intent pick = click(order, R.id.tv_address);
		// is_address "1" makes the address list hand back the tapped row instead of only listing
		// it.
		assertEquals("1", pick.getStringExtra("is_address"));
		ReceivingAddressActivity addresses = open(ReceivingAddressActivity.class, pick);
		ListView list = addresses.findViewById(R.id.list_address);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(row(list, position), position, position);
		assertTrue(addresses.isFinishing());
		shadowOf(order).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		// The distance line becomes visible once the order screen has measured the picked address
		// against the merchant.
		waitFor(() -> order.findViewById(R.id.tv_peisong_juli).getVisibility() == View.VISIBLE);
	}

	@Test
	public void merchantPageShowsTheMerchantAndOpensItsMenusAndPayment() throws Exception {
		MerchantdetailsActivity page = merchantPage("火锅");
		assertEquals("老街火锅", text(page, R.id.tv_name));
		assertEquals("青岛市市南区中山路100号", text(page, R.id.tv_address));

		int[] entries = { R.id.tv_outside, R.id.tv_reserve, R.id.tv_single };
		for (int i = 0; i < entries.length; i++) {
			Intent menu = click(page, entries[i]);
			assertEquals(MerchantsActivity.class.getName(), menu.getComponent().getClassName());
			assertEquals("1", menu.getStringExtra("id"));
			// The three entries open the same menu for merchant 1, with types "1", "2" and "3" in
			// that order.
			assertEquals(String.valueOf(i + 1), menu.getStringExtra("type"));
		}
		PayActivity pay = click(page, R.id.tv_pay, PayActivity.class);
		assertEquals("1", pay.getIntent().getStringExtra("seller_id"));
	}

	@Test
	public void deliveryMenuListsCategoriesAndGoodsAndCountsTheCart() throws Exception {
		MerchantsActivity menu = menu("火锅", R.id.tv_outside);
		ListView tables = menu.findViewById(R.id.list_table);
		ListView goods = menu.findViewById(R.id.list_order);
		assertEquals(2, tables.getAdapter().getCount());
		assertEquals("麻辣锅底", goods(goods, 0));
		add(goods, 0);
		add(goods, 0);
		add(goods, 1);
		// Two 麻辣锅底 at 38 and one 清汤锅底 at 28 make three items totalling 2 × 38 + 28 = 104.00.
		assertEquals("3", text(menu, R.id.tv_number));
		assertEquals("104.00", text(menu, R.id.tv_zj));
		assertEquals("09:00-21:00", text(menu, R.id.tv_times));

		// The second category replaces the goods list, and its first row is 肥牛卷.
		tables.performItemClick(row(tables, 1), 1, 1);
		waitFor(() -> goods(goods, 0).equals("肥牛卷"));
		// A row reused from the promoted 肥牛卷 shows no promotion price for 毛肚.
		View reused = goods.getAdapter().getView(1, row(goods, 0), goods);
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_discount_price)).getText().toString());
		add(goods, 0);
		// One 肥牛卷 raises the cart to four items, and the total goes from 104.00 to 132.00.
		assertEquals("4", text(menu, R.id.tv_number));
		assertEquals("132.00", text(menu, R.id.tv_zj));

		// The delivery terms the order screen reads, and the hours screen with the seller's id.
		waitFor(() -> MyApplication.sInfo != null);
		// sInfo arrives with the menu, and its dispatching value of 5 is the delivery fee the
		// order screen adds.
		assertEquals("5", MyApplication.sInfo.dispatching);
		Intent hours = click(menu, R.id.tv_time1);
		assertEquals(TimeActivity.class.getName(), hours.getComponent().getClassName());
		assertEquals("1", hours.getStringExtra("sellerid"));
	}

	@Test
	public void goodsBeyondStockAndAnEmptyCartGoNoFurther() throws Exception {
		// With stock set to 1, the second add of goods 101 is refused with a toast, leaving one
		// item and 38.00.
		server.store().find("goods", "id", "101").put("quantity", "1");
		MerchantsActivity menu = menu("火锅", R.id.tv_outside);
		// With an empty cart, the order button starts nothing and only shows a toast.
		assertNull(click(menu, R.id.tv_xiadan));
		assertEquals("请选择想要购买的商品", ShadowToast.getTextOfLatestToast());

		ListView goods = menu.findViewById(R.id.list_order);
		add(goods, 0);
		add(goods, 0);
		assertEquals("商户库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(menu, R.id.tv_number));
		assertEquals("38.00", text(menu, R.id.tv_zj));
	}

	@Test
	public void goodsDetailsOpenTheSingleItemReservationAndInShopOrder() throws Exception {
		MerchantsActivity menu = menu("火锅", R.id.tv_reserve);
		// Tapping a goods image opens its details, passing the goods id 105 as the mSalesOblect
		// extra.
		row(menu.findViewById(R.id.list_order), 0).findViewById(R.id.img_logo).performClick();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals("105", opened.getStringExtra("mSalesOblect"));
		CommoditydetailsActivity details = open(CommoditydetailsActivity.class, opened);
		waitFor(() -> text(details, R.id.tv_name).length() > 0);
		assertEquals("四人套餐", text(details, R.id.tv_name));
		assertEquals("￥198", text(details, R.id.tv_pic));
		// A guest is sent to LoginActivity. After login, the same button opens the reservation
		// with the goods and merchant names.
		assertEquals(LoginActivity.class.getName(), click(details, R.id.tv_reserve).getComponent().getClassName());

		login("13800000000");
		ReserveOrderActivity reserve = click(details, R.id.tv_reserve, ReserveOrderActivity.class);
		assertEquals("四人套餐", text(reserve, R.id.tv_name));
		assertEquals("老街火锅", text(reserve, R.id.tv_sname));
		SingleorderActivity single = click(details, R.id.tv_single, SingleorderActivity.class);
		assertEquals("四人套餐", text(single, R.id.tv_name));
		assertEquals("198", text(single, R.id.tv_pic));
	}

	@Test
	public void cartRemovesALineAndGoesOnToTheOrderScreenOfItsMenu() throws Exception {
		// The first goods has no image: its line shows the placeholder.
		server.store().find("goods", "id", "101").remove("img");
		Locale.setDefault(Locale.GERMANY); // the totals keep their decimal point on a comma locale
		MerchantsActivity menu = menu("火锅", R.id.tv_outside);
		ListView goods = menu.findViewById(R.id.list_order);
		add(goods, 0);
		// This first trip to the cart is left unbuilt. Opening the cart again below must not add
		// the earlier line twice.
		click(menu, R.id.rl_cart);
		// Back from the cart, one more goods: the cart gets each line once.
		add(goods, 1);
		CartActivity cart = click(menu, R.id.rl_cart, CartActivity.class);
		assertEquals(2, ((List<?>) cart.getIntent().getSerializableExtra("list")).size());
		ListView lines = cart.findViewById(R.id.list_order);
		assertEquals(2, lines.getAdapter().getCount());
		// 38 + 28 = 66.00 for two lines. Tapping the first removes 麻辣锅底, leaving 清汤锅底 at 28.00.
		assertEquals("￥66.00", text(cart, R.id.tv_zj));

		lines.performItemClick(row(lines, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("￥28.00", text(cart, R.id.tv_zj));
		Intent order = click(cart, R.id.tv_xiadan);
		assertEquals(OutOrderActivity.class.getName(), order.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<CartObject> sent = (ArrayList<CartObject>) order.getSerializableExtra("list");
		assertEquals(1, sent.size());
		assertEquals("清汤锅底", sent.get(0).name);
		// Even under the German locale the total is sent with a decimal point, as "28.00".
		assertEquals("28.00", order.getStringExtra("zonge"));
		assertEquals("seller1", order.getStringExtra("RegistrationId"));
	}

	@Test
	public void deliveryOrderGoesToTheServerAndTheSellerWithThePickedAddress() throws Exception {
		login("13800000000");
		Locale.setDefault(Locale.GERMANY); // the totals keep their decimal point on a comma locale
		OutOrderActivity order = deliveryOrder();
		// The order screen is already built, so restoring the locale here affects only the checks
		// that follow.
		Locale.setDefault(LOCALE);
		// 38 for the goods plus the delivery fee of 5.
		assertEquals("总计：￥43.00", text(order, R.id.tv_zongji));
		assertEquals("折扣:90%", text(order, R.id.tv_actamount));
		assertEquals("最多可用:4个积分支付部分订单金额", text(order, R.id.tv_integral));
		mapshowActivity map = click(order, R.id.tv_location, mapshowActivity.class);
		waitFor(() -> text(map, R.id.tv_address).contains("青岛市市南区香港中路"));

		pickAddress(order, 0);
		assertEquals("配送距离：0.26km", text(order, R.id.tv_peisong_juli));
		((EditText) order.findViewById(R.id.et_remark)).setText("不要香菜");
		submitHoldingLines(order, () -> {
			order.findViewById(R.id.tv_gopay).performClick();
			confirm();
		});

		Intent opened = shadowOf(order).getNextStartedActivity();
		String number = opened.getStringExtra("order_id");
		JSONObject stored = server.store().order(number);
		assertEquals("1", stored.getString("ordertype"));
		assertEquals("1", stored.getString("member_id"));
		assertEquals("43.00", stored.getString("amount"));
		// The goods at the seller's 90%, the delivery fee in full.
		assertEquals("39.20", stored.getString("actualamount"));
		assertEquals("1", stored.getString("deliver_address"));
		assertEquals("不要香菜", stored.getString("remark"));
		// The push goes out apart from the order reply, so it is awaited. It names the seller's
		// registration id and the new order number.
		waitFor(() -> server.store().pushes().size() == 1);
		assertEquals("seller1", server.store().pushes().get(0).getString("registid"));
		assertEquals(number, server.store().pushes().get(0).getString("billid"));

		OutOrderDetailsActivity details = open(OutOrderDetailsActivity.class, opened);
		ListView lines = details.findViewById(R.id.list_goods);
		waitFor(() -> lines.getAdapter().getCount() == 1);
		assertEquals("麻辣锅底", server.store().where("orderlines", "orderid", number).get(0).getString("goods_name"));
	}

	@Test
	public void deliveryOrderIsRefusedForAGuestWithoutAnAddressOrOutOfRange() throws Exception {
		OutOrderActivity order = deliveryOrder();
		// A guest's pay and address taps both go to LoginActivity before anything is sent.
		assertEquals(LoginActivity.class.getName(), click(order, R.id.tv_gopay).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(order, R.id.tv_address).getComponent().getClassName());

		login("13800000000");
		// The count taken here lets the test show afterwards that neither refused attempt stored
		// an order.
		int orders = server.store().rows("orders").size();
		order.findViewById(R.id.tv_gopay).performClick();
		// Confirming with no address picked shows a toast and sends nothing.
		confirm();
		assertEquals("请确认收货信息", ShadowToast.getTextOfLatestToast());
		// Address 1 lies beyond the merchant's delivery range, so the order is refused and the
		// screen stays open.
		pickAddress(order, 1);
		order.findViewById(R.id.tv_gopay).performClick();
		confirm();
		assertEquals("抱歉，超出该商家配送距离，请您另选商家消费！", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		assertEquals(orders, server.store().rows("orders").size());

		// Another merchant's order screen measures the kept address again: 4.41 km from 海鲜快餐.
		MerchantsActivity other = menu("快餐", R.id.tv_outside);
		add(other.findViewById(R.id.list_order), 0);
		OutOrderActivity again = click(other, R.id.tv_xiadan, OutOrderActivity.class);
		waitFor(() -> text(again, R.id.tv_peisong_juli).equals("配送距离：4.41km"));
	}

	@Test
	public void addressesAreListedAddedAndDeletedByLongPressAndANewOneIsPicked() throws Exception {
		login("13800000000");
		OutOrderActivity order = deliveryOrder();
		ReceivingAddressActivity addresses = click(order, R.id.tv_address, ReceivingAddressActivity.class);
		ListView list = addresses.findViewById(R.id.list_address);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A row reused from the address without a note shows the first address's note.
		View reused = list.getAdapter().getView(0, row(list, 1), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_remark).getVisibility());

		AddressActivity form = click(addresses, R.id.tv_add, AddressActivity.class);
		// An empty form is refused with a toast. Once filled, the form saves a third address for
		// member 1 and finishes.
		form.findViewById(R.id.tv_add).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_name)).setText("王五");
		((EditText) form.findViewById(R.id.et_tel)).setText("13700000000");
		((EditText) form.findViewById(R.id.et_peoper)).setText("青岛市市北区台东三路5号");
		form.findViewById(R.id.tv_add).performClick();
		waitFor(form::isFinishing);
		assertEquals(3, server.store().where("addresses", "member_id", "1").size());

		// On finishing, the form starts a new address list, and the test opens that list.
		ReceivingAddressActivity again = open(ReceivingAddressActivity.class, shadowOf(form).getNextStartedActivity());
		ListView rows = again.findViewById(R.id.list_address);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		// The long-press listener is called directly on a fresh row. It opens the confirm dialog
		// for deleting address 1.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
		synchronized (server.store()) { // the delete is sent and waits
			confirm();
		}
		// Polls the store for up to 500 × 20 ms = 10 s. The looper is never idled here, so the
		// delete's reply stays queued.
		for (int i = 0; i < 500 && server.store().find("addresses", "id", "1") != null; i++) {
			Thread.sleep(20); // the looper stays still: the reply waits in its queue
		}
		assertNull(server.store().find("addresses", "id", "1"));
		// While the refetch is held back, the list still shows three rows. Tapping row 2 picks the
		// new 王五 address.
		synchronized (server.store()) { // deleted, not yet fetched again: a row still picks what it shows
			waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(3, rows.getAdapter().getCount());
			rows.performItemClick(row(rows, 2), 2, 2);
		}
		// Once the refetch lands, the list shows member 1's two remaining addresses.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals(2, server.store().where("addresses", "member_id", "1").size());

		// The new list keeps its choice for the order; the first list's answer, cancelled, comes last.
		order.onActivityResult(order.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertTrue(text(order, R.id.tv_address).contains("王五"));
	}

	@Test
	public void sellerHoursAndTermsShow() throws Exception {
		Intent intent = new Intent().putExtra("sellerid", "1");
		TimeActivity screen = Robolectric.buildActivity(TimeActivity.class, intent).setup().get();
		// Hours and terms come from separate replies, so the wait covers both the fee text and the
		// amount text before any line is checked.
		waitFor(() -> text(screen, R.id.tv_paisong).length() > 0 && text(screen, R.id.tv_jine).length() > 0);

		// Each field shows the seller's value with its label: opening times, a 50 minimum order, a
		// 5 km range and a 5 delivery fee.
		assertEquals("10:00", text(screen, R.id.tv_time1));
		assertEquals("起订金额:50元", text(screen, R.id.tv_jine));
		assertEquals("09:00", text(screen, R.id.tv_time7));
		assertEquals("接单距离:5公里", text(screen, R.id.tv_juli));
		assertEquals("配送费:5元", text(screen, R.id.tv_paisong));
	}
}
