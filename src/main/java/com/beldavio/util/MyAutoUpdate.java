/*
 * Asks the player in a dialog and, on yes, downloads the package from the given URL to update.apk
 * on external storage, then opens it with the system installer. The download runs on its own
 * thread. The installer start and the failure toast are posted to a main-looper handler, because
 * both touch the UI.
 */
package com.beldavio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// 新版本更新：询问玩家，下载安装包后打开安装程序
public class MyAutoUpdate {

	private Context mContext;
	private String mUrl;
	/**
	 * Bound to the main looper at construction, so posts from the download thread run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MyAutoUpdate(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void check() {
		// The negative button has a null listener, so 以后再说 only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setMessage("有新版本可以更新，是否现在更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download() {
		// Android does not allow network I/O on the main thread, so the download gets a thread of
		// its own.
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(
						Environment.getExternalStorageDirectory(), "update.apk");
				try {
					InputStream is = new URL(mUrl).openStream();
					// Any earlier update.apk is overwritten.
					FileOutputStream fo = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int size = 0;
					// read returns -1 at the end of the stream; only the first size bytes of each
					// 1024-byte read are written.
					while ((size = is.read(buffer)) != -1) {
						fo.write(buffer, 0, size);
					}
					is.close();
					fo.close();
					mHandler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							// Needed when mContext is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException, from connecting through writing, ends here and nothing is
					// installed.
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "下载失败，请稍后再试",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
