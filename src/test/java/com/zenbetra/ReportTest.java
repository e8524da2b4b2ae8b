package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.util.AppInfo;
import com.drateto.util.DratetoUncaughtExceptionHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** J10: a reply that is not JSON and an uncaught exception both reach the server as 9004. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Before
	public void loggedOut() {
		StandIn.reset();
	}

	/** The login screen gets an HTML page for 1101 and reports it raw. */
	@Test
	public void replyThatIsNotJsonIsReported() throws Exception {
		// The port is the text after the last colon, so the default base gives 18068.
		String base = System.getProperty("zenbetra.server", "http://127.0.0.1:18068");
		final List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(base.substring(base.lastIndexOf(':') + 1))), 0);
		broken.createContext("/", ex -> {
			if (ex.getRequestMethod().equals("POST")) {
				// Read as ISO-8859-1 so every byte maps to one character, then URL-decoded in the
				// same charset below.
				posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			}
			byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		broken.start();
		try {
			AppInfo.getInstance().jsessionID = null;
			UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
			AccountTest.logIn(login, "13800000001", "123456");
			// Waits until a report has been posted and the login screen has shown the JSON-error
			// toast.
			assertTrue(StandIn.waitFor(() -> !posts.isEmpty() && AppInfo.josnError.equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			broken.stop(0);
		}
		String report = URLDecoder.decode(posts.get(0), "ISO-8859-1");
		// The report holds the request code, a newline and the unparsed reply body.
		assertTrue(report, report.contains("Message=1101\n<html>busy</html>"));
	}

	/**
	 * The crash handler reports, hands the exception on, and ends the process once the server
	 * answers. A security manager turns that System.exit into an exception on the request thread,
	 * so this JVM goes on.
	 */
	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionIsReportedThenExits() throws Exception {
		StandInServer server = StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		final List<Throwable> onRequestThread = new CopyOnWriteArrayList<Throwable>();
		final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The handler's exit runs on its request thread, so the SecurityException thrown there
		// lands in this default handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> onRequestThread.add(e));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		RuntimeException crash = new IllegalStateException("J10 crash: 崩溃");
		try {
			// The second argument is the handler to hand the exception on to. The test records
			// what reaches it.
			new DratetoUncaughtExceptionHandler(app, (t, e) -> handedOn.add(e)).uncaughtException(Thread.currentThread(), crash);
			assertTrue(StandIn.waitFor(() -> !onRequestThread.isEmpty()));
		} finally {
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
			server.stop();
		}
		// The message shows that the process was to end with status 1.
		assertEquals("exit 1", onRequestThread.get(0).getMessage());
		assertSame(crash, handedOn.get(0));
		Map<String, String> report = server.errorReports().get(0);
		// The report carries the exception's text and the app's package name.
		assertTrue(report.get("Message").contains("java.lang.IllegalStateException: J10 crash: 崩溃"));
		assertEquals("com.zenbetra", report.get("PackageName"));
	}
}
