// Stand-in for the UnionPay payment control's UPPayAssistEx (jar variant): starts the payment
// plug-in activity for a result, request code 10, with the transaction number ("tn") and mode
// ("mode") as extras. No money moves: the plug-in answers "cancel" unless a test has asked for
// another answer with setTestPayResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The request code the plug-in is started with; the caller's onActivityResult sees it. */
	private static final int REQUEST_CODE = 10;

	private static String testPayResult;

	public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivityClass);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		// Always 0 here. UnionPay's own control returns a status code that callers check, such as
		// one for a plug-in that is not installed.
		return 0;
	}

	/**
	 * Only tests call this (nothing in the app does): the next payment answers this "pay_result"
	 * ("success", "fail" or "cancel") instead of "cancel"; it is kept here, not put in the
	 * plug-in's intent, and holds for that one payment only.
	 */
	public static synchronized void setTestPayResult(String payResult) {
		testPayResult = payResult;
	}

	/** The answer setTestPayResult asked for, or null; the plug-in screen takes it, once. */
	public static synchronized String takeTestPayResult() {
		String answer = testPayResult;
		testPayResult = null;
		return answer;
	}
}
