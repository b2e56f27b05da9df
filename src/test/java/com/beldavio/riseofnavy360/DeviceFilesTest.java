/*
 * Robolectric checks of the device facts, file copies, unzip and cleanup that Ivasion exposes as
 * static calls. Each test starts from Device.launch, which mounts external storage, grants
 * READ_PHONE_STATE, gives the phone an IMEI and a subscriber id, and starts Ivasion and MyService.
 * The model is set first so that launch already sees it.
 */
package com.beldavio.riseofnavy360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void launch() {
		ShadowBuild.setModel("Galaxy Note 3");
		Device.launch();
	}

	/**
	 * The qualifiers give a zh locale and a 640x360 dp screen at xhdpi, a density of 2.0, so the
	 * pixel size is 1280x720.
	 */
	@Test
	@Config(qualifiers = "zh-w640dp-h360dp-xhdpi")
	public void deviceFactsAreTheDevicesOwn() {
		// The expected value is the model set in launch with its spaces removed.
		assertEquals("GalaxyNote3", Ivasion.deviceModel());
		assertEquals("1280x720", Ivasion.resolution());
		assertEquals("15", Ivasion.os());
		assertTrue(Ivasion.databasePath().endsWith("/"));
		assertTrue(new File(Ivasion.databasePath()).isDirectory());
		assertEquals("zh", Ivasion.getCurrentLanguageJNI2());
		assertEquals(Device.IMEI, Ivasion.deviceId());
		// Expected to be the first five characters of Device.SUBSCRIBER_ID.
		assertEquals("46001", Ivasion.getDeviceMccMnc());

		ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class));
		// Nulling both ids and setting ANDROID_ID exercises the fallbacks. No IMEI gives "" from
		// deviceIdReal, deviceId returns the ANDROID_ID instead, and no subscriber id gives "".
		phone.setDeviceId(null);
		phone.setSubscriberId(null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("", Ivasion.deviceIdReal());
		assertEquals("a1b2c3d4", Ivasion.deviceId());
		assertEquals("", Ivasion.getDeviceMccMnc());
	}

	@Test
	public void configurationTablesAreCopiedByName() throws Exception {
		// The bytes include 0 and 0xff, so the array compare checks a byte-for-byte copy.
		byte[] units = { 'S', 'Q', 'L', 0, 1, 2, (byte) 0xff };
		// CopyConfigurationTableFiles reads "<name>.db" from the Ivasion folder on external
		// storage and must write it under databasePath().
		Files.write(new File(Environment.getExternalStorageDirectory(), "Ivasion/units.db").toPath(), units);
		assertTrue(Ivasion.CopyConfigurationTableFiles("units"));
		assertArrayEquals(units, Files.readAllBytes(Paths.get(Ivasion.databasePath() + "units.db")));

		// The ToAssets variant takes maps.db from the test assets, and its output must match that
		// file.
		assertTrue(Ivasion.CopyConfigurationTableFilesToAssets("maps"));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/maps.db")),
				Files.readAllBytes(Paths.get(Ivasion.databasePath() + "maps.db")));

		// A name with no source file gives false from both calls.
		assertFalse(Ivasion.CopyConfigurationTableFiles("missing"));
		assertFalse(Ivasion.CopyConfigurationTableFilesToAssets("missing"));
	}

	@Test
	public void updatePackageIsUnzippedInsideItsFolderAndRemoved() throws Exception {
		File zip = tmp.newFile("update.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Each file entry holds its own name as content, so the reads below can tell the files
			// apart; "../outside.txt" points above the target folder.
			for (String name : new String[] { "config/", "config/a.txt", "b.txt", "../outside.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.endsWith("/") ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
			}
		}
		// The target is a nested folder, so the entry that climbs one level would land in game,
		// which is checked below.
		File dir = tmp.newFolder("game", "res");
		assertEquals(0, Ivasion.Unzip(zip.getPath(), dir.getPath()));
		assertEquals("config/a.txt", Files.readString(new File(dir, "config/a.txt").toPath()));
		assertEquals("b.txt", Files.readString(new File(dir, "b.txt").toPath()));
		// The climbing entry must not be written next to res.
		assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
		assertEquals(100, Ivasion.UnzipProgress());

		// deleteUpdateXml must remove the whole Ivasion folder on external storage, not only
		// update.xml.
		File update = new File(Environment.getExternalStorageDirectory(), "Ivasion");
		Files.write(new File(update, "update.xml").toPath(), new byte[] { 1 });
		assertTrue(Ivasion.deleteUpdateXml());
		assertFalse(update.exists());
	}
}
