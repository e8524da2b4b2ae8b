package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drateto.util.AppInfo;

import java.math.BigInteger;
import java.util.List;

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
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIn.reset();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.settle();
		server.stop();
	}

	/** The fragment's list once it holds at least that many rows (the XListView header and footer left out). */
	static ListView rows(final FragmentActivity a, final String tag, final int atLeast) throws Exception {
		// getCount includes the XListView header and footer, so 2 is taken off: a count of 12
		// means 10 data rows, which meets atLeast 10. The assertion message is the tag, so a
		// timeout names the fragment.
		assertTrue(tag, StandIn.until(() -> list(a, tag) != null && list(a, tag).getCount() - 2 >= atLeast));
		return list(a, tag);
	}

	static ListView list(FragmentActivity a, String tag) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null while the fragment is missing, has no view yet or is being removed, so rows
		// keeps polling rather than reading an absent or stale list.
		return f == null || f.getView() == null || f.isRemoving() ? null : (ListView) f.getView().findViewWithTag("ListView");
	}

	static void assertLabels(TabHost host, String[] tags, String[] labels) {
		// The shadow's private tabSpecs list is read by reflection only to compare the number of
		// tabs with the expected tags.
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
		StandIn.logIn("13800000001");
		TestTabActivity tabs = Robolectric.buildActivity(TestTabActivity.class).setup().get();
		String[] tags = { "Question", "Statistics", "Company", "Home", "More" };
		assertLabels((TabHost) tabs.findViewById(android.R.id.tabhost), tags, new String[] { "问答", "排行", "公司", "我的", "更多" });
		String[] first = { "MostNewAnswer", "MostIntersetCompany", "CompanyNameList", "MyQuestion", "MoreFunction" };
		String[] titles = { "最新回复", "关注最多的公司", "公司列表", "我的提问", "更多" };
		for (int i = 0; i < tags.length; i++) {
			TestFragmentActivity tab = StandIn.openTab(tabs, tags[i]);
			// Only the first four tabs hold lists; the More tab at index 4 has none, so only its
			// title is checked.
			if (i < 4)
				rows(tab, first[i], 10);
			View title = tab.getSupportFragmentManager().findFragmentByTag(first[i]).getView().findViewById(R.id.text_title);
			assertEquals(titles[i], ((TextView) title).getText().toString());
			assertFalse(tab.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the volume
		}
	}

	/** J7: the tab screen fetches 9003 and applies the config text it gets. */
	@Test
	public void tabScreenAppliesRemoteConfig() throws Exception {
		// These statics are overwritten by the fetched config, so they are saved here and put back
		// in finally for the tests that follow.
		BigInteger user = AppInfo.cacheTimeUser, my = AppInfo.cacheTimeMy;
		String key = AppInfo.SinaWeiBoAppKey;
		// Lines are separated by CRLF, and the malformed line without '=' sits before CacheTimeMy,
		// so a parser that stopped at it would never set 77.
		server.setConfig("CacheTimeUser = 1234\r\nSinaWeiboAppKey = sina-key-2\r\nbad line\r\nCacheTimeMy = 77");
		try {
			Robolectric.buildActivity(TestTabActivity.class).setup();
			// The wait is on the key after the bad line; once it has arrived, the earlier keys are
			// checked directly.
			assertTrue(StandIn.waitFor(() -> BigInteger.valueOf(77).equals(AppInfo.cacheTimeMy)));
			assertEquals(BigInteger.valueOf(1234), AppInfo.cacheTimeUser);
			assertEquals("sina-key-2", AppInfo.SinaWeiBoAppKey);
		} finally {
			StandIn.settle();
			AppInfo.cacheTimeUser = user;
			AppInfo.cacheTimeMy = my;
			AppInfo.SinaWeiBoAppKey = key;
		}
	}
}
