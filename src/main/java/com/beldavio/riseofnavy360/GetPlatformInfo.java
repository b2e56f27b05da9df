/*
 * Reads device facts for the game from the Android platform: the phone id, the OS release, the
 * model, the screen size in pixels and a databases folder. There is one shared instance, and each
 * getInstance call swaps in the context it is given. Every later method therefore uses the most
 * recently passed context.
 */
package com.beldavio.riseofnavy360;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

public class GetPlatformInfo {

	private static GetPlatformInfo instance;
	private Context context;

	public static GetPlatformInfo getInstance(Context context) {
		if (instance == null) {
			instance = new GetPlatformInfo();
		}
		instance.context = context;
		return instance;
	}

	// 手机的IMEI，没有或无权限时为空
	public String deviceIdReal() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Null becomes "", so deviceId can test the length without a null check.
		return imei == null ? "" : imei;
	}

	public String deviceId() {
		String imei = deviceIdReal();
		// With no IMEI, the ANDROID_ID secure setting is returned instead; DeviceFilesTest sets it
		// to "a1b2c3d4" and expects that value back.
		if (imei.length() == 0) {
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public String androidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String deviceModelExceptSpace() {
		// "Galaxy Note 3" gives "GalaxyNote3".
		return Build.MODEL.replace(" ", "");
	}

	public String resolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels, width first, for example "1280x720".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public String databasePath() {
		File dir = new File(context.getApplicationInfo().dataDir, "databases");
		// The mkdirs result is not checked. The trailing slash lets callers append a file name, as
		// in databasePath() + "units.db".
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
