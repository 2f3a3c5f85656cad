/*
 * Base for the app's Robolectric tests. Before each test it starts a PlatformServer and points the
 * JVM's http.proxyHost and http.proxyPort at its local port, so the app's plain-HTTP requests
 * reach that server. After each test it stops the server, clears both properties and resets
 * GlobalData.resPath. waitFor lets a test wait for work done on other threads, and held checks
 * which files the process has open.
 */
package support;

import android.os.Looper;

import com.braroza.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import stub.platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs in Robolectric, and the platform stand-in answers through the
 * proxy setting, a new one for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected PlatformServer server;

	@Before
	public void startServer() throws Exception {
		server = PlatformServer.start();
		// Loopback address, so proxied requests never leave the machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		// the next test is a new start of the app: the web bundle comes from the assets again
		GlobalData.resPath = "file:///android_asset";
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the condition holds (work on other threads posts back to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline; past it the wait fails with AssertionError("timed out") instead of
		// hanging the run.
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs tasks other threads posted to the main looper, and the short sleep gives
			// those threads time to post more.
			main.idle();
			Thread.sleep(20);
		}
		// One more idle runs tasks posted just as the condition became true.
		main.idle();
	}

	/** Whether this process holds a file open whose path ends so. */
	protected static boolean held(String end) throws IOException {
		// Each entry in /proc/self/fd is a link to an open file, and getCanonicalPath follows it
		// to that file's path. This works only where /proc exists; elsewhere listFiles returns
		// null and the loop throws NullPointerException.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().endsWith(end)) {
				return true;
			}
		}
		return false;
	}
}
