package com.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the client id that the push service broadcasts; Jni's syncRequest type 4 reads it. */
public class MessagePushReceiver extends BroadcastReceiver {
	public static String cid = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("clientid");
		if (id != null) {
			cid = id;
		}
	}
}
