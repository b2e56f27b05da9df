/*
 * Robolectric checks of platform sign-in, account switch, token refresh and purchases against a
 * local GameServer. Sign-in and payment go through Matrix, whose invokeActivity starts the
 * requested activity and answers at once. It returns an authorization code for its current
 * account, or errno -1 when that account is null; for function_code 2 it returns a paid or unpaid
 * result set by setPaid. Static state in Matrix and Ivasion.IsBuying is reset after each test, so
 * one test does not leak into the next.
 */
package com.beldavio.riseofnavy360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Device;
import stubs.GameServer;
import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		// Sets game.server to the local server's URL before any launch.
		System.setProperty("game.server", server.url());
		NativeGame.calls.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		Matrix.setAccount("player");
		Matrix.setPaid(false);
		Ivasion.IsBuying = false;
	}

	private Ivasion signIn(String account) throws Exception {
		Matrix.setAccount(account);
		Ivasion ivasion = Device.launch().get();
		// waitFor idles the main looper for up to about ten seconds: 500 rounds of 20 ms.
		assertTrue(Device.waitFor(Ivasion::checkPlatformLoginFinshed));
		return ivasion;
	}

	@Test
	public void signInGivesThePlatformAccount() throws Exception {
		signIn("alice");
		assertEquals("alice", Ivasion.getPlatformUserName());
	}

	@Test
	public void cancelledSignInIsNotFinished() throws Exception {
		Matrix.setAccount(null);
		Device.launch();
		// A real sleep lets background threads run before the looper is idled.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Ivasion.checkPlatformLoginFinshed());
	}

	@Test
	public void failedSignInRequestIsAnsweredAndLeavesThePlayerSignedOut() throws Exception {
		// For this test the server URL points under /missing.
		System.setProperty("game.server", server.url() + "/missing");
		Device.launch();
		// Waits for anything logged under the tag "qihoogetuser", which shows that the failed
		// request was answered.
		assertTrue(Device.waitFor(() -> !ShadowLog.getLogsForTag("qihoogetuser").isEmpty()));
		assertFalse(Ivasion.checkPlatformLoginFinshed());
	}

	@Test
	public void tokenIsRefreshedOnceWhenDue() throws Exception {
		// Sign-in happens while the server is set to 6, and then it is set to 3600. One refresh is
		// expected within the next 2 s of looper time, and no second one in the following 1.5 s.
		server.expireTokensIn(6);
		signIn("alice");
		server.expireTokensIn(3600);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(Device.waitFor(() -> server.refreshes() > 0));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.refreshes());
	}

	@Test
	public void switchAccountReloadsAndSignsInTheNewAccount() throws Exception {
		signIn("alice");
		Matrix.setAccount("bob");
		Ivasion.exChangePlatformAccount();
		// Switching reloads the game first, and sign-in is no longer finished until bob's code
		// comes back.
		assertEquals("reloadGame()", NativeGame.calls.get(0));
		assertFalse(Ivasion.checkPlatformLoginFinshed());
		assertTrue(Device.waitFor(Ivasion::checkPlatformLoginFinshed));
		assertEquals("bob", Ivasion.getPlatformUserName());
	}

	@Test
	public void unpaidPurchaseGivesNoMedalsAndFreesTheNextOne() throws Exception {
		signIn("alice");
		// Returns 1 when the purchase starts. Matrix sends the unpaid answer synchronously, so
		// BuyMedal has already been called with 0.
		assertEquals(1, Ivasion.startAlipayActivity("60 medals", "", "6", "order-1", "http://notify", "60"));
		assertEquals("BuyMedal(60, 0, order-1)", NativeGame.calls.get(0));
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// function_code 2 selects payment in Matrix.
		assertEquals(2, pay.getIntExtra("function_code", 0));
		assertEquals("600", pay.getStringExtra("amount"));
		assertNotNull(PlatfomUserInfo.getInstance().getQihooUserId());
		assertEquals(PlatfomUserInfo.getInstance().getQihooUserId(), pay.getStringExtra("qihoo_user_id"));
		// The unpaid answer freed the purchase, so a second one starts too.
		assertEquals(1, Ivasion.startAlipayActivity("60 medals", "", "6", "order-2", "http://notify", "60"));
	}

	@Test
	public void paidPurchaseCheckedByTheServerGivesMedals() throws Exception {
		signIn("alice");
		Matrix.setPaid(true);
		server.markPaid("order-3");
		// While order-3 is still being checked, a second purchase returns 0. Once the server
		// confirms, BuyMedal gets 1 and IsBuying is cleared.
		assertEquals(1, Ivasion.startAlipayActivity("60 medals", "", "6", "order-3", "http://notify", "60"));
		assertEquals("a second purchase waits", 0,
				Ivasion.startAlipayActivity("60 medals", "", "6", "order-4", "http://notify", "60"));
		assertTrue(Device.waitFor(() -> NativeGame.calls.contains("BuyMedal(60, 1, order-3)")));
		assertFalse(Ivasion.IsBuying);
	}

	@Test
	public void executeGetReturnsTheServersAnswer() throws Exception {
		Ivasion ivasion = Device.launch().get();
		// An unknown code gets back the body shown, passed through unchanged.
		assertEquals("{\"qihoogetuser\":0}",
				ivasion.executeGet(server.url() + "/qihoogetuser/", "code=unknown&scope=basic"));
	}
}
