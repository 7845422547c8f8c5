/*
 * Drives each checkout path through the real screens. A cart built on a seller's menu leads to the
 * reservation or in-shop order screen, a goods details page leads to the single-item order
 * screens, and the submit screen leads to payment. Helpers click a button, take the next started
 * intent and open the following screen with it, so each step needs the one before it to have run.
 * Results are checked on screen text and on the order and order-line rows the server stores. The
 * cart and reservation fields on MyApplication are static and shared, so they are reset before
 * each test, and the default locale is restored after each test.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.model.SellerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** Checkout jobs through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ServerTest {

	/**
	 * Read once when the class loads, before any test changes it, so restoreLocale always returns
	 * to the default the run started with.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	@Before
	public void emptyCart() {
		// The static cart would otherwise carry goods between tests, while totals such as 198.00
		// assume exactly one item.
		MyApplication.myCart.clear();
		MyApplication.yuyueid = "";
		MyApplication.reserveinfo = "";
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	/** Opens seller 1's menu of the type, puts the first goods in the cart and goes on to the order screen. */
	private Intent cart(String type) throws Exception {
		Intent intent = new Intent().putExtra("id", "1").putExtra("name", "老街火锅").putExtra("type", type)
				.putExtra("address", "青岛市市南区中山路100号").putExtra("RegistrationId", "seller1");
		// Holds the current reference because the wait compares by identity, so only a newly
		// assigned SellerInfo counts as this visit's terms.
		SellerInfo before = MyApplication.sInfos;
		MerchantsActivity menu = open(MerchantsActivity.class, intent);
		ListView goods = menu.findViewById(R.id.list_order);
		// A reservation also waits for the seller's terms (the minimum order) of this visit.
		waitFor(() -> goods.getAdapter().getCount() > 0 && (!type.equals("2") || MyApplication.sInfos != before));
		// Builds the first row straight from the adapter and clicks its add button, putting one of
		// the first goods in the cart.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_add).performClick();
		menu.findViewById(R.id.tv_xiadan).performClick();
		// The intent is returned unopened, so the caller chooses which order screen class to open
		// with it.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Picks the member's first address as the contact on the screen's picker. */
	private void pickContact(Activity screen, int picker) throws Exception {
		screen.findViewById(picker).performClick();
		// The picker starts the address list, and its intent is kept so the result can be fed back
		// against it.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ReceivingAddressActivity addresses = open(ReceivingAddressActivity.class, intent);
		ListView list = addresses.findViewById(R.id.list_address);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(list, 0, 0);
		// Robolectric does not pass results between activities on its own, so the chosen address
		// is handed back to the screen by hand.
		shadowOf(screen).receiveResult(intent, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
	}

	/** Picks the arrival date, then the time, on the chained pickers. */
	private static void pickTime(ReserveListActivity screen) {
		screen.findViewById(R.id.et_peoper).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so index 5 shows as 06 in the field.
		date.updateDate(2030, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work queued on the main looper, so that the time picker chained from the date
		// button is showing before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Flushes the looper again so the field text is set before callers read it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<JSONObject> lines(String orderid) {
		return server.store().where("orderlines", "orderid", orderid);
	}

	@Test
	public void reservationFromTheCartIsSubmittedWithContactTimeAndLines() throws Exception {
		login("13800000000");
		// Type "2" builds the cart for the reservation screen, and the stored ordertype is checked
		// as "2" below.
		ReserveListActivity screen = open(ReserveListActivity.class, cart("2"));
		assertEquals("总计：￥198.00", text(screen, R.id.tv_zongji));
		assertEquals("提示：起订金额50元", text(screen, R.id.tv_ts));
		waitFor(() -> text(screen, R.id.tv_integral).length() > 0);
		assertEquals("折扣:90%", text(screen, R.id.tv_actamount));

		pickContact(screen, R.id.tv_reserve1);
		assertEquals("联系人:张三  联系电话:13800000000", text(screen, R.id.tv_reserve1));
		pickTime(screen);
		assertEquals("2030/06/01 18:30", text(screen, R.id.et_peoper));
		((EditText) screen.findViewById(R.id.et_remark)).setText("靠窗");
		submitHoldingLines(screen, () -> screen.findViewById(R.id.tv_reserve).performClick());

		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(OutOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		JSONObject order = server.store().order(details.getStringExtra("order_id"));
		assertEquals("2", order.getString("ordertype"));
		assertEquals("198.00", order.getString("amount"));
		// The 198.00 total at the 90% discount gives 198.00 × 0.9 = 178.20.
		assertEquals("178.20", order.getString("actualamount"));
		assertEquals("1", order.getString("appointment_arrangement_id"));
		assertEquals("2030/06/01 18:30", order.getString("time"));
		assertEquals("靠窗", order.getString("remark"));
		// The order lines may be stored after the order row, so this polls until the single cart
		// item's line appears.
		waitFor(() -> lines(order.getString("orderid")).size() == 1);
		assertEquals("四人套餐", lines(order.getString("orderid")).get(0).getString("goods_name"));
		// A successful submit empties the shared cart.
		assertEquals(0, MyApplication.myCart.size());
	}

	@Test
	public void reservationOnlyWarnsUntilContactTimeAndMinimumAreMet() throws Exception {
		login("13800000000");
		JSONObject terms = server.store().find("sellerinfos", "id", "2");
		// A minimum of 199 is above the 198.00 total, so only the last of the three checks fails
		// once contact and time are set.
		terms.put("mini_ount", "199");
		int orders = server.store().rows("orders").size();
		ReserveListActivity below = open(ReserveListActivity.class, cart("2"));
		waitFor(() -> text(below, R.id.tv_integral).length() > 0);
		below.findViewById(R.id.tv_reserve).performClick();
		// Each click warns about the first requirement still missing, in the order contact, then
		// time, then minimum.
		assertEquals("请选择预约信息", ShadowToast.getTextOfLatestToast());
		pickContact(below, R.id.tv_reserve1);
		below.findViewById(R.id.tv_reserve).performClick();
		assertEquals("请输入到店时间", ShadowToast.getTextOfLatestToast());
		pickTime(below);
		below.findViewById(R.id.tv_reserve).performClick();
		assertEquals("订单金额不得低于起订金额", ShadowToast.getTextOfLatestToast());
		// None of the warned clicks created an order row.
		assertEquals(orders, server.store().rows("orders").size());

		// A total equal to the minimum is not below it: the order goes through (the contact is remembered).
		terms.put("mini_ount", "198");
		// Without clearing, cart() would add a second item to the leftover one and double the
		// total to 396.00.
		MyApplication.myCart.clear();
		ReserveListActivity at = open(ReserveListActivity.class, cart("2"));
		waitFor(() -> text(at, R.id.tv_integral).length() > 0);
		pickTime(at);
		at.findViewById(R.id.tv_reserve).performClick();
		// The screen finishes only after the submit goes through.
		waitFor(at::isFinishing);
		assertEquals(orders + 1, server.store().rows("orders").size());
	}

	@Test
	public void aGuestIsSentToLoginFromTheCartCheckouts() throws Exception {
		// No login has been done, so both screens run as a guest.
		ReserveListActivity reserve = open(ReserveListActivity.class, cart("2"));
		// Clearing here means the in-shop cart holds only its own item.
		MyApplication.myCart.clear();
		SingleListActivity single = open(SingleListActivity.class, cart("3"));
		for (Activity screen : new Activity[] { reserve, single }) {
			screen.findViewById(R.id.tv_reserve).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void inShopOrderFromTheCartIsSubmittedWithLines() throws Exception {
		login("13800000000");
		SingleListActivity screen = open(SingleListActivity.class, cart("3"));
		// One type-3 item at 12.00.
		assertEquals("总计：￥12.00", text(screen, R.id.tv_zongji));
		((EditText) screen.findViewById(R.id.et_remark)).setText("少辣");
		waitFor(() -> text(screen, R.id.tv_integral).length() > 0);
		submitHoldingLines(screen, () -> screen.findViewById(R.id.tv_reserve).performClick());

		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(OutOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		JSONObject order = server.store().order(details.getStringExtra("order_id"));
		assertEquals("3", order.getString("ordertype"));
		assertEquals("12.00", order.getString("amount"));
		assertEquals("少辣", order.getString("remark"));
		waitFor(() -> lines(order.getString("orderid")).size() == 1);
		assertEquals("鸭血", lines(order.getString("orderid")).get(0).getString("goods_name"));
		assertEquals(0, MyApplication.myCart.size());
	}

	/** Opens the goods details and goes on with the button to the single-item order screen. */
	private Intent goods(String id, int button) throws Exception {
		CommoditydetailsActivity details = open(CommoditydetailsActivity.class,
				new Intent().putExtra("mSalesOblect", id));
		// Polls until the button is enabled before clicking it.
		waitFor(() -> details.findViewById(button).isEnabled());
		details.findViewById(button).performClick();
		return shadowOf(details).getNextStartedActivity();
	}

	/** The payment screen the order screen went on to, once its amount has loaded. */
	private PayorderActivity payment(Activity screen) throws Exception {
		// The order screen finishes once its order is made, so the intent it started last is the
		// one for the payment screen.
		waitFor(screen::isFinishing);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		PayorderActivity pay = open(PayorderActivity.class, intent);
		// Polls until the amount text carries the currency sign before returning.
		waitFor(() -> text(pay, R.id.tv_amount).contains("￥"));
		return pay;
	}

	@Test
	public void singleItemReservationNeedsAContactThenGoesOnToPayTheTotal() throws Exception {
		login("13800000000");
		Locale.setDefault(Locale.GERMANY); // the total keeps its decimal point on a comma locale
		ReserveOrderActivity screen = open(ReserveOrderActivity.class, goods("105", R.id.tv_reserve));
		// The total 396.00 and the stored quantity 2 show that one add from the starting quantity
		// gives 2 × 198.00.
		screen.findViewById(R.id.tv_add).performClick();
		assertEquals("396.00", text(screen, R.id.tv_zongji));
		// The click warns because no contact has been picked yet.
		screen.findViewById(R.id.tv_reserve).performClick();
		assertEquals("请选择预约信息", ShadowToast.getTextOfLatestToast());
		pickContact(screen, R.id.tv_reserve1);
		screen.findViewById(R.id.tv_reserve).performClick();

		PayorderActivity pay = payment(screen);
		JSONObject order = server.store().order(pay.getIntent().getStringExtra("order_id"));
		assertEquals("2", order.getString("ordertype"));
		assertEquals("396.00", order.getString("amount"));
		assertEquals("1", order.getString("appointment_arrangement_id"));
		assertEquals("2", lines(order.getString("orderid")).get(0).getString("quantity"));
		assertEquals("预订订单", text(pay, R.id.tv_type));
		// The goods at 老街火锅's discount of 90%.
		assertEquals("支付金额：￥356.40", text(pay, R.id.tv_amount));
	}

	@Test
	public void singleItemInShopOrderGoesOnToPayTheTotal() throws Exception {
		login("13800000000");
		Locale.setDefault(Locale.GERMANY); // the total keeps its decimal point on a comma locale
		SingleorderActivity screen = open(SingleorderActivity.class, goods("107", R.id.tv_single));
		// Two adds and one subtract leave a quantity of 2, and 2 × 12.00 = 24.00.
		screen.findViewById(R.id.tv_add).performClick();
		screen.findViewById(R.id.tv_add).performClick();
		screen.findViewById(R.id.tv_jian).performClick();
		assertEquals("24.00", text(screen, R.id.tv_zongji));
		((EditText) screen.findViewById(R.id.et_remark)).setText("打包");
		screen.findViewById(R.id.tv_reserve).performClick();

		PayorderActivity pay = payment(screen);
		JSONObject order = server.store().order(pay.getIntent().getStringExtra("order_id"));
		assertEquals("3", order.getString("ordertype"));
		assertEquals("24.00", order.getString("amount"));
		assertEquals("打包", order.getString("remark"));
		assertEquals("2", lines(order.getString("orderid")).get(0).getString("quantity"));
		assertEquals("店内点单", text(pay, R.id.tv_type));
		// The 24.00 total at the 90% discount gives 24.00 × 0.9 = 21.60.
		assertEquals("支付金额：￥21.60", text(pay, R.id.tv_amount));
	}

	@Test
	public void submitScreenOpensTheAddressListAndPayment() {
		login("13800000000");
		// Opened with an empty intent, so the screen has no order of its own.
		SubmitorderActivity screen = open(SubmitorderActivity.class, new Intent());
		screen.findViewById(R.id.tv_address).performClick();
		assertEquals(ReceivingAddressActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.tv_gopay).performClick();
		PayorderActivity pay = open(PayorderActivity.class, shadowOf(screen).getNextStartedActivity());
		// The payment screen opened from here shows the tip and hides the order block.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_tip).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.ll_order).getVisibility());
	}
}
