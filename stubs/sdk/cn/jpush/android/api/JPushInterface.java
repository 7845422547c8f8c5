// Stand-in for the JPush SDK's JPushInterface: keeps the push alias and the tags in static state
// (no push service is reached; init, stopPush and resumePush change nothing) and answers tag/alias
// callbacks with code 0 on the main thread. A null alias or null tags leave the current ones
// unchanged; "" clears the alias and an empty set clears the tags. Its action and extra names are
// constants, for the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final Object LOCK = new Object();

	private static String alias = "";

	private static Set<String> tags = Collections.emptySet();

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		synchronized (LOCK) {
			if (alias != null) {
				JPushInterface.alias = alias;
			}
			if (tags != null) {
				JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
			}
		}
		answer(callback, alias, tags);
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	private static void answer(final TagAliasCallback callback, final String alias,
			final Set<String> tags) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
