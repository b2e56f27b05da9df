/*
 * Robolectric checks of what starting Ivasion sets up: its handlers in MessageCenter, the hidden
 * edit box, the MyService start, and the static flags that follow pause, resume and destroy. The
 * tests also cover text entry and the first back press. Each test clears NativeGame.calls,
 * launches through Device, and puts a touch listener on the GL view that records only ACTION_DOWN
 * events, so glTouches counts the touches that reached the game.
 */
package com.beldavio.riseofnavy360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	private ActivityController<Ivasion> controller;
	private Ivasion ivasion;
	private final List<MotionEvent> glTouches = new ArrayList<MotionEvent>();

	@Before
	public void launch() {
		NativeGame.calls.clear();
		controller = Device.launch();
		ivasion = controller.get();
		// The listener returns true only for a recorded ACTION_DOWN, because add always returns
		// true.
		Cocos2dxGLSurfaceView.getInstance().setOnTouchListener(
				(v, e) -> e.getAction() == MotionEvent.ACTION_DOWN && glTouches.add(e));
	}

	@Test
	public void startRegistersHandlersAndFollowsTheLifecycle() {
		// Keys 1 and 2 belong to Ivasion; MyService uses key 0.
		assertSame(Ivasion.handler, MessageCenter.getInstance().getObserver(1));
		assertNotNull(MessageCenter.getInstance().getObserver(2));
		assertEquals(View.GONE, ivasion.editbox.getVisibility());
		// The same root view means the edit box was added to the window that holds the GL view.
		assertSame(ivasion.editbox.getRootView(), Cocos2dxGLSurfaceView.getInstance().getRootView());
		assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedService().getComponent().getClassName());
		assertTrue(MyService.IsIvationisOpen && MyService.IsAppFront);

		controller.pause();
		assertFalse(MyService.IsAppFront);
		controller.resume();
		assertTrue(MyService.IsAppFront);
		// After destroy, the open flag is cleared and key 1 is removed, so MessageCenter returns
		// null.
		controller.pause().stop().destroy();
		assertFalse(MyService.IsIvationisOpen);
		assertNull(MessageCenter.getInstance().getObserver(1));
	}

	@Test
	public void textInputReachesTheGameOnDoneAndOnBack() {
		touch();
		assertEquals(1, glTouches.size());

		Ivasion.addEditBox();
		// addEditBox works through the main looper, so the box is visible only after the looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ivasion.editbox.getVisibility());
		touch();
		// While the box shows, touches must not reach the GL view.
		assertEquals("touches are held while editing", 1, glTouches.size());
		ivasion.editbox.setText("hello fleet");
		// Done hides the box and sends the typed text; the next touch reaches the game again.
		ivasion.editbox.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, ivasion.editbox.getVisibility());
		touch();
		assertEquals(2, glTouches.size());

		Ivasion.addEditBox();
		shadowOf(Looper.getMainLooper()).idle();
		// Back while editing also hides the box, and the expected call list shows an empty string
		// being sent.
		ivasion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, ivasion.editbox.getVisibility());
		assertEquals(List.of("setEditBoxString(hello fleet)", "setEditBoxString()"), NativeGame.calls);
	}

	@Test
	public void firstBackPressAsksBeforeExiting() throws Exception {
		// Lets 3 s of main-looper time pass first, which is more than the 2 s window named below.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// a second press within 2 s would end the JVM: the next test starts from a clean count
		Field exitCount = Ivasion.class.getDeclaredField("m_exitCount");
		exitCount.setAccessible(true);
		try {
			ivasion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ivasion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出。。。", ShadowToast.getTextOfLatestToast());
		} finally {
			// The field is static, so the target is null; it is a long.
			exitCount.setLong(null, 0);
		}
	}

	private void touch() {
		long now = SystemClock.uptimeMillis();
		// Coordinates (10, 10) with no meta state; only the ACTION_DOWN matters to the listener.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		ivasion.dispatchTouchEvent(down);
	}
}
