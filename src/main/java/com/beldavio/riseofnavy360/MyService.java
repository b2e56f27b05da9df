/*
 * Background service that holds scheduled messages and posts them as system notifications once
 * they are due. Messages arrive on a main-looper Handler registered in MessageCenter under key 0
 * and go into the shared msgList. checkMessages polls that list once a second. A due message is
 * removed whether or not it was shown, and it is shown only while IsAppFront is false.
 */
package com.beldavio.riseofnavy360;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyService extends Service {

	/**
	 * These flags are never written in this class; GameStartTest shows them following Ivasion's
	 * lifecycle.
	 */
	public static boolean IsIvationisOpen = false;
	public static boolean IsAppFront = false;
	public static List<MyMessage> msgList = new CopyOnWriteArrayList<MyMessage>();

	private Handler handler;

	// 每秒检查一次，到时的消息在程序不在前台时发出通知
	private final Runnable checkMessages = new Runnable() {
		public void run() {
			long now = Ivasion.getCurrentMilliseconds();
			// CopyOnWriteArrayList iterates over a snapshot, so removing an entry inside the loop
			// does not throw ConcurrentModificationException.
			for (MyMessage msg : msgList) {
				if (msg.notifyTime <= now) {
					if (!IsAppFront) {
						showNotification(msg);
					}
					msgList.remove(msg);
				}
			}
			// The task reposts itself, so after the first post from onCreate the check keeps
			// running once a second.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Only what == 1 is handled, and obj must be a MyMessage or the cast throws
				// ClassCastException.
				if (msg.what == 1) {
					msgList.add((MyMessage) msg.obj);
				}
			}
		};
		MessageCenter.getInstance().addObserver(0, handler);
		handler.postDelayed(checkMessages, 1000);
	}

	private void showNotification(MyMessage msg) {
		Intent intent = new Intent(this, Ivasion.class);
		// notifyTag is both the request code and the notification id, so a later message with the
		// same tag replaces the earlier notification.
		PendingIntent pi = PendingIntent.getActivity(this, msg.notifyTag,
				intent, 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(msg.notifyMessage).setContentIntent(pi)
				.setAutoCancel(true).build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(msg.notifyTag, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service cannot be bound; it is only started.
		return null;
	}
}
