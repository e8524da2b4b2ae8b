/*
 * Drives the More tab's menu and the screens its rows open: themes, the offline push switch, help
 * topics, risk notice, contact, about, website and log-out. Every test opens the More tab through
 * StandIn and works through fragment tags: row and openRow find the menu rows in the ViewFunction
 * layout, tap them and look up the opened screen by the tag at the same index of ROW_SCREENS.
 * After each tap or back key, the main looper is idled so posted fragment transactions finish
 * before views are read. Results are checked in the KV store, the AppInfo statics, the intents the
 * application recorded and, for the push switch and the session, the server itself.
 */
package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.parse.P9002;
import com.drateto.parse.ParseFactory;
import com.drateto.sqllite.UserTable;
import com.drateto.telegram.TelegramFactory;
import com.drateto.util.AppInfo;
import com.drateto.util.QQAccessTokenKeeper;
import com.drateto.util.SinaAccessTokenKeeper;
import com.drateto.util.Utility;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** J26-J31: the More tab, run from the tab screen's More tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	/**
	 * Fragment tags of the screens opened by menu rows 0 to 4, in row order; openRow relies on the
	 * index matching the row.
	 */
	private static final String[] ROW_SCREENS = { "SystemStyle", "Help", "RiskPrediction", "Contact", "AboutUs" };
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() {
		StandIn.reset();
		server = StandIn.start();
		// The application context serves the resources, the KV store and the record of started
		// activities that the tests assert on.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static View view(FragmentActivity a, String tag) {
		// Throws a NullPointerException if no fragment has that tag, so callers idle the looper
		// first.
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	static int bg(View v) {
		// Compares themes by the resource id a background drawable was created from, not by the
		// pixels drawn.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void idle() {
		// Runs tasks posted to the main looper, so fragment transactions and handlers queued by a
		// tap are done before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(TestFragmentActivity more) {
		// A null KeyEvent is passed, so the activity's back handling must work from the key code
		// alone.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
	}

	private static View row(TestFragmentActivity more, int i) {
		// The i-th child of the ViewFunction layout is the i-th menu row, in the order of the
		// more_function array.
		return ((LinearLayout) view(more, "MoreFunction").findViewWithTag("ViewFunction")).getChildAt(i);
	}

	private static View openRow(TestFragmentActivity more, int i) {
		row(more, i).performClick();
		idle();
		// The view is read after idling, once the row's fragment has been added.
		return view(more, ROW_SCREENS[i]);
	}

	/** J26: the rows come from the more_function arrays and each opens its screen; back returns. */
	@Test
	public void moreMenuRowsOpenTheirScreens() throws Exception {
		TestFragmentActivity more = StandIn.openTab("More");
		String[] names = app.getResources().getStringArray(R.array.more_function);
		assertEquals(names.length, ((LinearLayout) view(more, "MoreFunction").findViewWithTag("ViewFunction")).getChildCount());
		// Only the first row's divider is checked as hidden; the others are left as they are.
		assertEquals(View.GONE, row(more, 0).findViewWithTag("ViewDivider").getVisibility());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) row(more, i).findViewWithTag("Text")).getText().toString());
			assertNotNull(openRow(more, i));
			back(more);
		}
		// After each open and back, a single entry remains, so back removed exactly the row's
		// screen each time.
		assertEquals(1, more.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** J27: a theme tap only previews; OK saves it and the other screens' title bars take it. */
	@Test
	public void themePreviewThenSave() throws Exception {
		TestFragmentActivity more = StandIn.openTab("More");
		View style = openRow(more, 0);
		View title = style.findViewById(R.id.view_title);
		((LinearLayout) style.findViewWithTag("ViewSystemStyleItem")).getChildAt(2).findViewWithTag("ViewStyle").performClick();
		assertEquals(R.drawable.top_bg_orange, bg(title));
		// A tap alone changes only the preview: the theme stays 0 and nothing is stored under
		// SystemStyle.
		assertEquals(0, AppInfo.themeStyle);
		assertNull(Utility.getKVMapData(app, "SystemStyle"));
		// The right title button confirms the choice.
		title.findViewWithTag("btnTitleRight").performClick();
		idle();
		// The KV store keeps the choice as the string "2", while AppInfo.themeStyle holds the int
		// 2.
		assertEquals("2", Utility.getKVMapData(app, "SystemStyle"));
		assertEquals(2, AppInfo.themeStyle);
		assertEquals(R.drawable.top_bg_orange, bg(view(more, "MoreFunction").findViewById(R.id.view_title)));
		// Row 4, AboutUs, is a screen opened after saving, and its back button takes the
		// orange-theme icon.
		assertEquals(R.drawable.ic_or_back, bg(openRow(more, 4).findViewWithTag("btnTitleLeft")));
		Intent intent = new Intent(app, SingleFunctionActivity.class).putExtra("FunctionName", "SystemStyle");
		// A fresh SingleFunctionActivity for SystemStyle must show item 2 marked with select_n,
		// read back from the saved value.
		View again = view(Robolectric.buildActivity(SingleFunctionActivity.class, intent).setup().get(), "SystemStyle");
		ImageView saved = (ImageView) ((LinearLayout) again.findViewWithTag("ViewSystemStyleItem")).getChildAt(2).findViewWithTag("ImageSelect");
		assertEquals(R.drawable.select_n, shadowOf(saved.getDrawable()).getCreatedFromResId());
	}

	/** J28: the switch state kept in KV offlinePushStatus comes back after a restart; off and on reach 9001. */
	@Test
	public void offlinePushSwitchKeptAfterRestart() throws Exception {
		StandIn.logIn("13800000001");
		// "Y" is stored before the restart so LoadingActivity's create can read it and set
		// openGCMService.
		Utility.saveKVMapData(app, "offlinePushStatus", "Y");
		// a restart, here without network so that the start stops at its dialog
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LoadingActivity.class).create();
		assertTrue(AppInfo.openGCMService);

		View style = openRow(StandIn.openTab("More"), 0);
		// The switch starts in its on layout because the KV value is "Y".
		View switchButton = style.findViewById(R.id.switchButton);
		assertEquals(View.VISIBLE, switchButton.findViewById(R.id.on_layout).getVisibility());
		// Turning off removes the KV entry outright rather than writing a different value, and
		// clears openGCMService.
		switchButton.findViewById(R.id.on_text).performClick();
		assertEquals(View.VISIBLE, switchButton.findViewById(R.id.off_layout).getVisibility());
		assertNull(Utility.getKVMapData(app, "offlinePushStatus"));
		assertFalse(AppInfo.openGCMService);
		// Polls 9002 up to 20 times until the server reports "0", since the 9001 sent by the
		// switch arrives asynchronously.
		String kept = null;
		for (int i = 0; i < 20 && !"0".equals(kept); i++)
			kept = serverPushSwitch(); // once the 9001 has arrived
		assertEquals("0", kept);
		// The ball in the off layout turns the switch back on and writes "Y" again.
		switchButton.findViewById(R.id.off_ball).performClick();
		assertEquals("Y", Utility.getKVMapData(app, "offlinePushStatus"));
		assertTrue(AppInfo.openGCMService);
	}

	/** IsEnable as 9002 reads it from the server (the app's telegram and parser, no local writes). */
	private static String serverPushSwitch() throws Exception {
		// A one-element array lets the anonymous callback hand back either the parsed IsEnable or
		// the failure message, so a network error shows up as its message in the assertEquals.
		final String[] enable = new String[1];
		MyPackage mp = new MyPackage();
		// The 9002 telegram is built from an empty parameter table.
		mp.telegram = TelegramFactory.getTelegram("9002").getContent(new Hashtable<String, String>());
		mp.callback = new ICallback() {
			public void callback(String response) {
				enable[0] = ((P9002.Data) ParseFactory.getParser("9002").parse(response)).isEnable;
			}

			public void exception(ConnectStatusCode code, String message) {
				enable[0] = message;
			}
		};
		NetworkManagerV2.send(mp);
		// The wait's result is ignored; if nothing arrives, null is returned and the caller's loop
		// tries again.
		StandIn.waitFor(() -> enable[0] != null);
		return enable[0];
	}

	/** J28 without a login: the switch keeps its state and opens the login screen. */
	@Test
	public void offlinePushSwitchAsksGuestsToLogIn() throws Exception {
		View switchButton = openRow(StandIn.openTab("More"), 0).findViewById(R.id.switchButton);
		// Clears earlier starts so getNextStartedActivity returns the one caused by this tap.
		shadowOf(app).clearNextStartedActivities();
		switchButton.findViewById(R.id.off_text).performClick();
		// For a guest, the off layout stays visible and nothing is stored: the tap only leads to
		// the login screen.
		assertEquals(View.VISIBLE, switchButton.findViewById(R.id.off_layout).getVisibility());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(Utility.getKVMapData(app, "offlinePushStatus"));
	}

	/** J29: help topics open their texts, the last one the picture guide; doHelpContent shows a text too. */
	@Test
	public void helpTopicsTextsAndPictureGuide() throws Exception {
		TestFragmentActivity more = StandIn.openTab("More");
		ListView list = (ListView) openRow(more, 1).findViewWithTag("ListView");
		ListAdapter topics = list.getAdapter();
		// Help lists exactly eight topics.
		assertEquals(8, topics.getCount());
		// Index 3 is passed as both position and id.
		list.performItemClick(topics.getView(3, null, list), 3, 3);
		idle();
		View content = view(more, "HelpContent");
		assertEquals("排行", ((TextView) content.findViewById(R.id.text_title)).getText().toString());
		String text = ((TextView) content.findViewWithTag("TextDetail")).getText().toString();
		// Topic index 3 shows the asset help5.txt, whose text begins with its title.
		assertEquals(Utility.getFromAssets(app, "help5.txt"), text);
		assertTrue(text.startsWith("排行"));
		back(more);
		// The Help list is looked up again after back instead of reusing the earlier reference.
		list = (ListView) view(more, "Help").findViewWithTag("ListView");
		// The last topic, index 7, opens the Tutorial pager instead of a text.
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		idle();
		View guide = view(more, "Tutorial");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The pager has one page per entry of the about_img array.
		assertEquals(app.getResources().obtainTypedArray(R.array.about_img).length(), pager.getAdapter().getCount());
		((LinearLayout) guide.findViewById(R.id.view_dot)).getChildAt(2).performClick();
		// Tapping the third dot moves the pager to item 2.
		assertEquals(2, pager.getCurrentItem());

		// The doHelpContent function takes its title and asset name from the TitleName and
		// FileName extras and shows them in a fragment tagged Help.
		Intent intent = new Intent(app, SingleFunctionActivity.class).putExtra("FunctionName", "doHelpContent")
				.putExtra("TitleName", "登录").putExtra("FileName", "help2.txt");
		SingleFunctionActivity single = Robolectric.buildActivity(SingleFunctionActivity.class, intent).setup().get();
		View help = view(single, "Help");
		assertEquals("登录", ((TextView) help.findViewById(R.id.text_title)).getText().toString());
		assertEquals(Utility.getFromAssets(app, "help2.txt"), ((TextView) help.findViewWithTag("TextDetail")).getText().toString());
	}

	/** J30: risk notice from its asset, contact's dial and e-mail intents, the version, the website. */
	@Test
	public void riskContactAboutAndWebsite() throws Exception {
		TestFragmentActivity more = StandIn.openTab("More");
		String risk = ((TextView) openRow(more, 2).findViewById(R.id.content)).getText().toString();
		// The risk screen's content must equal the risk.txt asset exactly, and that text begins
		// with the first sentence of the notice.
		assertTrue(risk.startsWith("本应用只提供投资者与上市公司之间的问答交流。"));
		assertEquals(Utility.getFromAssets(app, "risk.txt"), risk);
		back(more);
		ListView contact = (ListView) openRow(more, 3).findViewWithTag("ListView");
		shadowOf(app).clearNextStartedActivities();
		// The first contact row's icon starts a VIEW intent with a tel URI.
		contact.getAdapter().getView(0, null, contact).findViewWithTag("Icon").performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		contact.getAdapter().getView(1, null, contact).findViewWithTag("Icon").performClick();
		// The second row's icon starts an intent that carries the ACTION_SEND intent under
		// EXTRA_INTENT, and that inner intent is the one checked.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.contact_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		back(more);
		// AboutUs shows the label 版本： followed by the version name held in AppInfo.
		assertEquals("版本：" + AppInfo.getInstance().versionName,
				((TextView) openRow(more, 4).findViewById(R.id.app_version)).getText().toString());
		back(more);
		// The website entry is its own view in MoreFunction, outside the ViewFunction rows, so it
		// is tapped directly.
		view(more, "MoreFunction").findViewWithTag("ViewWebSite").performClick();
		idle();
		View site = view(more, "WebSite");
		String url = app.getString(R.string.website_url);
		assertEquals(url, ((TextView) site.findViewWithTag("TextWebSite")).getText().toString());
		site.findViewWithTag("ViewWebSite").performClick();
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(url, browse.getDataString());
	}

	/** J31: log-out clears the session, the user row and both Weibo tokens, and opens the login screen. */
	@Test
	public void logoutClearsEverythingAndOpensLogin() throws Exception {
		StandIn.logIn("13800000001");
		// The session id is captured before log-out so the server can later be checked for
		// dropping it.
		String session = AppInfo.getInstance().jsessionID;
		assertTrue(server.hasSession(session));
		// Both tokens are stored with a 3600 expiry, so they are valid before log-out and the
		// later isSessionValid checks show that log-out cleared them.
		SinaAccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("sina-token", "3600"));
		OAuthV2 qq = new OAuthV2("http://127.0.0.1/redirect");
		qq.setExpiresIn("3600");
		QQAccessTokenKeeper.saveOAuth(app, qq);
		TestFragmentActivity more = StandIn.openTab("More");
		shadowOf(app).clearNextStartedActivities();
		view(more, "MoreFunction").findViewWithTag("ViewLogout").performClick();
		// Log-out completes asynchronously; the More activity finishing marks its end.
		assertTrue(StandIn.waitFor(() -> more.isFinishing()));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries Logout set to true.
		assertTrue(login.getBooleanExtra("Logout", false));
		UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
		View form = view(screen, "Login");
		// A fresh login form shows a four-character verification code.
		assertEquals(4, ((TextView) form.findViewWithTag("TextVerificationCode")).getText().length());
		assertEquals(app.getString(R.string.user_login), ((TextView) form.findViewById(R.id.text_title)).getText().toString());
		// Log-out clears the user id, the user table row, both Weibo tokens and the server's
		// session.
		assertNull(AppInfo.getInstance().userID);
		assertNull(new UserTable().getData(app));
		assertFalse(SinaAccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertFalse(QQAccessTokenKeeper.isSessionValid(app, QQAccessTokenKeeper.readOAuth(app)));
		assertFalse(server.hasSession(session));
	}
}
