/*
 * Connects the engine to the UC platform. init passes the configured ids to the platform. login
 * and pay turn each platform callback into a JSON answer of type 1001 or 1002, with value 1 or 0,
 * and send it back through Cocos2dxHelper.asyncResponse. exit finishes the activity only when the
 * callback reports ok.
 */
package com.brivovia.ucgamesdk;

import android.app.Activity;

import com.umeng.sdk.UmengSdk;

import org.cocos2dx.lib.Cocos2dxHelper;

import ucplatform.UCPlatform;

/**
 * The UC game platform, set up from UCSdkConfig; sign-in and pay answer the engine through
 * Cocos2dxHelper.asyncResponse.
 */
public class UCSdk {
	public static void init(Activity activity) {
		UCPlatform.init(activity, UCSdkConfig.gameId, UCSdkConfig.cpId, UCSdkConfig.serverId, UCSdkConfig.debugMode);
	}

	public static void login() {
		UCPlatform.login(new UCPlatform.Callback() {
			@Override
			public void done(boolean ok, String sid) {
				Cocos2dxHelper.asyncResponse(ok ? "{\"type\":1001,\"value\":1,\"sid\":\"" + sid + "\"}"
						: "{\"type\":1001,\"value\":0}");
			}
		});
	}

	public static void pay(int money, int count) {
		UCPlatform.pay(money, count, new UCPlatform.Callback() {
			@Override
			public void done(boolean ok, String data) {
				if (ok) {
					// Only a successful pay is reported to Umeng, and the report goes out before
					// the engine gets its answer.
					UmengSdk.pay();
				}
				Cocos2dxHelper.asyncResponse("{\"type\":1002,\"value\":" + (ok ? 1 : 0) + "}");
			}
		});
	}

	/** Finishes the activity once the player confirms. */
	public static void exit(final Activity activity) {
		UCPlatform.exit(new UCPlatform.Callback() {
			@Override
			public void done(boolean ok, String data) {
				if (ok) {
					activity.finish();
				}
			}
		});
	}
}
