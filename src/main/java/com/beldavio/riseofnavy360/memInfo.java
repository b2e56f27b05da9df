/*
 * Static memory figures in KB. Free system memory and this process's dirty pages come from
 * ActivityManager, and total memory comes from /proc/meminfo. Each call queries afresh, and
 * nothing is cached.
 */
package com.beldavio.riseofnavy360;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// 内存信息，单位KB
public class memInfo {

	public static long getmem_UNUSED(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so 2147483648 gives 2097152.
		return mi.availMem / 1024;
	}

	public static long getmem_TotalPrivateDirty(Context context) {
		return processMemory(context).getTotalPrivateDirty();
	}

	public static long getmem_TotalSharedDirty(Context context) {
		return processMemory(context).getTotalSharedDirty();
	}

	private static Debug.MemoryInfo processMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// One pid is passed, so the array has a single entry, which is this process.
		return am.getProcessMemoryInfo(new int[] { Process.myPid() })[0];
	}

	// /proc/meminfo 的 MemTotal
	public static long getmem_TOLAL() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					reader.close();
					// Non-digits are stripped, so "MemTotal:   3882464 kB" becomes 3882464, which
					// is already in KB.
					return Long.parseLong(line.replaceAll("\\D+", ""));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns 0 when the line is absent or the read fails.
		return 0;
	}
}
