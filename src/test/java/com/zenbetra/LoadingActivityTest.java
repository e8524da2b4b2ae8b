/*
 * Runs LoadingActivity's start-up paths under Robolectric: no server, no network, optional and
 * forced updates, a failed download, and the company sync. Most tests start the local
 * StandInServer, set the latest version it reports, launch the screen, and then act on whichever
 * dialog or next screen appears. Other test classes reuse the launch and next helpers.
 */
package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.drateto.sqllite.CompanyTable;
import com.drateto.util.MyProgressDialog;
import com.drateto.util.Utility;
import com.zenbetra.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	private StandInServer server;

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

	/** Launches LoadingActivity as the launcher does; waits until it opens a screen, shows its message dialog or finishes. */
	static LoadingActivity launch() throws Exception {
		// The launcher's MAIN and LAUNCHER intent is used so that the activity sees the same start
		// as from the home screen.
		final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// peekNextStartedActivity leaves the intent in place, so next can still read it. The
		// wait's result is ignored, and callers assert on what they find.
		StandIn.waitFor(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
				|| ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	static String next(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// This consumes the next started intent. It returns null when none is left or when the
		// intent names no component, such as an implicit view intent.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString();
	}

	/** J1 without a server: the layout shows, then the check fails into its dialog. */
	@Test
	public void noServerEndsInErrorDialog() throws Exception {
		// No server is started in this test, so the version check cannot connect.
		LoadingActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.progressDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("连线失败！", message(dialog));
		dialog.findViewById(R.id.Btn_Ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** J1, J2, J9: up to date, the company index is filled, one shortcut; a later start downloads nothing and sends none. */
	@Test
	public void firstStartSyncsCompaniesLaterStartsSkip() throws Exception {
		server = StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// The first launch goes to the disclaimer because DisclaimerIsOK has not been saved yet.
		assertEquals(DisclaimerActivity.class.getName(), next(launch()));
		ArrayList<Hashtable<String, String>> rows = Utility.searchCompanyData(app, "HDYH");
		assertEquals("1001", rows.get(0).get("CompanyID"));
		assertEquals(1, shortcuts(app));

		// Emptying the company table lets the second launch show whether it downloads again.
		new CompanyTable().deleteAllData(app);
		Utility.saveKVMapData(app, "DisclaimerIsOK", "Y");
		assertEquals(UserLoginActivity.class.getName(), next(launch()));
		// The row is still missing after the relaunch, so nothing was downloaded.
		assertEquals(null, Utility.searchCompanyData(app, "HDYH"));
		// Broadcasts accumulate over the whole test, so a count still at 1 means the second launch
		// sent no shortcut.
		assertEquals(1, shortcuts(app));
	}

	/** J2: a dictionary row without its pinyin field is still stored. */
	@Test
	public void companyRowWithoutPinyinIsKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The third field is empty, and the row is still saved and found by its code.
		assertTrue(new CompanyTable().saveBatchData(app, new String[][] { { "600999", "四字段", "", "1999" } }));
		assertEquals("1999", Utility.searchCompanyData(app, "600999").get(0).get("CompanyID"));
	}

	private static long shortcuts(Application app) {
		// This counts broadcasts with the launcher's install-shortcut action.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	/** J1 optional update: cancel goes on to the company sync and the next screen. */
	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		server = StandIn.start();
		// The server is set to report version 2 as an update that is not forced.
		server.setLatestVersion(2, false);
		final LoadingActivity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking the OK button's label confirms that the update dialog is the one showing.
		assertEquals(activity.getString(R.string.download), ((TextView) dialog.findViewById(R.id.Btn_Ok)).getText().toString());
		dialog.findViewById(R.id.Btn_Cancel).performClick();
		assertTrue(StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(DisclaimerActivity.class.getName(), next(activity));
	}

	/** J1 forced update: the download shows its progress, then the installer opens the file. */
	@Test
	public void forcedUpdateDownloadsThenInstalls() throws Exception {
		server = StandIn.start();
		// The server is set to report version 2 as a forced update.
		server.setLatestVersion(2, true);
		final LoadingActivity activity = launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Tapping OK replaces the update dialog with the download progress dialog.
		assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
		assertTrue(StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent uses the package-archive MIME type and points to a downloaded file
		// that is not empty.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertFalse(progress.isShowing());
		assertTrue(activity.isFinishing());
	}

	/** J1 forced update whose download fails (the server has gone): the error dialog, then the end. */
	@Test
	public void failedDownloadEndsInErrorDialog() throws Exception {
		server = StandIn.start();
		server.setLatestVersion(2, true);
		final LoadingActivity activity = launch();
		// The server is stopped after the update dialog appears but before the download starts.
		// Clearing the field stops the @After step from stopping it again.
		server.stop();
		server = null;
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The wait ends when a dialog other than the progress dialog appears, or when the activity
		// finishes.
		assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != progress || activity.isFinishing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
		assertEquals(activity.getString(R.string.error_connect_update_fail), message(dialog));
		dialog.findViewById(R.id.Btn_Ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** J1 with no network: its dialog, then the wireless settings. */
	@Test
	public void noNetworkOpensSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection before any request is made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadingActivity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.error_no_network), message(dialog));
		dialog.findViewById(R.id.Btn_Ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK opens the system wireless settings, and the loading screen finishes.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}
}
