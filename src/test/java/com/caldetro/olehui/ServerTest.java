/*
 * Base class for the screen tests: before each test it starts a StubServer on a port the system
 * picks and points every URL in Constant at it; after each test it stops the server and clears the
 * login statics. The static helpers open a screen the way the system would, follow a click to the
 * screen it started, and log a stored member in. waitFor runs the main looper, where the app's
 * replies are handled, until a condition holds or 10 seconds pass.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server on a free port for each test and points the app's URLs at it. */
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so tests don't clash with a server already
		// running.
		server = StubServer.start(0);
		String host = "http://127.0.0.1:" + server.port();
		// The URLs are set before any screen is built, so every request the app makes in the test
		// goes to this server.
		Constant.HOST = host;
		Constant.URL = host + "/api";
		Constant.BAIDUURL = host + "/geosearch/v3/local";
		Constant.JPUSH = host + "/push";
		Constant.API = host + "/upload";
		Constant.IMGURL = host;
	}

	@After
	public void stopServer() {
		server.stop();
		// These statics outlive the test, so without the reset a login would carry into the next
		// test.
		MyApplication.user = null;
		MyApplication.is_login = false;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Starts the screen with the intent its caller put, as the system would. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so the screen is showing when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view and answers the intent of the screen it started, or null. */
	protected static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// The intent is taken off the queue, so each click is matched with its own started screen.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Clicks the view and opens the screen it started, which must be of that type. */
	protected static <T extends Activity> T click(Activity screen, int id, Class<T> type) {
		Intent intent = click(screen, id);
		// A click that started nothing gives a null intent here, so the caller must click
		// something that starts a screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Logs the stored member with that phone in, as a successful login leaves the app. */
	protected MemberObject login(String phone) {
		// A round trip through JSON text turns the stored member row into the app's MemberObject.
		MyApplication.user = JSON.parseObject(server.store().member(phone).toJSONString(), MemberObject.class);
		MyApplication.is_login = true;
		return MyApplication.user;
	}

	/**
	 * Submits an order from the screen while the server holds back every reply once the order is made: until its
	 * goods lines are saved the screen stays open with the cart kept; then it closes.
	 */
	protected void submitHoldingLines(Activity screen, Runnable submit) throws Exception {
		// The order count before submitting, so the loop can see when the new order row appears.
		int orders = server.store().rows("orders").size();
		submit.run();
		Dialog sending = ShadowDialog.getLatestDialog();
		// Polls for up to 500 × 20 ms, about 10 s, for the order row; the loop ends early once it
		// is stored.
		for (int i = 0; i < 500 && server.store().rows("orders").size() == orders; i++) {
			Thread.sleep(20);
		}
		// The checks run while this thread holds the store's monitor, which the doc comment above
		// relies on to keep the server's replies back.
		synchronized (server.store()) {
			waitFor(() -> !sending.isShowing());
			assertFalse(screen.isFinishing());
			assertFalse(MyApplication.myCart.isEmpty());
		}
		// Once the monitor is released the remaining replies arrive and the screen must finish.
		waitFor(screen::isFinishing);
	}

	/** Runs the main looper until the condition holds: the app's requests answer on it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Replies are posted to the main looper, so idling it lets pending callbacks run
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check after the deadline, so a condition met during the final sleep still
		// passes.
		assertTrue("condition not met in 10 s", condition.getAsBoolean());
	}
}
