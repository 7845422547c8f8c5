/*
 * Exercises the payment flows: paying an order awaiting payment, the temporary payment started
 * from a merchant page, and account recharge. The order goes payment screen, then method picker,
 * then UnionPay, where JARActivity starts the plug-in's PayActivity. method and unionPay carry
 * each result back by hand with receiveResult, because Robolectric does not chain results between
 * screens built separately. UPPayAssistEx.setTestPayResult("success") is set before a payment that
 * should succeed; the tests that leave it unset expect the flow to end unpaid. Stored rows then
 * show whether the order was paid or the member's balance credited.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.model.MerchantObject;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Payment jobs through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ServerTest {

	/** Picks the method on the method screen the payment screen opens. */
	private static void method(PayorderActivity pay, int method) {
		// rl_payway starts the picker as a screen of its own, whose chosen method comes back as an
		// activity result.
		pay.findViewById(R.id.rl_payway).performClick();
		Intent intent = shadowOf(pay).getNextStartedActivity();
		PaybottomActivity bottom = open(PaybottomActivity.class, intent);
		bottom.findViewById(method).performClick();
		// The picker's result is handed to the payment screen here; without this step tv_payway
		// would keep showing no method.
		shadowOf(pay).receiveResult(intent, shadowOf(bottom).getResultCode(), shadowOf(bottom).getResultIntent());
	}

	/** Runs the UnionPay flow the caller started (JARActivity, then the plug-in) and hands its answer back. */
	private void unionPay(Activity caller) throws Exception {
		// The caller must already have started JARActivity, for example by the click on tv_pay
		// just before.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		JARActivity jar = open(JARActivity.class, intent);
		// JARActivity starts the plug-in only once the main looper has run, hence the wait before
		// the intent is read.
		waitFor(() -> shadowOf(jar).peekNextStartedActivity() != null);
		Intent plugin = shadowOf(jar).getNextStartedActivity();
		Activity payment = open(com.unionpay.uppay.PayActivity.class, plugin);
		// The results make two hops, from the plug-in to JARActivity and then from JARActivity to
		// the caller, each with the intent that started that screen.
		shadowOf(jar).receiveResult(plugin, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		waitFor(jar::isFinishing);
		shadowOf(caller).receiveResult(intent, shadowOf(jar).getResultCode(), shadowOf(jar).getResultIntent());
	}

	/** The payment screen of an order awaiting payment, opened from its details, with its amount loaded. */
	private PayorderActivity payOrder(String orderid) throws Exception {
		OutOrderDetailsActivity details = open(OutOrderDetailsActivity.class, new Intent().putExtra("order_id", orderid));
		// Only in state 待支付 does tv_zf open the payment screen; a different state would give a
		// different screen and fail the typed click.
		waitFor(() -> text(details, R.id.tv_states).equals("待支付"));
		PayorderActivity pay = click(details, R.id.tv_zf, PayorderActivity.class);
		// ￥ in tv_amount means the order's amount has loaded.
		waitFor(() -> text(pay, R.id.tv_amount).contains("￥"));
		return pay;
	}

	@Test
	public void paidOrderIsMarkedPaidOnTheServer() throws Exception {
		login("13800000000");
		PayorderActivity pay = payOrder("D1002");
		assertEquals("支付金额：￥30.00", text(pay, R.id.tv_amount));
		method(pay, R.id.rl_yl);
		assertEquals("银联支付", text(pay, R.id.tv_payway));
		UPPayAssistEx.setTestPayResult("success");
		pay.findViewById(R.id.tv_pay).performClick();
		unionPay(pay);

		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		JSONObject order = server.store().order("D1002");
		assertEquals("1", order.getString("paystate"));
		// Paying an ordinary order with rl_yl stores payway "2" and moves it to orderstate "8".
		assertEquals("2", order.getString("payway"));
		assertEquals("8", order.getString("orderstate"));
	}

	@Test
	public void unpaidOrNoMethodLeavesTheOrderUnpaid() throws Exception {
		login("13800000000");
		PayorderActivity pay = payOrder("D1002");
		// With no method chosen, pay only warns and starts nothing.
		pay.findViewById(R.id.tv_pay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).peekNextStartedActivity());

		method(pay, R.id.rl_yl);
		pay.findViewById(R.id.tv_pay).performClick();
		// No success result is set in this test, and the expected toast is the user-cancel one.
		unionPay(pay);
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals("0", server.store().order("D1002").getString("paystate"));
		// Paystate and orderstate keep their stored values "0" and "5" after the cancel.
		assertEquals("5", server.store().order("D1002").getString("orderstate"));
	}

	/** The merchant page's temporary payment screen. */
	private PayActivity temporaryPayment(String sellerId) {
		// A round trip through JSON text turns the store's merchant row into the MerchantObject
		// extra the page reads.
		MerchantObject seller = JSON.parseObject(server.store().find("merchants", "id", sellerId).toJSONString(),
				MerchantObject.class);
		MerchantdetailsActivity page = open(MerchantdetailsActivity.class,
				new Intent().putExtra("mMerchantObject", seller));
		return click(page, R.id.tv_pay, PayActivity.class);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void temporaryPaymentMakesAnOrderThenPaysIt() throws Exception {
		login("13800000000");
		PayActivity screen = temporaryPayment("5");
		type(screen, R.id.tv_tel, "13800000000");
		type(screen, R.id.tv_pic, "66.5");
		type(screen, R.id.tv_remark, "水果篮");
		screen.findViewById(R.id.tv_pay).performClick();
		// The screen finishes once the order is made and hands over to the payment screen with
		// type "4" and the new order id.
		waitFor(screen::isFinishing);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("4", intent.getStringExtra("type"));
		String orderid = intent.getStringExtra("order_id");
		// Both the order and its awaiting-payment state are confirmed before paying.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("支付订单提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject order = server.store().order(orderid);
		assertEquals("4", order.getString("ordertype"));
		assertEquals("5", order.getString("seller_id"));
		assertEquals("13800000000", order.getString("cell_no"));
		assertEquals("水果篮", order.getString("comments"));

		// The handed-over intent is opened directly, as the system would start it.
		PayorderActivity pay = open(PayorderActivity.class, intent);
		waitFor(() -> text(pay, R.id.tv_amount).contains("￥"));
		assertEquals("支付金额：￥66.50", text(pay, R.id.tv_amount));
		method(pay, R.id.rl_yl);
		UPPayAssistEx.setTestPayResult("success");
		pay.findViewById(R.id.tv_pay).performClick();
		unionPay(pay);
		// order is not fetched again, so the test relies on it being the store's own row; a
		// temporary payment ends at orderstate "6", not "8".
		assertEquals("1", order.getString("paystate"));
		assertEquals("6", order.getString("orderstate"));
	}

	@Test
	public void temporaryPaymentWithAnEmptyFieldOrOfflineOnlyWarnsAndAGuestIsSentToLogin() throws Exception {
		login("13800000000");
		// The number of stored orders before, to prove below that no invalid attempt created one.
		int orders = server.store().rows("orders").size();
		PayActivity screen = temporaryPayment("5");
		String[] warnings = { "请输入联系电话", "请输入支付金额", "请输入支付原因" };
		int[] fields = { R.id.tv_tel, R.id.tv_pic, R.id.tv_remark };
		// Each click warns about the first empty field, and the field is then filled with "1", so
		// the next click moves on to the next field; after the loop all three are filled.
		for (int i = 0; i < fields.length; i++) {
			screen.findViewById(R.id.tv_pay).performClick();
			assertEquals(warnings[i], ShadowToast.getTextOfLatestToast());
			type(screen, fields[i], "1");
		}
		ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the screen counts as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		screen.findViewById(R.id.tv_pay).performClick();
		assertEquals("请检查网络连接状态", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).peekNextStartedActivity());
		assertEquals(orders, server.store().rows("orders").size());

		// The network is still off, and the guest is expected to be sent to LoginActivity all the
		// same.
		MyApplication.is_login = false;
		screen.findViewById(R.id.tv_pay).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The recharge screen, from the account's 充值. */
	private RechargeActivity recharge(String amount) {
		// Returns right after the click on tv_recharge, so the caller decides whether to run the
		// UnionPay flow.
		AccountActivity account = open(AccountActivity.class, new Intent());
		RechargeActivity screen = click(account, R.id.tv_recharge, RechargeActivity.class);
		type(screen, R.id.et_amount, amount);
		screen.findViewById(R.id.tv_recharge).performClick();
		return screen;
	}

	@Test
	public void paidRechargeCreditsTheMember() throws Exception {
		login("13800000000");
		// The number of recharge logs before, so exactly one new one can be checked.
		int recharges = server.store().where("moneylogs", "kind", "recharge").size();
		UPPayAssistEx.setTestPayResult("success");
		RechargeActivity screen = recharge("100");
		unionPay(screen);

		assertEquals(101, shadowOf(screen).getResultCode());
		// The member starts at 200.00 (see the unpaid test), so a paid recharge of 100 leaves
		// 300.00, and result code 101 comes back.
		assertEquals("300.00", server.store().member("1").getString("amount"));
		assertEquals(recharges + 1, server.store().where("moneylogs", "kind", "recharge").size());
	}

	@Test
	public void unpaidOrNoAmountRechargeCreditsNothing() throws Exception {
		login("13800000000");
		// An amount of "0" is refused before any payment screen starts.
		RechargeActivity empty = recharge("0");
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).peekNextStartedActivity());

		RechargeActivity screen = recharge("100");
		unionPay(screen);
		assertFalse(screen.isFinishing());
		// An unpaid recharge leaves the screen open and the balance at 200.00.
		assertEquals("200.00", server.store().member("1").getString("amount"));
	}
}
