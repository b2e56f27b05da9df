/*
 * Stand-in for the 360 game SDK's entry point, which is not part of this project: sign-in and
 * payment are not rebuilt. Sign-in (function_code 1) and switch account (14) give an authorization
 * code for the stand-in's account (-Dgame.account, default "player"), or errno -1 when there is
 * none, as a cancelled sign-in does. Payment (2) always answers unpaid, unless a test's own call to
 * setPaid says otherwise.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Matrix {

	private static String account = System.getProperty("game.account", "player");
	private static boolean paid = false;
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	/** The account that signs in next; null cancels the sign-in. */
	public static void setAccount(String name) {
		account = name;
	}

	/** For tests only: whether the next payment goes through. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The account that an authorization code was given for, or null. */
	public static String accountOfCode(String code) {
		return code == null ? null : codes.get(code);
	}

	public static void init(Activity activity, boolean isLandScape,
			IDispatcherCallback callback) {
		callback.onFinished("{\"errno\":0}");
	}

	public static void invokeActivity(Context context, Intent intent,
			IDispatcherCallback callback) {
		context.startActivity(intent);
		if (intent.getIntExtra("function_code", 0) == 2) {
			callback.onFinished(paid ? "{\"error_code\":0,\"error_msg\":\"支付成功\"}"
					: "{\"error_code\":1,\"error_msg\":\"支付未完成\"}");
		} else if (account == null) {
			callback.onFinished("{\"errno\":-1}");
		} else {
			String code = UUID.randomUUID().toString();
			codes.put(code, account);
			callback.onFinished("{\"errno\":0,\"data\":{\"code\":\"" + code + "\"}}");
		}
	}
}
