package cn.com.quarelor.chinadata_qd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the portal server from stubs/ on this machine, the network switch, and waiting for
 * the app's HTTP and worker threads. As a rule, it starts the server before each test and drains the
 * screens' requests after it.
 */
final class Portal extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		try {
			drain();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the server once for the JVM and points the app at it (before Constants is first read).
	 */
	static synchronized void start() throws Exception {
		if (System.getProperty("portal.server") == null) {
			int port = portal.PortalServer.start("127.0.0.1", 0, Paths.get("stubs/server/data/portal.txt"))
					.getAddress().getPort();
			System.setProperty("portal.server", "http://127.0.0.1:" + port + "/");
		}
	}

	static String url(String path) {
		return System.getProperty("portal.server") + path;
	}

	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/**
	 * Runs the main looper until every connecting dialog a screen showed is dismissed by the answer
	 * to its request, so that no answer lands in the next test.
	 */
	static void drain() throws Exception {
		await(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				View icon = dialog.findViewById(R.id.refresh_icon);
				if (dialog.isShowing() && icon != null && icon.getVisibility() == View.VISIBLE) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Runs the main looper until done holds, for at most 15 s.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
