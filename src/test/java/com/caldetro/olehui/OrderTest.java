/*
 * Exercises the member's order screens end to end: the order list with its four tabs, the details
 * of each order type, confirming receipt, rating, cancelling with a reason, the seller's map, call
 * and share actions, and the money records. Each test seeds or edits rows through server.store()
 * and then drives the real activities. It waits on the main looper until the replies arrive, and
 * checks both the screen and the stored rows. Helpers from ServerTest open screens, follow clicks
 * and log a stored member in; most tests call login first because the screens they open need a
 * member.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.model.OrderObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Order jobs through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ServerTest {

	@Test
	public void myOrdersShowTheFourListsWithCountsRefreshAndOpenAnOrder() throws Exception {
		login("13800000000");
		// The three-argument click fails unless tv_order really started OrderActivity, and then
		// builds that screen from the same intent.
		OrderActivity orders = click(open(MainActivity.class, new Intent()), R.id.tv_order, OrderActivity.class);
		ListView list = orders.findViewById(R.id.list_order);
		// The counts and the last tab's list load on resume; each tab then answers with a new list.
		waitFor(() -> text(orders, R.id.tv_pay).length() > "临时支付".length() && list.getAdapter().getCount() > 0);
		assertEquals("外卖3/6", text(orders, R.id.tv_outside));
		assertEquals("预订3/4", text(orders, R.id.tv_reserve));
		assertEquals("店内点单2/3", text(orders, R.id.tv_single));
		assertEquals("临时支付2", text(orders, R.id.tv_pay));

		int[] tabs = { R.id.tv_outside, R.id.tv_reserve, R.id.tv_single, R.id.tv_pay };
		String[] newest = { "D1006", "R2004", "S3003", "P4002" };
		// Each tab must replace the adapter, which the reference check against before catches, and
		// its first row must be that type's newest order; without the reference check the previous
		// tab's full list could satisfy the wait.
		for (int i = 0; i < tabs.length; i++) {
			ListAdapter before = list.getAdapter();
			orders.findViewById(tabs[i]).performClick();
			// i changes in the loop, so the lambda needs this effectively final copy of the
			// expected id.
			String first = newest[i];
			waitFor(() -> list.getAdapter() != before && first.equals(((OrderObject) list.getAdapter().getItem(0)).orderid));
		}
		// The last tab clicked is tv_pay, so the list now holds the two temporary payments, P4002
		// first and P4001 second.
		assertEquals(2, list.getAdapter().getCount());

		// The seller finishes the open temporary payment; a refresh shows it.
		server.store().order("P4001").put("orderstate", "6");
		orders.findViewById(R.id.tv_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2 && state(list, 1).equals("支付成功"));

		// Position 1 is P4001, the row whose state changed; the intent that follows proves that.
		list.performItemClick(list, 1, 1);
		Intent details = shadowOf(orders).getNextStartedActivity();
		assertEquals(OutOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("P4001", details.getStringExtra("order_id"));
	}

	/**
	 * Builds a fresh row with a null convertView and reads tv_state from it, so the list need not
	 * be laid out or attached.
	 */
	private static String state(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_state)).getText()
				.toString();
	}

	/**
	 * tv_orderid showing the requested id means the details reply has been applied, so callers can
	 * read the other fields at once.
	 */
	private OutOrderDetailsActivity details(String orderid) throws Exception {
		OutOrderDetailsActivity screen = open(OutOrderDetailsActivity.class, new Intent().putExtra("order_id", orderid));
		waitFor(() -> text(screen, R.id.tv_orderid).equals(orderid));
		return screen;
	}

	@Test
	public void detailsShowStateGoodsAndCommentsForEveryOrderType() throws Exception {
		login("13800000000");
		// One order of each prefix paired with its expected tv_states text; S3003 is expected to
		// show an empty state.
		String[][] cases = { { "D1003", "待签收" }, { "R2001", "商家待确认" }, { "S3003", "" }, { "P4001", "待支付" } };
		for (String[] c : cases) {
			OutOrderDetailsActivity screen = details(c[0]);
			ListView goods = screen.findViewById(R.id.list_goods);
			// The expected number of goods rows comes from the store's orderlines for that order,
			// so the test follows the seed data.
			int lines = server.store().where("orderlines", "orderid", c[0]).size();
			waitFor(() -> goods.getAdapter().getCount() == lines);
			// c[0] is the assertion message, so a failure names the order.
			assertEquals(c[0], c[1], text(screen, R.id.tv_states));
			JSONObject order = server.store().order(c[0]);
			// The stored amount string appears after ￥ unchanged, with no reformatting expected.
			assertEquals("￥" + order.getString("amount"), text(screen, R.id.tv_money));
			assertEquals("商家名称:" + order.getString("name"), text(screen, R.id.tv_sname));
		}
		// The finished in-shop order shows its comments, by a member without an avatar; the second has
		// no service rating, and shows none on a row reused from the first.
		server.store().member("1").remove("avatar");
		// Cloning keeps the stored first comment unchanged while the copy gets its own values.
		JSONObject unrated = (JSONObject) server.store().find("comments", "orderid", "S3003").clone();
		unrated.remove("id");
		unrated.put("rating_service", "0.0");
		server.store().insert("comments", unrated);
		OutOrderDetailsActivity rated = details("S3003");
		ListView comments = rated.findViewById(R.id.list_pj);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, rated.findViewById(R.id.tv_pjls).getVisibility());
		// Passing position 0's row as convertView is how ListView recycles rows, so any text left
		// in tv_fuwu would come from the first comment.
		View reused = comments.getAdapter().getView(1, comments.getAdapter().getView(0, null, comments), comments);
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_fuwu)).getText().toString());
		waitFor(() -> rated.findViewById(R.id.tv_evaluate).getVisibility() == View.GONE);
	}

	@Test
	public void receiptIsConfirmedThenTheOrderIsEvaluated() throws Exception {
		login("13800000000");
		OutOrderDetailsActivity screen = details("D1003");
		// In state 待签收 the tv_zf button reads 签收 and confirms receipt rather than paying.
		assertEquals("签收", text(screen, R.id.tv_zf));
		screen.findViewById(R.id.tv_zf).performClick();
		waitFor(() -> text(screen, R.id.tv_states).equals("已签收"));
		assertEquals("6", server.store().order("D1003").getString("orderstate"));
		assertEquals("我要评价", text(screen, R.id.tv_evaluate));

		// The intent is kept rather than opened at once because receiveResult below must be given
		// the same request intent.
		Intent intent = click(screen, R.id.tv_evaluate);
		EvaluateActivity evaluate = open(EvaluateActivity.class, intent);
		for (int bar : new int[] { R.id.rb_quality, R.id.rb_service, R.id.rb_distribution }) {
			((RatingBar) evaluate.findViewById(bar)).setRating(4);
		}
		((EditText) evaluate.findViewById(R.id.et_comment)).setText("送得很快");
		evaluate.findViewById(R.id.tv_submit).performClick();
		waitFor(evaluate::isFinishing);
		// Robolectric does not pass results between screens built separately, so the rating
		// screen's result code and data are handed to the details screen by hand.
		shadowOf(screen).receiveResult(intent, shadowOf(evaluate).getResultCode(), shadowOf(evaluate).getResultIntent());

		JSONObject order = server.store().order("D1003");
		assertEquals("1", order.getString("iscomment"));
		assertEquals("送得很快", order.getString("comment"));
		ListView comments = screen.findViewById(R.id.list_pj);
		// After the result arrives the details reload: the new comment appears and the 我要评价 button
		// is hidden.
		waitFor(() -> comments.getAdapter().getCount() == 1
				&& screen.findViewById(R.id.tv_evaluate).getVisibility() == View.GONE);

		// A finished reservation is rated on the shop's environment, not on delivery.
		OutOrderDetailsActivity reserved = details("R2004");
		EvaluateActivity rating = click(reserved, R.id.tv_evaluate, EvaluateActivity.class);
		// ll_distribution is hidden for a reservation, and rb_environment takes its place in the
		// loop below.
		assertEquals(View.GONE, rating.findViewById(R.id.ll_distribution).getVisibility());
		for (int bar : new int[] { R.id.rb_quality, R.id.rb_service, R.id.rb_environment }) {
			((RatingBar) rating.findViewById(bar)).setRating(5);
		}
		rating.findViewById(R.id.tv_submit).performClick();
		waitFor(rating::isFinishing);
		// A rating of 5 on the bar is stored as the text "5.0".
		assertEquals("5.0", server.store().order("R2004").getString("rating_environment"));
	}

	@Test
	public void sellerOnTheMapCallAndShare() throws Exception {
		// No login here: the details, map, call and share work for a guest.
		OutOrderDetailsActivity screen = details("D1001");
		JSONObject seller = server.store().find("merchants", "id", "1");
		MapActivity map = click(screen, R.id.tv_addressimage, MapActivity.class);
		assertEquals(seller.getString("lat"), map.getIntent().getStringExtra("lat"));
		assertEquals(seller.getString("lng"), map.getIntent().getStringExtra("lng"));
		assertEquals("商家地址：" + seller.getString("address"), text(map, R.id.tv_address));

		// The call intent is only checked, never opened, so no dialer is needed.
		Intent call = click(screen, R.id.tv_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + seller.getString("phone"), call.getDataString());

		Intent share = click(screen, R.id.btn_fx);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void reasonCancelsTheOrderAndAnswers101() throws Exception {
		// For D1001 the tv_evaluate button opens the reason screen instead of the rating screen.
		JuJueActivity screen = click(details("D1001"), R.id.tv_evaluate, JuJueActivity.class);
		((EditText) screen.findViewById(R.id.et_content)).setText("不想要了");
		screen.findViewById(R.id.tv_submit).performClick();
		waitFor(screen::isFinishing);

		assertEquals(101, shadowOf(screen).getResultCode());
		// The stored orderstate becomes "3" and note keeps the typed reason word for word.
		assertEquals("3", server.store().order("D1001").getString("orderstate"));
		assertEquals("不想要了", server.store().order("D1001").getString("note"));
	}

	@Test
	public void nothingBreaksWhileTheServerHasNotAnswered() {
		login("13800000000");
		synchronized (server.store()) { // no reply comes until the end
			OutOrderDetailsActivity details = open(OutOrderDetailsActivity.class, new Intent().putExtra("order_id", "D1001"));
			// Before the details reply has arrived, neither button may start a screen; a null
			// intent shows that nothing was started.
			assertNull(click(details, R.id.tv_evaluate));
			assertNull(click(details, R.id.tv_addressimage));

			ActivityController<ReturnListActivity> returns = Robolectric.buildActivity(ReturnListActivity.class).setup();
			// Taken right after setup, this is the loading dialog ReturnListActivity shows while
			// its request is still waiting.
			Dialog loading = ShadowDialog.getLatestDialog();
			// Tearing the screen down before any reply must close the loading dialog rather than
			// leave it showing on a destroyed screen.
			returns.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	/** The total under the list, once the list has loaded. */
	private static String total(Activity screen, int list) throws Exception {
		// Waiting for rows first means tv_sumgold is read only after the reply that filled the
		// list.
		waitFor(() -> ((ListView) screen.findViewById(list)).getAdapter().getCount() > 0);
		return text(screen, R.id.tv_sumgold);
	}

	@Test
	public void moneyRecordsShowTheirTotalsAndOpenTheOrder() throws Exception {
		login("13800000000");
		AccountActivity account = open(AccountActivity.class, new Intent());
		HistoryActivity paid = click(account, R.id.rl_history, HistoryActivity.class);
		assertEquals("￥456.80", total(paid, R.id.list_history));
		ListView rows = paid.findViewById(R.id.list_history);
		assertEquals(7, rows.getAdapter().getCount());
		// Row 0 is the newest paid record, P4002, and a click on it opens its details.
		rows.performItemClick(rows, 0, 0);
		Intent order = shadowOf(paid).getNextStartedActivity();
		assertEquals(OutOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("P4002", order.getStringExtra("order_id"));

		AmountListActivity cash = click(account, R.id.rl_amount, AmountListActivity.class);
		// HistoryActivity serves several record kinds; the title tells which one was opened.
		HistoryActivity cancelled = click(cash, R.id.rl_cancle, HistoryActivity.class);
		assertEquals("取消订单金额", text(cancelled, R.id.tv_title));
		assertEquals("￥57.00", total(cancelled, R.id.list_history));
		// Large recharges: as a float, 45678.90 + 20000.20 shows 65679.09.
		JSONObject recharge = server.store().find("moneylogs", "id", "8");
		// The copy is cloned before the original row is changed, so it keeps the old fields and
		// its own money, 20000.20.
		server.store().insert("moneylogs", ((JSONObject) recharge.clone()).fluentPut("id", "").fluentPut("money", "20000.20"));
		recharge.put("money", "45678.90");
		HistoryActivity balance = click(cash, R.id.rl_payamount, HistoryActivity.class);
		assertEquals("余额消费记录", text(balance, R.id.tv_title));
		// 45678.90 + 20000.20 is exactly 65679.10 in decimal, so this total fails if the amounts
		// are summed with float rounding.
		assertEquals("￥65679.10", total(balance, R.id.list_history));
		server.store().find("returns", "id", "1").put("money", "1.02");
		ReturnListActivity returns = click(cash, R.id.rl_seller, ReturnListActivity.class);
		// The changed 1.02 is part of the ￥7.42 total, which checks that cents are summed exactly
		// in the return list too.
		assertEquals("￥7.42", total(returns, R.id.list_jine));
	}
}
