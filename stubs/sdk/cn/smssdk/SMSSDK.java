// Stand-in for SMSSDK, the SMS verification code service: no SMS is sent. A requested code is a
// random 4-digit number made for the phone, logged ("SMSSDK", "code for <phone>: <code>") and
// kept; a submitted code is checked against it (a matched code is used up). Every registered
// handler is told how each request ended, from a background thread as the service's answers
// come: RESULT_COMPLETE with true (code sent) or a HashMap with "country" and "phone" (code
// right), or RESULT_ERROR with a Throwable.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;

	public static final int EVENT_GET_VERIFICATION_CODE = 2;

	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	public static final int RESULT_COMPLETE = -1;

	public static final int RESULT_ERROR = 0;

	private static final String TAG = "SMSSDK";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();

	/** The last code made for each phone, until it is submitted right. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SMSSDK-events");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static volatile String appKey;

	/**
	 * Only the app key is kept, and check only tests it for null; the context and appSecret are
	 * ignored, whereas SMSSDK uses the key and secret to reach its service.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
		SMSSDK.appKey = appKey;
	}

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null && !HANDLERS.contains(handler)) {
			HANDLERS.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		HANDLERS.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		Throwable problem = check(phone);
		if (problem != null) {
			tell(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, problem);
			return;
		}
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		// Codes are kept by phone alone and the country is never checked, whereas SMSSDK sends the
		// code to the number within the given country.
		CODES.put(phone, code);
		Log.i(TAG, "code for " + phone + ": " + code);
		tell(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		Throwable problem = check(phone);
		if (problem == null) {
			String made = CODES.get(phone);
			if (made == null) {
				problem = new Throwable("no verification code was requested for " + phone);
			} else if (code == null || !made.equals(code.trim())) {
				problem = new Throwable("wrong verification code for " + phone);
			}
		}
		if (problem != null) {
			tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, problem);
			return;
		}
		CODES.remove(phone);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	private static Throwable check(String phone) {
		if (appKey == null) {
			return new Throwable("SMSSDK is not initialised");
		}
		if (phone == null || !phone.matches("\\d{5,20}")) {
			return new Throwable("not a phone number: " + phone);
		}
		return null;
	}

	private static void tell(final int event, final int result, final Object data) {
		EVENTS.execute(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : HANDLERS) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
