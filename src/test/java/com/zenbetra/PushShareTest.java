package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.QQAccessTokenKeeper;
import com.drateto.util.SinaAccessTokenKeeper;
import com.drateto.util.Utility;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.zenbetra.fragment.UserData;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** J32-J35: change of user data, a push message's question, sharing to Sina and Tencent Weibo. */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest {
	/**
	 * The share screens prefill this text from the question page, so their character counter
	 * starts at 140 minus its length.
	 */
	private static final String ANSWER = "用户问南湖食品(1008):新工厂投产时间？。南湖食品(1008)答复，新工厂预计三季度试生产。";
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() {
		StandIn.reset();
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Runs after every test, failed or not, so each setUp can start a new server.
		server.stop();
	}

	/**
	 * Delegates to MoreTabTest.view so both test classes find a screen's view by tag in the same
	 * way.
	 */
	private static View view(FragmentActivity a, String tag) {
		return MoreTabTest.view(a, tag);
	}

	/** J32 (and J27 on a fresh install): nickname and avatar reach the server and the KV store. */
	@Test
	public void changeNicknameAndAvatar() throws Exception {
		StandIn.logIn("13800000001");
		// The orange title background checked below rests on this saved style value.
		Utility.saveKVMapData(app, "SystemStyle", "2"); // as the SystemStyle screen saves it
		// The FunctionName extra selects which screen SingleFunctionActivity hosts.
		Intent intent = new Intent(app, SingleFunctionActivity.class).putExtra("FunctionName", "ChangeUserData");
		// setup followed by recreate rebuilds the activity from saved state, as after a rotation.
		// The left title button of the restored screen must still cancel.
		SingleFunctionActivity turned = Robolectric.buildActivity(SingleFunctionActivity.class, intent).setup().recreate().get(); // turned: restored
		view(turned, "TitleChangeUserData").findViewWithTag("btnTitleLeft").performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(turned).getResultCode());
		// A second, unrotated instance built from the same intent carries out the actual edit.
		SingleFunctionActivity single = Robolectric.buildActivity(SingleFunctionActivity.class, intent).setup().get();
		View title = view(single, "TitleChangeUserData");
		assertEquals(R.drawable.top_bg_orange, MoreTabTest.bg(title.findViewWithTag("ViewTitle")));
		assertEquals(app.getString(R.string.change_user_data), ((TextView) title.findViewById(R.id.text_title)).getText().toString());
		View body = view(single, "ChangeUserData");
		// The first avatar row starts with its first image marked as selected.
		View avatars = body.findViewById(R.id.change_user_data_include1);
		assertEquals(View.VISIBLE, avatars.findViewWithTag("ImageSelect1").getVisibility());
		View third = body.findViewById(R.id.change_user_data_include3);
		// Tapping the first image of the third row moves the mark there and clears it from the
		// first row. The saved AvatorImageIndex below expects 5 for this pick.
		third.findViewWithTag("ImageSelectBackground1").performClick();
		assertEquals(View.VISIBLE, third.findViewWithTag("ImageSelect1").getVisibility());
		assertEquals(View.INVISIBLE, avatars.findViewWithTag("ImageSelect1").getVisibility());
		((EditText) body.findViewWithTag("InputNickName")).setText("li_ming_new");
		// The right title button submits. The activity finishes only after the server reply, so
		// the test polls isFinishing instead of checking it at once.
		title.findViewWithTag("btnTitleRight").performClick();
		assertTrue(StandIn.waitFor(() -> single.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
		assertEquals("li_ming_new", Utility.getKVMapData(app, "NickName"));
		assertEquals("5", Utility.getKVMapData(app, "AvatorImageIndex"));
		// Logging in again reads the user data back from the server, so this proves the change
		// left the device. The avatar URL ends in avatar_5.png, matching index 5.
		UserData again = StandIn.logIn("13800000001");
		assertEquals("li_ming_new", again.nickName);
		assertTrue(again.avatorImageUrl.endsWith("avatar_5.png"));
	}

	/** J33: a GCM message posts a notification; its tap leads to PushActivity showing the question. */
	@Test
	public void pushNotificationOpensItsQuestion() throws Exception {
		// The black title bar that assertQuestionShown checks is the look expected in this case.
		Utility.saveKVMapData(app, "SystemStyle", "1"); // a fresh process: AppInfo.themeStyle stays 0
		// A GCM receive broadcast aimed at the app's package and category, carrying the
		// notification text and the question id.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zenbetra").setPackage("com.zenbetra")
				.putExtra("message", "您的提问有了新回复").putExtra("qid", "5001");
		app.sendBroadcast(gcm);
		MoreTabTest.idle();
		// Robolectric records started services without running them. The test therefore takes the
		// recorded intent and runs onHandleIntent itself.
		Intent delivered = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), delivered.getComponent().getClassName());
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(delivered);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification shows the message extra unchanged.
		assertEquals("您的提问有了新回复", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		notification.contentIntent.send(); // no task of the app is left
		MoreTabTest.idle();
		// With no task of the app running, the tap starts DisclaimerActivity.
		assertEquals(DisclaimerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The running-task list now holds a single task with the launcher on top. The second tap
		// must still lead to DisclaimerActivity.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		notification.contentIntent.send();
		MoreTabTest.idle();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(DisclaimerActivity.class.getName(), tapped.getComponent().getClassName());
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, tapped).setup().get();
		// Confirming the disclaimer starts PushActivity with the pushed question's intent.
		disclaimer.findViewById(R.id.ok_button).performClick();
		Intent push = shadowOf(disclaimer).getNextStartedActivity();
		assertQuestionShown(Robolectric.buildActivity(PushActivity.class, push).setup(), "请问公司今年的新增装机容量目标是多少？");
		// The same PushInfo screen, reached through SingleFunctionActivity with another question
		// id. It is checked both fresh and after a recreate.
		Intent single = new Intent(app, SingleFunctionActivity.class).putExtra("FunctionName", "doPushInfo").putExtra("QID", "5002");
		ActivityController<SingleFunctionActivity> shown = Robolectric.buildActivity(SingleFunctionActivity.class, single).setup();
		assertQuestionShown(shown, "组件价格下跌对公司毛利率有何影响？");
		assertQuestionShown(shown.recreate(), "组件价格下跌对公司毛利率有何影响？"); // turned: PushInfo restored
	}

	/** The pushed question's row, drawn in PushInfo's list under the themed title bar; still one screen after a return to it. */
	private static void assertQuestionShown(ActivityController<? extends FragmentActivity> screen, String question) throws Exception {
		// Works for both hosts because only views looked up by tag and the shared function
		// container are used.
		FragmentActivity activity = screen.get();
		View title = view(activity, "TitlePushInfo");
		assertEquals(R.drawable.top_bg_black, MoreTabTest.bg(title.findViewWithTag("ViewTitle")));
		assertEquals(R.drawable.ic_bl_back, MoreTabTest.bg(title.findViewWithTag("btnTitleLeft")));
		assertEquals(View.VISIBLE, title.findViewWithTag("btnTitleLeft").getVisibility());
		assertEquals(View.INVISIBLE, title.findViewWithTag("btnTitleRight").getVisibility());
		// The fragment hides its own title view, so only the host's title bar is shown.
		assertEquals(View.GONE, view(activity, "PushInfo").findViewById(R.id.view_title).getVisibility()); // one title bar
		ListView list = (ListView) view(activity, "PushInfo").findViewWithTag("ListView");
		// The list fills from a server reply, so the test polls until a row is drawn. The row text
		// only ends with the question, since other text comes before it.
		assertTrue(StandIn.waitFor(() -> list.findViewWithTag("TextAskDetail") != null));
		assertTrue(((TextView) list.findViewWithTag("TextAskDetail")).getText().toString().endsWith(question));
		// A full pause, stop, restart and resume cycle. The container must still hold exactly one
		// child, so coming back does not add a second PushInfo view.
		screen.pause().stop().restart().resume(); // the user leaves and comes back
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.view_user_function_show)).getChildCount());
	}

	/** J22's page of the newest answer (5039), opened by a tap on its row in the Question tab, logged in. */
	private TestFragmentActivity questionPage() throws Exception {
		StandIn.logIn("13800000001");
		TestFragmentActivity tab = StandIn.openTab("Question");
		ListView list = MainTabsTest.rows(tab, "MostNewAnswer", 1);
		// Adapter position 1 is taken as the first row, the same offset QAListsTest's text helper
		// uses. getView builds a new row view, and tapping its detail text opens the question
		// page.
		list.getAdapter().getView(1, null, list).findViewWithTag("TextAskDetail").performClick();
		MoreTabTest.idle();
		return tab;
	}

	/** Taps a share button of the question page; the share screen that opened, or null. */
	private static View share(TestFragmentActivity tab, String button, String screen) {
		view(tab, "QuestionContent").findViewWithTag(button).performClick();
		MoreTabTest.idle();
		Fragment opened = tab.getSupportFragmentManager().findFragmentByTag(screen);
		// null means the tap added no fragment under that tag, for example when the sign-in was
		// refused.
		return opened == null ? null : opened.getView();
	}

	/** The screen goes to the background (another app, a sign-in page) and comes back. */
	private static void leaveAndReturn(Activity screen) {
		// Only pause and resume are called, not stop, and the looper is then run so any work
		// queued on resume completes.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		MoreTabTest.idle();
	}

	/** Back pressed while the post that the send button started is still under way: the question page stays. */
	private void sendThenBack(TestFragmentActivity tab, View share, int sent) throws Exception {
		share.findViewById(R.id.sendMessage).performClick();
		// Back is sent right after send, before the post has answered. executePendingTransactions
		// applies any fragment pop that back caused, so the visibility check sees the final state.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		tab.getSupportFragmentManager().executePendingTransactions();
		assertTrue(StandIn.waitFor(() -> ShadowToast.showedToast(app.getString(sent))));
		Fragment question = tab.getSupportFragmentManager().findFragmentByTag("QuestionContent");
		assertTrue(question != null && question.isVisible());
	}

	private static String longText() {
		StringBuilder b = new StringBuilder();
		// Appends until the length passes 140, so the result has 141 characters and the counter
		// shows 140 - 141 = -1.
		while (b.length() <= 140)
			b.append('字');
		return b.toString();
	}

	/** J34: sign-in (refused without the 9003 key) keeps a token; over 140 characters is refused; sent; later no sign-in. */
	@Test
	public void shareToSinaWeibo() throws Exception {
		TestFragmentActivity tab = questionPage();
		String key = AppInfo.SinaWeiBoAppKey;
		// An empty app key makes the sign-in fail, so no share screen opens and no token is
		// stored.
		AppInfo.SinaWeiBoAppKey = "";
		assertNull(share(tab, "TextSina", "SinaWeibo"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sina_weibo_login_error)));
		assertFalse(SinaAccessTokenKeeper.readAccessToken(app).isSessionValid());
		AppInfo.SinaWeiBoAppKey = key;
		// With the key restored, the same tap signs in, keeps a valid token and opens the share
		// screen.
		View sina = share(tab, "TextSina", "SinaWeibo");
		assertTrue(SinaAccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sina_weibo_login_success)));

		EditText edit = (EditText) sina.findViewById(R.id.editArea);
		TextView count = (TextView) sina.findViewById(R.id.inputCount);
		assertEquals(ANSWER, edit.getText().toString());
		assertEquals(String.valueOf(140 - ANSWER.length()), count.getText().toString());
		edit.setText(longText());
		assertEquals("-1", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
		// The over-long text must survive the screen going to the background and coming back.
		leaveAndReturn(tab);
		assertEquals(longText(), edit.getText().toString());
		sina.findViewById(R.id.sendMessage).performClick();
		// Sending over the limit shows a dialog instead of posting.
		Dialog tooLong = ShadowDialog.getLatestDialog();
		assertTrue(tooLong.isShowing());
		assertEquals(app.getString(R.string.send_weibo_message_too_long), ((TextView) tooLong.findViewById(R.id.dialogMessage)).getText().toString());
		edit.setText(ANSWER);
		sina.findViewById(R.id.sendMessage).performClick();
		// A successful post shows the success toast and closes the share screen.
		assertTrue(StandIn.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.sina_weibo_send_ok))));
		assertNull(tab.getSupportFragmentManager().findFragmentByTag("SinaWeibo"));

		// Cleared so the check below sees only toasts from this second share. Because the token is
		// still valid, no sign-in success toast may appear.
		ShadowToast.reset();
		sendThenBack(tab, share(tab, "TextSina", "SinaWeibo"), R.string.sina_weibo_send_ok); // a valid token: no sign-in
		assertFalse(ShadowToast.showedToast(app.getString(R.string.sina_weibo_login_success)));
	}

	/** J35: a sign-in (request 95) from the question page or from the share screen is kept only with status 0. */
	@Test
	public void shareToTencentWeibo() throws Exception {
		TestFragmentActivity tab = questionPage();
		// Sign-in results are delivered through the tab screen that hosts the question page, as
		// its parent.
		TestTabActivity tabs = (TestTabActivity) tab.getParent();
		String key = AppInfo.QQWeiBoAppKey;
		// With an empty key, the sign-in returns a result that is not kept: no valid session and
		// no share screen.
		AppInfo.QQWeiBoAppKey = "";
		signIn(tabs, view(tab, "QuestionContent").findViewWithTag("TextQQ"));
		assertFalse(QQAccessTokenKeeper.isSessionValid(app, QQAccessTokenKeeper.readOAuth(app)));
		assertNull(tab.getSupportFragmentManager().findFragmentByTag("QQWeibo"));
		AppInfo.QQWeiBoAppKey = key;
		signIn(tabs, view(tab, "QuestionContent").findViewWithTag("TextQQ"));
		assertTrue(QQAccessTokenKeeper.isSessionValid(app, QQAccessTokenKeeper.readOAuth(app)));
		View qq = view(tab, "QQWeibo");
		assertEquals(ANSWER, ((EditText) qq.findViewById(R.id.editArea)).getText().toString());
		// The Tencent counter wraps the remaining count in a formatted string, unlike the bare
		// number on the Sina screen.
		assertEquals(String.format(app.getString(R.string.also_input_count), 140 - ANSWER.length()),
				((TextView) qq.findViewById(R.id.inputCount)).getText().toString());

		((EditText) qq.findViewById(R.id.editArea)).setText("新工厂三季度试生产");
		// With the token gone, the send button asks for a sign-in instead of posting.
		QQAccessTokenKeeper.clear(app); // the token ran out while the share screen was open
		signIn(tabs, qq.findViewById(R.id.sendMessage));
		leaveAndReturn(tab); // to the sign-in page and back
		// The edited text must survive the trip to the sign-in page, and the new token must be
		// valid afterwards.
		assertEquals("新工厂三季度试生产", ((EditText) qq.findViewById(R.id.editArea)).getText().toString());
		assertTrue(QQAccessTokenKeeper.isSessionValid(app, QQAccessTokenKeeper.readOAuth(app)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.qq_weibo_login_success)));
		qq.findViewById(R.id.sendMessage).performClick();
		assertTrue(StandIn.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.qq_weibo_send_success))));
		assertNull(tab.getSupportFragmentManager().findFragmentByTag("QQWeibo"));
		ShadowToast.reset();
		// The second share finds a valid token, so it opens straight away and the send-then-back
		// check runs on it.
		sendThenBack(tab, share(tab, "TextQQ", "QQWeibo"), R.string.qq_weibo_send_success);
	}

	/** A tap that needs a sign-in: the sign-in screen runs and its result goes back through the tab screen. */
	private void signIn(TestTabActivity tabs, View button) {
		// Clearing first makes the next started activity the one this tap starts, not an older
		// one.
		shadowOf(app).clearNextStartedActivities();
		button.performClick();
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), request.getComponent().getClassName());
		// The sign-in screen sets its result during setup. That code and intent are passed back as
		// the tab screen's result for the original request.
		ActivityController<OAuthV2AuthorizeWebView> signIn = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, request).setup();
		shadowOf(tabs).receiveResult(request, shadowOf(signIn.get()).getResultCode(), shadowOf(signIn.get()).getResultIntent());
		MoreTabTest.idle();
	}
}
