/*
 * Stand-in for the device's part, which Android does on a phone: a clock showing the date,
 * external storage mounted, READ_PHONE_STATE granted, a phone with an IMEI and a SIM with a subscriber id,
 * the service that Ivasion asked for created, and the main looper run while HTTP threads answer.
 * Used by the start and the tests.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.beldavio.riseofnavy360.Ivasion;
import com.beldavio.riseofnavy360.MyService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

public class Device {

	public static final String SUBSCRIBER_ID = "460011234567890";
	public static final String IMEI = "861234567890123";

	/** Sets up the device, launches Ivasion and creates the service it started. */
	public static ActivityController<Ivasion> launch() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setSubscriberId(SUBSCRIBER_ID);
		phone.setDeviceId(IMEI);
		ActivityController<Ivasion> controller = Robolectric.buildActivity(Ivasion.class).setup();
		Intent service = shadowOf(app).peekNextStartedService();
		// Only onCreate runs; on a phone, startService also calls onStartCommand.
		Robolectric.buildService(MyService.class, service).create();
		return controller;
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}
}
