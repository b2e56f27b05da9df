/*
 * The start: runs the game shell on Robolectric, which stands in for the Android device, with the
 * game's server and native library replaced by their stand-ins, and prints what the game reads.
 * mvn -B -ntp test -Dtest=RunIvasion [-Dgame.account=NAME]
 */
package stubs;

import com.beldavio.riseofnavy360.Ivasion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunIvasion {

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer();
		System.setProperty("game.server", server.url());
		Device.launch();
		boolean signedIn = Device.waitFor(Ivasion::checkPlatformLoginFinshed);
		System.out.println("system: " + Ivasion.system());
		System.out.println("os: " + Ivasion.os());
		System.out.println("model: " + Ivasion.deviceModel());
		System.out.println("resolution: " + Ivasion.resolution());
		System.out.println("database path: " + Ivasion.databasePath());
		System.out.println("device id: " + Ivasion.deviceId());
		System.out.println("language: " + Ivasion.getCurrentLanguageJNI2());
		System.out.println("MCC/MNC: " + Ivasion.getDeviceMccMnc());
		System.out.println("signed in: " + (signedIn ? Ivasion.getPlatformUserName() : "no"));
		server.stop();
	}
}
