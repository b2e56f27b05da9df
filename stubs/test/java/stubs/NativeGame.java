/*
 * Stand-in for the game's native library (the C++ game is not part of this project): a Robolectric
 * shadow of Ivasion's native methods. getServerIP() gives the system property game.server; the calls
 * that reach the game are recorded in order for the start and the tests to read.
 */
package stubs;

import com.beldavio.riseofnavy360.Ivasion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Ivasion.class)
public class NativeGame extends ShadowActivity {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void BuyMedal(int medal, int sus, String orderNum) {
		calls.add("BuyMedal(" + medal + ", " + sus + ", " + orderNum + ")");
	}

	@Implementation
	protected static void reloadGame() {
		calls.add("reloadGame()");
	}

	@Implementation
	protected void setEditBoxString(String str) {
		calls.add("setEditBoxString(" + str + ")");
	}

	@Implementation
	protected String getServerIP() {
		return System.getProperty("game.server");
	}
}
