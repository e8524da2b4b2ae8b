/*
 * Drives the account screens under Robolectric: the disclaimer and tutorial, the login checks, and
 * the registration checks. Tests that need a network start the local StandInServer, which is
 * stopped after each test. Each test begins logged out through StandIn.reset. Results of one
 * activity are handed to the next by reading the started intent from its shadow, building that
 * activity, and feeding its result back with receiveResult.
 */
package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.Utility;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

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

/** J3, J4, J6, J8: first run, log in, register, push registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StandInServer server;
	/**
	 * Assets, strings and saved key-value data are all read through this same application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedOut() {
		StandIn.reset();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Views are found by tag across the whole decor view, so any view in the window matches,
	 * including those inside fragments.
	 */
	private static View find(Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static void type(Activity activity, String tag, String text) {
		((TextView) find(activity, tag)).setText(text);
	}

	private static String dialogMessage() {
		// This reads the most recent dialog, so callers must dismiss each one before the next
		// check or they may read a stale message.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString();
	}

	/** J3: the disclaimer shows risk.txt; OK leads to the tutorial, whose last page leads to login. */
	@Test
	public void firstRunDisclaimerThenTutorialThenLogin() {
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		String risk = ((TextView) disclaimer.findViewById(R.id.content)).getText().toString();
		assertTrue(risk.length() > 0);
		// Comparing with the asset proves the screen shows the file's exact text, not just some
		// text.
		assertEquals(Utility.getFromAssets(app, "risk.txt"), risk);
		disclaimer.findViewById(R.id.ok_button).performClick();
		Intent next = shadowOf(disclaimer).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
		// The tutorial has seven pages, and the dot tagged "6" selects the last one, at index 6.
		assertEquals(7, pager.getAdapter().getCount());
		tutorial.findViewById(R.id.view_dot).findViewWithTag("6").performClick();
		// The page change is posted, so the main looper must run before the current item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, pager.getCurrentItem());
		// The pager keeps neighbouring pages alive too, so only the visible Finish button is
		// clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View finish = pager.getChildAt(i).findViewWithTag("Finish");
			if (finish.getVisibility() == View.VISIBLE) {
				finish.performClick();
			}
		}
		assertEquals(UserLoginActivity.class.getName(), LoadingActivityTest.next(tutorial));
		// Both flags are stored as "Y" only after the full path has been walked.
		assertEquals("Y", Utility.getKVMapData(app, "DisclaimerIsOK"));
		assertEquals("Y", Utility.getKVMapData(app, "TutorialOK"));
	}

	/** J4 rule: the code on screen is checked before anything is sent. */
	@Test
	public void loginChecksTheCodeOnScreenFirst() {
		// Recreating simulates a rotation. The next line checks that the tab body was not filled
		// twice.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().recreate().get(); // a rotation
		assertEquals(1, ((ViewGroup) login.findViewById(R.id.view_tabhost_item_body)).getChildCount());
		find(login, "btnLogin").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.input_verification_none), ShadowToast.getTextOfLatestToast());
		String code = ((TextView) find(login, "TextVerificationCode")).getText().toString();
		assertEquals(4, code.length());
		// Changing only the first digit guarantees a wrong code of the right length. For example,
		// "9372" becomes "0372" and "4815" becomes "9815".
		type(login, "InputVerificationCode", (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		find(login, "btnLogin").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.input_verification_error), ShadowToast.getTextOfLatestToast());
		// The wrong code is rejected with a toast alone, and no dialog has appeared.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** Types the user, password and the code shown, then taps login. */
	static void logIn(Activity login, String user, String password) {
		type(login, "InputUserName", user);
		type(login, "InputPassword", password);
		// Copying the on-screen code makes the local check pass, so the request reaches the
		// server.
		type(login, "InputVerificationCode", ((TextView) find(login, "TextVerificationCode")).getText().toString());
		find(login, "btnLogin").performClick();
	}

	/**
	 * J8 and J4: the GCM stand-in's id reaches GCMIntentService; the login that LoadingActivity
	 * started opens exactly one tab screen, sends the id as TokenId, fetches the push status, and a
	 * restart goes straight to the tabs.
	 */
	@Test
	public void loginFromStartOpensOneTabScreenAndIsRemembered() throws Exception {
		server = StandIn.start();
		Utility.saveKVMapData(app, "DisclaimerIsOK", "Y");
		final LoadingActivity loading = LoadingActivityTest.launch();

		// The registration service intent is taken from the shadow and run directly, because
		// Robolectric does not run started services.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		String token = registration.getStringExtra("registration_id");
		assertTrue(token.length() > 0);
		// The id from the intent must also be held in AppInfo, since that is where the login reads
		// it.
		assertEquals(token, AppInfo.registrationID);

		Intent loginIntent = shadowOf(loading).getNextStartedActivity();
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, loginIntent).setup().get();
		logIn(login, "13800000001", "123456");
		// waitFor polls until the background login finishes the screen.
		assertTrue(StandIn.waitFor(() -> login.isFinishing()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The login result is fed back into LoadingActivity by hand, so that LoadingActivity
		// decides what opens next.
		shadowOf(loading).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		int tabs = 0;
		// This drains every started activity and counts tab screens, so a second start of
		// TestTabActivity would make the count 2.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			tabs += TestTabActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, tabs);
		assertTrue(loading.isFinishing());
		assertEquals("2001", Utility.getKVMapData(app, "Id"));
		// The push status is fetched after login in the background, so the test waits for the key
		// to appear.
		assertTrue(StandIn.waitFor(() -> Utility.getKVMapData(app, "offlinePushStatus") != null));
		assertEquals(token, deviceToken());

		// Clearing the in-memory user makes the relaunch route from saved data alone, which shows
		// that the login was remembered.
		AppInfo.getInstance().userID = null;
		assertEquals(TestTabActivity.class.getName(), LoadingActivityTest.next(LoadingActivityTest.launch()));
	}

	/** The TokenId the stand-in server keeps for the device that logged in. */
	private String deviceToken() throws Exception {
		// The private devices map and token field are read by reflection, so renaming either field
		// in StandInServer breaks this helper.
		Field devices = StandInServer.class.getDeclaredField("devices");
		devices.setAccessible(true);
		// This takes the first device value, and it relies on only one device having logged in
		// during the test.
		Object device = ((Map<?, ?>) devices.get(server)).values().iterator().next();
		Field token = device.getClass().getDeclaredField("token");
		token.setAccessible(true);
		return (String) token.get(device);
	}

	private static void openTerms(UserRegisterActivity register, boolean agree) {
		find(register, "TextAgreeContent").performClick();
		Intent terms = shadowOf(register).getNextStartedActivity();
		// The terms screen is a SingleFunctionActivity chosen by this FunctionName extra.
		assertEquals("doRegisterRule", terms.getStringExtra("FunctionName"));
		SingleFunctionActivity rule = Robolectric.buildActivity(SingleFunctionActivity.class, terms).setup().get();
		View bar = rule.getSupportFragmentManager().findFragmentByTag("TitleRegisterRule").getView();
		assertEquals(View.INVISIBLE, bar.findViewWithTag("btnTitleLeft").getVisibility()); // no screen sets them
		assertEquals(View.INVISIBLE, bar.findViewWithTag("btnTitleRight").getVisibility());
		String text = ((TextView) find(rule, "TextRegisterRuleDetail")).getText().toString();
		assertTrue(text.length() > 0);
		assertEquals(Utility.getFromAssets(rule, "registerRule.txt"), text);
		find(rule, agree ? "BtnAgree" : "BtnBack").performClick();
		assertTrue(rule.isFinishing());
		// Only the result code is passed back. Agreeing or going back must tick or clear the box
		// from that code alone.
		shadowOf(register).receiveResult(terms, shadowOf(rule).getResultCode(), null);
	}

	/** J6 rules: each of the seven checks shows its own message; the terms' back clears the box. */
	@Test
	public void registerChecksEachInputInTurn() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().recreate().get(); // a rotation
		assertEquals(1, ((ViewGroup) register.findViewById(R.id.view_tabhost_item_body)).getChildCount());
		// Each row gives a tag, the text to type, the expected message, and the expected title or
		// null. Fields keep their text, so each row fixes the previous failure and the next check
		// fires. The last row leaves only the unticked terms box failing.
		String[][] steps = {
				{ "InputUsername", "", "格式不正确", "昵称" },
				{ "InputUsername", "12345", app.getString(R.string.register_check_username_error), null },
				{ "InputUsername", "new_user", "格式不正确", "手机号码" },
				{ "InputPhone", "13900000009", app.getString(R.string.register_check_password_error1), "密码" },
				{ "InputPassword", "abcdef", app.getString(R.string.register_check_password_error2), "密码" },
				{ "InputPassword", "abc123", app.getString(R.string.register_check_password_different), null },
				{ "InputCheckPassword", "abc123", app.getString(R.string.register_no_agree), null } };
		for (String[] step : steps) {
			type(register, step[0], step[1]);
			find(register, "btnRegister").performClick();
			assertEquals(step[2], dialogMessage());
			if (step[3] != null) {
				assertEquals(step[3], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
			}
			// Dismissing keeps the next dialogMessage call from reading this dialog.
			ShadowDialog.getLatestDialog().dismiss();
		}
		CheckBox agree = (CheckBox) find(register, "CheckAgree");
		agree.setChecked(true);
		openTerms(register, false);
		assertFalse(agree.isChecked());
	}

	/** J6: agree to the terms, 1204 sends the code, 1201 creates the account, and it can log in. */
	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		server = StandIn.start();
		ActivityController<UserRegisterActivity> screen = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		final UserRegisterActivity register = screen.get();
		openTerms(register, true);
		assertTrue(((CheckBox) find(register, "CheckAgree")).isChecked());
		type(register, "InputUsername", "new_user");
		type(register, "InputPhone", "13900000009");
		type(register, "InputPassword", "abc123");
		type(register, "InputCheckPassword", "abc123");
		find(register, "btnRegister").performClick();
		// The code-entry view appears only after the server has answered the send-code request.
		assertTrue(StandIn.waitFor(() -> find(register, "InputCheck") != null));
		// The code is read from what the server sent for this phone, so the test never guesses it.
		String code = server.lastCode("13900000009");
		// The phone is shown with its middle four digits masked: 13900000009 becomes 139****0009.
		assertEquals("你的手机139****0009\n" + app.getString(R.string.register_check_text),
				((TextView) find(register, "Text")).getText().toString());

		TextView resend = (TextView) find(register, "ButtonReSend");
		assertEquals("重新发送(60S)", resend.getText().toString());
		// The resend label counts down once per second on the main looper, starting from 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送(59S)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		// The countdown survives leaving and returning to the screen, and it reads 58 after one
		// more second.
		screen.pause().stop().restart().resume(); // the user leaves the app and comes back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送(58S)", resend.getText().toString());
		// The extra 60 s passes the end of the count, after which the label is plain and the
		// button works again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新发送", resend.getText().toString());
		assertTrue(resend.isEnabled());

		// The confirm button stays disabled until a code has been typed.
		assertFalse(find(register, "ButtonOK").isEnabled());
		type(register, "InputCheck", code);
		find(register, "ButtonOK").performClick();
		// The wait ends at the first showing dialog that holds a custom view, which is the success
		// message.
		assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.customView) != null));
		Dialog done = ShadowDialog.getLatestDialog();
		TextView text = (TextView) ((ViewGroup) done.findViewById(R.id.customView)).getChildAt(0);
		// The asset is rendered through Html.fromHtml before comparing, because the dialog shows
		// its parsed text.
		assertEquals(Html.fromHtml(Utility.getFromAssets(app, "register.txt")).toString(), text.getText().toString());
		done.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the success dialog closes the registration screen.
		assertTrue(register.isFinishing());

		// Logging in with the new credentials proves the server created the account.
		StandIn.logIn(app, "13900000009", "abc123");
	}
}
