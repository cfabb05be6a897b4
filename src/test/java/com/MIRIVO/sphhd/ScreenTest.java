package com.MIRIVO.sphhd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.MIRIVO.sphhd.stub.StubServer;
import com.MIRIVO.sphhd.widget.SharedDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the screen tests: the stand-in server, reset before each test, external storage mounted as
 * on a phone, and a bounded wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.get();
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until the condition holds, for at most about ten seconds. */
	protected static boolean waitFor(Callable<Boolean> condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
				Thread.sleep(50);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** A server address on a port that nothing listens on, so every request fails. */
	protected static String closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	/** A socket that takes connections and never answers: a load from it waits until it is closed. */
	protected static ServerSocket silentPort() throws Exception {
		return new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Taps share while its picture hangs on the silent socket: the picture loads off the main thread, so
	 * no share dialog opens until the socket closes and the load ends.
	 */
	protected static void assertShareWaitsForThePicture(View share, ServerSocket silent) throws Exception {
		share.performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof SharedDialog);
		silent.close();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof SharedDialog));
	}
}
