package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drateto.network.NetworkManagerV2;
import com.drateto.request.R1101;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.fragment.UserData;

import java.math.BigInteger;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

/** J11 (the tab screens) and J7 (the remote configuration), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppInfo.getInstance().userID = null;
		AppInfo.getInstance().jsessionID = null;
	}

	@After
	public void tearDown() throws Exception {
		settle();
		server.stop();
	}

	/** Logs in with the app's own 1101 request and keeps the user as UserLogin does after its reply. */
	static void logIn(Context ctx, String mobile) throws Exception {
		final UserData[] reply = new UserData[1];
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("UserId", mobile);
		kv.put("Password", "123456");
		kv.put("DeviceType", "android");
		kv.put("PlatformVersion", "15");
		kv.put("TokenId", "");
		kv.put("ProductVersion", "1.0");
		new R1101().sendTelegram("1101", kv, d -> reply[0] = (UserData) d);
		assertTrue(StandIn.waitFor(() -> reply[0] != null));
		assertEquals("OK", reply[0].status);
		AppInfo app = AppInfo.getInstance();
		app.userID = mobile;
		app.passwd = Utility.encryptPW("123456");
		Utility.saveUserInfo(ctx, reply[0].sessionID, app.userID, app.passwd, app.jsessionID);
		Utility.saveKVMapData(ctx, "Id", reply[0].id);
	}

	/** Like StandIn.waitFor, but the main looper's clock also moves on, so the lists' delayed messages run. */
	static boolean until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The fragment's list once it holds at least that many rows (the XListView header and footer left out). */
	static ListView rows(final FragmentActivity a, final String tag, final int atLeast) throws Exception {
		assertTrue(tag, until(() -> list(a, tag) != null && list(a, tag).getCount() - 2 >= atLeast));
		return list(a, tag);
	}

	static ListView list(FragmentActivity a, String tag) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null || f.getView() == null || f.isRemoving() ? null : (ListView) f.getView().findViewWithTag("ListView");
	}

	/** Waits until the app's request pool has no request left, so no late reply changes the next test's state. */
	static void settle() throws Exception {
		final ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(NetworkManagerV2.class, "threadPool");
		assertTrue(StandIn.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
	}

	/** Starts a tab's TestFragmentActivity with the tab's own intent, as LocalActivityManager does on a device. */
	static TestFragmentActivity openTab(TestTabActivity tabs, String tag) {
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		TestFragmentActivity tab = Robolectric.buildActivity(TestFragmentActivity.class, intent).setup().get();
		ReflectionHelpers.setField(android.app.Activity.class, tab, "mParent", tabs);
		return tab;
	}

	static void assertLabels(TabHost host, String[] tags, String[] labels) {
		List<?> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		assertEquals(tags.length, specs.size());
		for (int i = 0; i < tags.length; i++) {
			View indicator = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getIndicatorAsView();
			assertEquals(labels[i], ((TextView) indicator.findViewWithTag("Text")).getText().toString());
		}
	}

	/**
	 * J11: five tabs with their labels, each opening its first screen from its own intent: newest answers (1301),
	 * companies by followers (1401), all companies (1706), my questions (1501), the More menu.
	 */
	@Test
	public void tabScreenBuildsFiveTabsAndOpensFirstScreens() throws Exception {
		logIn(org.robolectric.RuntimeEnvironment.getApplication(), "13800000001");
		TestTabActivity tabs = Robolectric.buildActivity(TestTabActivity.class).setup().get();
		String[] tags = { "Question", "Statistics", "Company", "Home", "More" };
		assertLabels((TabHost) tabs.findViewById(android.R.id.tabhost), tags, new String[] { "问答", "排行", "公司", "我的", "更多" });
		String[] first = { "MostNewAnswer", "MostIntersetCompany", "CompanyNameList", "MyQuestion", "MoreFunction" };
		String[] titles = { "最新回复", "关注最多的公司", "公司列表", "我的提问", "更多" };
		for (int i = 0; i < tags.length; i++) {
			TestFragmentActivity tab = openTab(tabs, tags[i]);
			if (i < 4)
				rows(tab, first[i], 10);
			View title = tab.getSupportFragmentManager().findFragmentByTag(first[i]).getView().findViewById(R.id.text_title);
			assertEquals(titles[i], ((TextView) title).getText().toString());
		}
	}

	/** J11: TabHostStyleActivity (fragment.TabHost, a FragmentTabHost) builds the same five tabs. */
	@Test
	public void styleTabHostBuildsTheSameFiveTabs() {
		TabHostStyleActivity a = Robolectric.buildActivity(TabHostStyleActivity.class).setup().get();
		TabHost host = (TabHost) a.getSupportFragmentManager().findFragmentByTag("TabHost").getView().findViewById(android.R.id.tabhost);
		assertLabels(host, new String[] { "Home", "Question", "Statistics", "Company", "More" }, new String[] { "首页", "问答", "排行", "公司", "更多" });
	}

	/** J7: the tab screen fetches 9003 and applies the config text it gets. */
	@Test
	public void tabScreenAppliesRemoteConfig() throws Exception {
		BigInteger user = AppInfo.cacheTimeUser, my = AppInfo.cacheTimeMy;
		String key = AppInfo.SinaWeiBoAppKey;
		server.setConfig("CacheTimeUser = 1234\r\nSinaWeiboAppKey = sina-key-2\r\nbad line\r\nCacheTimeMy = 77");
		try {
			Robolectric.buildActivity(TestTabActivity.class).setup();
			assertTrue(StandIn.waitFor(() -> BigInteger.valueOf(77).equals(AppInfo.cacheTimeMy)));
			assertEquals(BigInteger.valueOf(1234), AppInfo.cacheTimeUser);
			assertEquals("sina-key-2", AppInfo.SinaWeiBoAppKey);
		} finally {
			settle();
			AppInfo.cacheTimeUser = user;
			AppInfo.cacheTimeMy = my;
			AppInfo.SinaWeiBoAppKey = key;
		}
	}
}
