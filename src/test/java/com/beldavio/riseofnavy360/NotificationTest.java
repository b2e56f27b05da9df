/*
 * Robolectric checks of scheduled notifications. Messages sent with createMsgAndSend reach
 * MyService, which Device.launch creates, and MyService's once-a-second check shows them only
 * while the game is paused. The tests move time by idling the main looper and read results from
 * the shadow NotificationManager.
 */
package com.beldavio.riseofnavy360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private ActivityController<Ivasion> controller;
	private ShadowNotificationManager notifications;

	@Before
	public void launch() {
		controller = Device.launch();
		notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void dueMessagesAreShownWhenTheGameIsAway() {
		// Pausing clears IsAppFront, so due messages are shown.
		controller.pause();
		long now = Ivasion.getCurrentMilliseconds();
		Ivasion.createMsgAndSend(7, now + 5, "舰队已返航");
		Ivasion.createMsgAndSend(8, now + 10, "建造完成");
		// The test expects only tag 7 to be due within the first 6 s, and tag 8 within the next 5
		// s.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(1, notifications.size());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The tag is the notification id, so each notification can be fetched by it.
		Notification shown = notifications.getNotification(8);
		assertEquals("建造完成", shown.extras.getString(Notification.EXTRA_TEXT));
		// The title is the app label.
		assertEquals("Ivasion", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("舰队已返航", notifications.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens Ivasion.
		assertEquals(Ivasion.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messagesDueInFrontOrClearedNeverShow() {
		long now = Ivasion.getCurrentMilliseconds();
		// This message falls due while the game is in front, so after 2 s it has left msgList
		// without a notification.
		Ivasion.createMsgAndSend(9, now + 1, "在前台");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(MyService.msgList.isEmpty());

		controller.pause();
		Ivasion.createMsgAndSend(10, now + 3, "已清除");
		// Runs pending looper messages, so anything the send posted is handled before the list is
		// cleared.
		ShadowLooper.idleMainLooper();
		// Clearing the list before the due time means the 5 s idle shows nothing.
		Ivasion.removeNotifyArray();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(notifications.getNotification(9));
		assertEquals(0, notifications.size());
	}
}
