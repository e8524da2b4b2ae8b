/*
 * Puts the app's network requests under the test's control. The first use of this class swaps
 * NetworkManagerV2's static threadPool for a HeldPool that only queues, so a request, whether the
 * app's or logIn's, runs only inside waitFor, until or settle. Each wait pass drains the queue and
 * lets the started requests finish before it idles the main looper and checks its condition. reset
 * clears the queue and the AppInfo statics that tests change, and logIn and openTab build a user
 * and a tab screen on that state.
 */
package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TabHost;

import com.drateto.network.NetworkManagerV2;
import com.drateto.request.R1101;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.fragment.UserData;

import java.time.Duration;
import java.util.Hashtable;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

/** Test helper: the stand-in server on the port that surefire's zenbetra.server names, waiting for replies, app state, logging in, the tabs. */
public final class StandIn {
	private StandIn() {
	}

	public static StandInServer start() {
		// Only the digits after the last colon are read, so the default gives port 18068 and the
		// host is ignored; a value with no port after its last colon throws NumberFormatException.
		String base = System.getProperty("zenbetra.server", "http://127.0.0.1:18068");
		return StandInServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
	}

	/** App statics survive between tests in one JVM: back to a fresh start, logged out, no request of the last test held. */
	static void reset() {
		// Requests the last test left held are dropped, not run against this test's state.
		POOL.held.clear();
		AppInfo a = AppInfo.getInstance();
		a.userID = a.passwd = a.sessionID = a.jsessionID = a.myID = null;
		AppInfo.registrationID = null;
		AppInfo.themeStyle = 0;
		AppInfo.openGCMService = false;
		AppInfo.GCMErrorMessage = null;
		// openTab's wait ends once SinaWeiBoAppKey is non-empty, so it has to start empty here or
		// that wait would pass at once.
		AppInfo.SinaWeiBoAppKey = AppInfo.SinaWeiBoAppSecret = AppInfo.QQWeiBoAppKey = AppInfo.QQWeiBoAppSecret = "";
	}

	/**
	 * The app's request pool, installed in NetworkManagerV2 in its place: each request is held until a wait runs it, and a
	 * wait idles the main looper only while no request runs, so no reply changes a list while the main looper lays it out.
	 */
	private static final class HeldPool extends ThreadPoolExecutor {
		private final Queue<Runnable> held = new ConcurrentLinkedQueue<Runnable>();
		/**
		 * Counts requests handed to the real pool and not yet finished; busy raises it before each
		 * submit and afterExecute lowers it, also after a request threw.
		 */
		private final AtomicInteger running = new AtomicInteger();

		HeldPool() {
			super(5, 50, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			// submit also ends here, since it calls execute; only busy passes requests on to the
			// real pool, through super.execute.
			held.add(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable t) {
			running.decrementAndGet();
		}

		/** Runs the held requests; true while any runs. */
		boolean busy() {
			if (running.get() > 0)
				return true;
			boolean any = false;
			// any turns true only once a request was taken. With two held, both are submitted,
			// running becomes 2 and the call returns true; later calls return true until both
			// finish, then false if nothing new was queued.
			for (Runnable r; (r = held.poll()) != null; any = true) {
				running.incrementAndGet();
				super.execute(r);
			}
			return any;
		}
	}

	private static final HeldPool POOL = new HeldPool();

	static {
		// Set when the class is first used; requests sent before that are not held.
		ReflectionHelpers.setStaticField(NetworkManagerV2.class, "threadPool", POOL);
	}

	/** Runs the held requests and idles the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 0);
	}

	/** Like waitFor, but the main looper's clock also moves on, so delayed messages (the lists') run. */
	static boolean until(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 100);
	}

	private static boolean waitFor(Callable<Boolean> condition, long clockMillis) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			// A pass that started or found running requests only sleeps, so the looper never runs
			// while a request thread works; requests sent while the looper idles stay held until
			// the next pass.
			if (POOL.busy()) {
				Thread.sleep(5);
				continue;
			}
			// idleFor moves the looper clock on by 100 ms each pass, so delayed messages fall due;
			// idle runs only what is already due.
			if (clockMillis > 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
			else
				shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs every request left, so no late reply changes the next test's state. */
	static void settle() throws Exception {
		// The condition calls busy as well, so it starts whatever the last idle sent; the wait
		// ends only on a pass where nothing was held or running before and after idling.
		assertTrue(waitFor(() -> !POOL.busy()));
	}

	/** Logs in with the app's own R1101 and keeps the user the way UserLogin does after an OK reply. */
	static UserData logIn(Context ctx, String mobile, String password) throws Exception {
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("UserId", mobile);
		kv.put("Password", password);
		kv.put("DeviceType", "android");
		kv.put("PlatformVersion", Build.VERSION.RELEASE);
		kv.put("TokenId", "");
		kv.put("ProductVersion", "1.0");
		final UserData[] reply = new UserData[1];
		new R1101().sendTelegram("1101", kv, d -> reply[0] = (UserData) d);
		// The R1101 request stays in the held pool until this wait runs it.
		assertTrue(waitFor(() -> reply[0] != null));
		assertEquals("OK", reply[0].status);
		AppInfo a = AppInfo.getInstance();
		a.userID = mobile;
		a.passwd = Utility.encryptPW(password);
		Utility.saveUserInfo(ctx, reply[0].sessionID, a.userID, a.passwd, a.jsessionID);
		Utility.saveKVMapData(ctx, "AvatorImageUrl", reply[0].avatorImageUrl);
		Utility.saveKVMapData(ctx, "NickName", reply[0].nickName);
		Utility.saveKVMapData(ctx, "Id", reply[0].id);
		Utility.getUserInfo(ctx, a); // as the tab screen then does
		return reply[0];
	}

	/** logIn for a seed account (password 123456) on the application. */
	static UserData logIn(String mobile) throws Exception {
		return logIn(RuntimeEnvironment.getApplication(), mobile, "123456");
	}

	/** A fresh tab screen, then one of its tabs (see below). */
	static TestFragmentActivity openTab(String tag) throws Exception {
		return openTab(Robolectric.buildActivity(TestTabActivity.class).setup().get(), tag);
	}

	/**
	 * Starts a tab's TestFragmentActivity with the tab's own intent, the tab screen as its parent (what getParent()
	 * answers), as LocalActivityManager does on a device; then waits for the tab screen's 9003.
	 */
	static TestFragmentActivity openTab(TestTabActivity tabs, String tag) throws Exception {
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<TestFragmentActivity> tab = Robolectric.buildActivity(TestFragmentActivity.class, intent);
		// Set before setup, so getParent() already answers the tab screen during onCreate.
		shadowOf(tab.get()).setParent(tabs);
		tab.setup();
		// The result is not checked: without the key this still returns, after the 10 s limit.
		waitFor(() -> !AppInfo.SinaWeiBoAppKey.isEmpty());
		return tab.get();
	}
}
