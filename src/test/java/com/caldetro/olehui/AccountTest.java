/*
 * Drives the account screens end to end under Robolectric. Each test builds real activities, types
 * into their fields, clicks their buttons and follows the Intents they start, then checks both the
 * screen and the rows in server.store(). Server replies arrive asynchronously, so every step that
 * depends on one is wrapped in waitFor with a condition on the screen or on a toast. Tests log in
 * either through the login screen with logIn or through the base class's login helper, which
 * account() uses before opening the account screen. Several checks read static state that the
 * screens set, such as MyApplication.is_login, MyApplication.user and the push alias.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Arrays;

/** Account jobs through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	/**
	 * Replaces the field's whole text in one step; the cast fails if the id does not belong to an
	 * EditText.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(View parent, int id) {
		// Works on any view tree, a list row included, and returns the text as a plain String.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A row of a list as it shows. */
	private static View row(ListView list, int position) {
		// Passing no recycled view makes the adapter build a fresh row, so the result shows only
		// that position's data, whatever is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The last SMS code the SMSSDK stand-in logged for the phone, or null. */
	private static String smsCode(String phone) {
		String code = null;
		// Reads every line logged under the SMSSDK tag and keeps overwriting code, so the latest
		// match wins; the prefix includes the phone, so codes for other phones never match.
		// Example: "code for P: 1234" gives "1234".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.startsWith("code for " + phone + ": ")) {
				code = item.msg.substring(("code for " + phone + ": ").length());
			}
		}
		return code;
	}

	private static String alias() {
		// Reads the static field named alias in JPushInterface by reflection, so the test sees
		// what the app last set.
		return ReflectionHelpers.getStaticField(JPushInterface.class, "alias");
	}

	private static void idle() {
		// Runs every task already queued on the main looper, such as dialog clicks and broadcast
		// receivers, before the test checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Types phone and password on the login screen and logs in; answers whether it finished. */
	private static boolean logIn(LoginActivity screen, String phone, String password) throws Exception {
		type(screen, R.id.et_tel, phone);
		type(screen, R.id.et_pwd, password);
		// The toast is reset first so an older toast cannot end the wait early. The wait then ends
		// on whichever comes first: the screen finishing on success, or any toast on failure.
		ShadowToast.reset();
		screen.findViewById(R.id.btn_login).performClick();
		waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return screen.isFinishing();
	}

	private AccountActivity account() {
		// Logs the member in through the base class rather than the screen, then runs the account
		// screen through its whole setup.
		login("13800000000");
		return Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	// ---- login -------------------------------------------------------------------------

	@Test
	public void guestLogsInFromTheLauncherWithRememberMeAndPushAlias() throws Exception {
		// Clears the alias first, so the wait further down proves that this login set it.
		JPushInterface.setAlias(app(), "", null);
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher's account link must open the login screen; the tick on cb turns remember-me
		// on before the login.
		LoginActivity screen = click(launcher, R.id.tv_account, LoginActivity.class);
		((CheckBox) screen.findViewById(R.id.cb)).performClick();

		assertTrue(logIn(screen, "13800000000", "123456"));
		// The login screen returns RESULT_OK to the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(MyApplication.is_login);
		assertEquals("1", MyApplication.user.getId());
		// The alias is set asynchronously, so the test waits for it instead of asserting at once.
		waitFor(() -> "13800000000".equals(alias()));
		// A second, fresh login screen shows that the phone and the remember-me tick were stored
		// and are not just held by the first screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000000", text(again, R.id.et_tel));
		assertTrue(((CheckBox) again.findViewById(R.id.cb)).isChecked());
	}

	@Test
	public void wrongPasswordStaysAGuest() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// A wrong password ends the wait with the server's failure toast; the screen stays open
		// and no user is logged in.
		assertFalse(logIn(screen, "13800000000", "654321"));
		assertEquals("用户名不存在或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.is_login);
	}

	@Test
	public void guestIsSentToLoginAndTheScreenClosesWithoutOne() {
		// Each of these screens, opened with no one logged in, must start the login screen
		// straight away, and cancelling that login must close the screen instead of leaving it
		// empty.
		for (Class<? extends Activity> needsUser : Arrays.asList(NewActivity.class, CollectActivity.class,
				MyCommentActivity.class, ShareActivity.class)) {
			Activity screen = Robolectric.buildActivity(needsUser).setup().get();
			Intent login = shadowOf(screen).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
			assertTrue(needsUser.getSimpleName(), screen.isFinishing());
		}
	}

	// ---- register ----------------------------------------------------------------------

	/** On the registration screen: phone, requested SMS code (or the given one), password twice. */
	private static void register(RegistActivity screen, String phone, String code) throws Exception {
		type(screen, R.id.et_tel, phone);
		// The code is requested first and the test waits for it in the log, because the code typed
		// must be the one made for this phone; a code passed in replaces it for the failure case.
		screen.findViewById(R.id.btn_yz).performClick();
		waitFor(() -> smsCode(phone) != null);
		type(screen, R.id.et_yanzhengma, code == null ? smsCode(phone) : code);
		type(screen, R.id.et_pwd, "abc123");
		type(screen, R.id.et_pwd1, "abc123");
		screen.findViewById(R.id.btn_regist).performClick();
	}

	@Test
	public void registeredMemberCanLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegistActivity screen = click(login, R.id.btn_regist, RegistActivity.class);
		// The invite field names an existing member, and the server then records an invites row
		// linking the new phone to member id 1.
		type(screen, R.id.et_invite, "13800000000");
		register(screen, "13700000009", null);
		waitFor(screen::isFinishing);
		assertEquals("1", server.store().find("invites", "phone", "13700000009").getString("member_id"));

		// The server stores the password as Utils.encryption of the text, an MD5 hex string, never
		// as the text itself.
		assertEquals(Utils.encryption("abc123"), server.store().member("13700000009").getString("password"));
		// The first login screen is reused, showing that the new account logs in with the password
		// chosen at registration.
		assertTrue(logIn(login, "13700000009", "abc123"));
		assertEquals("13700000009", MyApplication.user.getCell_no());
	}

	@Test
	public void wrongSmsCodeRegistersNobody() throws Exception {
		RegistActivity screen = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// A code that differs from the one logged: the server refuses it, the toast appears, the
		// screen stays open and no member row is made.
		register(screen, "13700000008", "0000");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(screen.isFinishing());
		assertNull(server.store().member("13700000008"));
	}

	// ---- forgotten / changed password --------------------------------------------------

	/** Types the SMS code the code screen asked for and goes on; answers the Intent it started. */
	private static Intent submitCode(CodoActivity codo, String phone) throws Exception {
		// Uses the latest code logged for the phone, so it must run after the code screen has
		// asked for one; on success the code screen finishes and the Intent it started is returned
		// for the next step.
		type(codo, R.id.et_yanzhengma, smsCode(phone));
		codo.findViewById(R.id.btn_next).performClick();
		waitFor(codo::isFinishing);
		return shadowOf(codo).getNextStartedActivity();
	}

	@Test
	public void forgottenPasswordIsReplacedThroughTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		FindPwdActivity find = click(login, R.id.tv_findpwd, FindPwdActivity.class);
		type(find, R.id.et_tel, "13800000000");
		// A registered phone lets the find screen go on: it finishes and starts the code screen,
		// which is opened here from that Intent.
		find.findViewById(R.id.btn_next).performClick();
		waitFor(find::isFinishing);
		CodoActivity codo = open(CodoActivity.class, shadowOf(find).getNextStartedActivity());
		PwdActivity pwd = open(PwdActivity.class, submitCode(codo, "13800000000"));
		type(pwd, R.id.et_pwd, "new789");
		type(pwd, R.id.et_pwd1, "new789");
		pwd.findViewById(R.id.btn_login).performClick();
		waitFor(pwd::isFinishing);

		LoginActivity again = open(LoginActivity.class, shadowOf(pwd).getNextStartedActivity());
		// The old password now fails and the new one works, which shows that the stored password
		// changed.
		assertFalse(logIn(again, "13800000000", "123456"));
		assertTrue(logIn(again, "13800000000", "new789"));
	}

	@Test
	public void backFromTheNewPasswordAsksAgainForTheSamePhoneOnce() throws Exception {
		// Built through a controller so that it can be destroyed later, like a screen that has
		// left the back stack.
		ActivityController<CodoActivity> first = Robolectric.buildActivity(CodoActivity.class,
				new Intent().putExtra("tel", "13800000000")).setup();
		PwdActivity pwd = open(PwdActivity.class, submitCode(first.get(), "13800000000"));
		// Destroying the first code screen makes sure that going back from the password screen
		// cannot rely on it.
		first.pause().stop().destroy();
		pwd.findViewById(R.id.btn_back).performClick();
		// Back must start a new code screen for the same phone.
		CodoActivity again = open(CodoActivity.class, shadowOf(pwd).getNextStartedActivity());

		// The phone is shown masked, with its first three and last two digits visible.
		assertEquals("138******00发送数字短信验证码", text(again, R.id.tv_tel));
		open(PwdActivity.class, submitCode(again, "13800000000"));
		// The destroyed screen must not have started anything more, so the second pass went
		// through the new screen only.
		assertNull(shadowOf(first.get()).getNextStartedActivity());
	}

	@Test
	public void unregisteredPhoneGetsNoCode() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// A phone with no member row: the server's answer ends the wait with a toast, and no code
		// screen is started.
		type(find, R.id.et_tel, "13700000007");
		find.findViewById(R.id.btn_next).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("该手机号未注册，请重新输入手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	// ---- account -----------------------------------------------------------------------

	@Test
	public void accountShowsBalanceAndPointsAndItsRowsOpenTheirScreens() throws Exception {
		AccountActivity screen = account();
		// The balance comes from a server reply, so the test waits on it; name and points are
		// checked once it shows.
		waitFor(() -> text(screen, R.id.tv_amount).equals("200.00"));
		assertEquals("张三", text(screen, R.id.tv1));
		assertEquals("150", text(screen, R.id.tv_integral));

		// Each row id is paired with the activity its click must start; rl_recharge and rl_history
		// both lead to HistoryActivity.
		Object[][] rows = { { R.id.rl_setting, SetpushActivity.class }, { R.id.rl_userinfo, UserInfoActivity.class },
				{ R.id.rl_recharge, HistoryActivity.class }, { R.id.rl_amount, AmountListActivity.class },
				{ R.id.rl_integral, IntegralListActivity.class }, { R.id.tv_recharge, RechargeActivity.class },
				{ R.id.rl_history, HistoryActivity.class }, { R.id.rl_news, NewActivity.class },
				{ R.id.rl_collect, CollectActivity.class }, { R.id.rl_address, ReceivingAddressActivity.class },
				{ R.id.rl_pwd, CodoActivity.class }, { R.id.rl_comment, MyCommentActivity.class },
				{ R.id.rl_share, ShareActivity.class }, { R.id.rl_xieyi, UserXieyiActivity.class },
				{ R.id.rl_tel, AboutActivity.class } };
		for (Object[] row : rows) {
			click(screen, (Integer) row[0], (Class<? extends Activity>) row[1]);
		}
	}

	@Test
	public void logoutStopsPushAndTheNextLoginResumesIt() throws Exception {
		AccountActivity screen = account();
		// Exit asks for confirmation first; the positive button logs out, and the looper is
		// drained so its handler runs.
		screen.findViewById(R.id.rl_exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(MyApplication.is_login);
		assertTrue(screen.isFinishing());
		LoginActivity login = open(LoginActivity.class, shadowOf(screen).getNextStartedActivity());
		assertTrue(logIn(login, "13800000000", "123456"));
		// After the next login the push state file must contain exactly "0", compared as the whole
		// file text.
		assertEquals("0", new String(Files.readAllBytes(app().getFileStreamPath("push.txt").toPath())));
	}

	// ---- profile -----------------------------------------------------------------------

	@Test
	public void profileUploadsTheAvatarAndRenames() throws Exception {
		AccountActivity account = account();
		// Keeps the Intent the click started, so the profile screen's result can be handed back to
		// the account screen at the end.
		Intent opened = click(account, R.id.rl_userinfo);
		UserInfoActivity screen = open(UserInfoActivity.class, opened);
		type(screen, R.id.et_name, "王五");
		screen.findViewById(R.id.img_avatar).performClick();
		// Picks the photo source in the dialog's own layout, which starts a picker.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_photo).performClick();
		// The avatar's upload task runs at once; save is on again once its result is in.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The first result hands back a picked image's content Uri; the screen then starts another
		// activity, whose result carries a 64x64 bitmap as the data extra.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		waitFor(() -> screen.findViewById(R.id.btn_sure).isEnabled());
		screen.findViewById(R.id.btn_sure).performClick();
		waitFor(screen::isFinishing);

		// The screen must finish with result code 101 after saving; the same code and result
		// Intent are handed to the account screen below.
		assertEquals(101, shadowOf(screen).getResultCode());
		String avatar = server.store().member("1").getString("avatar");
		assertEquals("王五", server.store().member("1").getString("name"));
		// The stored avatar path begins with /uploadpic/, and the rest of it names the uploaded
		// file in the store.
		assertNotNull(server.store().file(avatar.substring("/uploadpic/".length())));
		assertEquals(avatar, MyApplication.user.getAvatar());
		// Handing the profile screen's result to the account screen must update the name it shows.
		shadowOf(account).receiveResult(opened, 101, shadowOf(screen).getResultIntent());
		assertEquals("王五", text(account, R.id.tv1));
	}

	@Test
	public void emptyNicknameOnlyWarns() {
		login("13800000000");
		UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(screen, R.id.et_name, "");
		// An empty nickname stops at the warning toast: the screen stays open and the stored name
		// is unchanged.
		screen.findViewById(R.id.btn_sure).performClick();

		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("张三", server.store().member("1").getString("name"));
	}

	// ---- points ------------------------------------------------------------------------

	@Test
	public void pointsShowRecordsAndAGiftIsClaimed() throws Exception {
		// Both record lists open from the points menu as the same IntegralActivity, told apart
		// only by which row started it.
		IntegralListActivity menu = click(account(), R.id.rl_integral, IntegralListActivity.class);
		IntegralActivity earned = click(menu, R.id.rl_payamount, IntegralActivity.class);
		ListView records = earned.findViewById(R.id.list_integral);
		waitFor(() -> records.getAdapter().getCount() > 0);
		assertEquals(2, records.getAdapter().getCount());
		// The first record shows its name, and its points with 积分 appended.
		assertEquals("消费积分", text(row(records, 0), R.id.tv_iname));
		assertEquals("80积分", text(row(records, 0), R.id.tv_iintegral));

		IntegralActivity gifts = click(menu, R.id.rl_seller, IntegralActivity.class);
		ListView list = gifts.findViewById(R.id.list_integral);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Row 0 is unclaimed and row 1 already claimed, so only row 0 offers the claim.
		View open = row(list, 0);
		assertEquals("已领取", text(row(list, 1), R.id.tv_receive));
		assertEquals("领取", text(open, R.id.tv_receive));
		open.findViewById(R.id.tv_receive).performClick();
		waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));

		// Claiming sets the gift's state to "1" and raises the member's points, both in the store
		// and in the in-memory user.
		assertEquals("1", server.store().find("gifts", "id", "1").getString("state"));
		assertEquals("200", server.store().member("1").getString("integral"));
		assertEquals("200", MyApplication.user.getIntegral());
	}

	// ---- settings ----------------------------------------------------------------------

	@Test
	public void settingTurnsPushOffAndOn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logging in through the screen leaves push on, which the checked box must show.
		assertTrue(logIn(login, "13800000000", "123456"));
		SetpushActivity screen = click(Robolectric.buildActivity(AccountActivity.class).setup().get(), R.id.rl_setting,
				SetpushActivity.class);
		CheckBox push = screen.findViewById(R.id.cb1);
		assertTrue(push.isChecked());

		// Unticking clears the alias at once and is remembered: a new settings screen shows it
		// off, and ticking it again restores the phone as the alias.
		push.performClick();
		assertFalse(push.isChecked());
		assertEquals("", alias());
		SetpushActivity again = Robolectric.buildActivity(SetpushActivity.class).setup().get();
		CheckBox push1 = again.findViewById(R.id.cb1);
		assertFalse(push1.isChecked());
		push1.performClick();
		assertTrue(push1.isChecked());
		assertEquals("13800000000", alias());
	}

	// ---- push --------------------------------------------------------------------------

	@Test
	public void tappedNotificationOpensThePushAndItsLookOpensTheBill() {
		login("13800000000");
		// An opened-notification broadcast aimed at the app's package, carrying a title, the alert
		// text and a JSON extra with the bill type and id.
		Intent tapped = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "订单消息")
				.putExtra(JPushInterface.EXTRA_ALERT, "您的订单已接单")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"billtype\":\"1\",\"billid\":\"D1001\"}");
		app().sendBroadcast(tapped);
		// Draining the looper lets the receiver run and start the push screen from the application
		// context.
		idle();

		PushActivity screen = open(PushActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("订单消息", text(screen, R.id.tv_title));
		assertEquals("推送内容:您的订单已接单", text(screen, R.id.tv_content));
		// The look button opens the order details with the extra's billid as order_id.
		OutOrderDetailsActivity bill = click(screen, R.id.btn_look, OutOrderDetailsActivity.class);
		assertEquals("D1001", bill.getIntent().getStringExtra("order_id"));
	}

	// ---- messages ----------------------------------------------------------------------

	@Test
	public void messagesListAndOneOpens() throws Exception {
		NewActivity screen = click(account(), R.id.rl_news, NewActivity.class);
		ListView list = screen.findViewById(R.id.list_news);
		// The list has no adapter until the reply is in, so the wait is on the adapter itself.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("订单D1003已发货", text(row(list, 0), android.R.id.text1));

		// Clicking position 0 opens the detail screen, which loads its content on its own, hence
		// the second wait.
		list.performItemClick(null, 0, 0);
		NewDetailsActivity details = open(NewDetailsActivity.class, shadowOf(screen).getNextStartedActivity());
		waitFor(() -> text(details, R.id.tv_content).length() > 0);
		assertEquals("订单D1003已发货", text(details, R.id.tv_title));
		assertEquals("您的外卖订单D1003已由商家发出，请注意签收。", text(details, R.id.tv_content));
	}

	// ---- favourites -------------------------------------------------------------------

	@Test
	public void favouritesListAndOneOpensItsMerchant() throws Exception {
		// The first merchant has no picture: its row shows the placeholder.
		server.store().find("merchants", "id", "1").remove("seller_pic");
		CollectActivity screen = click(account(), R.id.rl_collect, CollectActivity.class);
		ListView list = screen.findViewById(R.id.list_collect);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("老街火锅", text(row(list, 0), R.id.tv_mname));
		// The average spend is shown behind the ￥ sign with no decimals.
		assertEquals("￥80", text(row(list, 0), R.id.tv_pic));

		// Clicking row 2 must pass that merchant, id 5, as the serialized mMerchantObject extra.
		list.performItemClick(null, 2, 2);
		MerchantdetailsActivity merchant = open(MerchantdetailsActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("5", ((MerchantObject) merchant.getIntent().getSerializableExtra("mMerchantObject")).id);
	}

	// ---- my reviews -------------------------------------------------------------------

	@Test
	public void myReviewsShowTheMembersComments() throws Exception {
		MyCommentActivity screen = click(account(), R.id.rl_comment, MyCommentActivity.class);
		ListView list = screen.findViewById(R.id.list_comment);
		waitFor(() -> list.getAdapter().getCount() > 0);

		assertEquals(2, list.getAdapter().getCount());
		// The first row, drawn on the view of the second, which has no environment rating.
		View first = list.getAdapter().getView(0, row(list, 1), list);
		// The environment label must be visible again on the reused view, so a hidden state left
		// by row 1 does not carry over to row 0.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_huanjing).getVisibility());
		assertEquals("订单号:S3003", text(first, R.id.tv_mname));
		assertEquals("店里环境不错。", text(first, R.id.tv_comment));
		assertEquals("老街火锅", text(first, R.id.tv_sname));
		assertEquals("锅底很香，送得也快。", text(row(list, 1), R.id.tv_comment));
	}

	// ---- share / invite ---------------------------------------------------------------

	@Test
	public void shareOpensTheChooserAndListsTheInvitedPhones() throws Exception {
		ShareActivity screen = click(account(), R.id.rl_share, ShareActivity.class);
		ListView list = screen.findViewById(R.id.list_tel);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The invite code shown is the member's own phone.
		assertEquals("13800000000", text(screen, R.id.tv_code));
		assertEquals(2, list.getAdapter().getCount());
		// Each invited phone row shows the reward text.
		assertEquals("已获得 10 元奖励", text(row(list, 0), R.id.tv_nums));

		// Share wraps, in a chooser, an ACTION_SEND Intent whose text contains the invite code.
		screen.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("13800000000"));
	}

	// ---- agreement and contact --------------------------------------------------------

	@Test
	public void agreementShowsTheStoredHtml() throws Exception {
		UserXieyiActivity screen = Robolectric.buildActivity(UserXieyiActivity.class).setup().get();
		WebView page = screen.findViewById(R.id.wv_pay);
		// The page is filled with loadDataWithBaseURL once the reply arrives, and its data must
		// equal the stored webservice HTML exactly.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

		assertEquals(server.store().rows("appinfo").get(0).getString("webservice"),
				shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void contactCallsTheNumber() {
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		screen.findViewById(R.id.tv_call).performClick();

		// Tapping call must start ACTION_CALL straight to the number rather than just opening the
		// dialer.
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
