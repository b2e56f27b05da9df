/*
 * Robolectric checks of the update flow started by Ivasion.updateVersion: a confirmation dialog,
 * then a download on a background thread, then either the package installer or a failure toast. A
 * local HttpServer serves the file. Device.waitFor idles the main looper so that results posted
 * from the download thread get run.
 */
package com.beldavio.riseofnavy360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private ShadowApplication app;

	@Before
	public void launch() {
		Device.launch();
		app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the activities started during launch, so the next started activity can only be
		// the installer.
		while (app.getNextStartedActivity() != null) {
		}
	}

	private static void answerYes() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Presses the positive button of the newest dialog, as a player choosing to update would.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void yesDownloadsTheFileAndOpensTheInstaller() throws Exception {
		byte[] apk = { 'P', 'K', 3, 4, 0, 1, 2 };
		// Port 0 takes a free port; the actual port is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", e -> {
			e.sendResponseHeaders(200, apk.length);
			try (OutputStream out = e.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		try {
			Ivasion.updateVersion("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
			answerYes();
			assertTrue(Device.waitFor(() -> app.peekNextStartedActivity() != null));
		} finally {
			server.stop(0);
		}
		Intent installer = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data is a file URI whose file holds the bytes that were served.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(installer.getData().getPath())));
	}

	@Test
	public void failedDownloadSaysSoAndInstallsNothing() throws Exception {
		int port;
		// The socket is bound to find a free port and then closed at once, so nothing listens
		// there and the connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Ivasion.updateVersion("http://127.0.0.1:" + port + "/game.apk");
		answerYes();
		assertTrue(Device.waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// No installer is started after a failed download.
		assertNull(app.getNextStartedActivity());
	}
}
