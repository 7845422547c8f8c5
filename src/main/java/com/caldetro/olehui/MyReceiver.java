/*
 * Handles only JPush's notification-opened broadcast and ignores every other action. The
 * MyApplication fields are written before PushActivity is started, so that screen can read them as
 * soon as it opens.
 */
package com.caldetro.olehui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JPush 广播接收：用户点开通知时，把附加字段里的单据类型和单号放进 MyApplication.billtype / Extas，
 * 再打开 PushActivity（带上这条推送的 extras）。
 * 附加字段 (EXTRA_EXTRA) 是 JSON，如 {"billtype":"1","billid":"123"}；
 * PushActivity 读取的 Extas 形如 {"billid":"123"}。
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// A missing bundle is replaced by an empty one, so the later getString and putExtras
			// calls always have a bundle.
			bundle = new Bundle();
		}
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d("推送附加字段", "" + extras);
		String billtype = null;
		String billid = null;
		JSONObject json = JSON.parseObject(extras);
		if (json != null) {
			billtype = json.getString("billtype");
			billid = json.getString("billid");
		}
		MyApplication.billtype = billtype;
		// With no billid, Extas is the empty object "{}" rather than null.
		MyApplication.Extas = (billid == null || billid.equals("")) ? "{}" : "{\"billid\":\"" + billid + "\"}";

		Intent mIntent = new Intent(context, PushActivity.class);
		mIntent.setAction(intent.getAction());
		mIntent.putExtras(bundle);
		// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP drops any
		// activities above an existing PushActivity.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mIntent);
	}
}
