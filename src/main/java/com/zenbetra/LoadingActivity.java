/*
 * Startup screen that checks for an app update, refreshes the cached company list and then routes
 * to the disclaimer, login or tab screen. Network callbacks report each outcome to a UI-thread
 * handler by message code, and that handler shows the dialogs. An update download runs on its own
 * thread and feeds a progress dialog through a second handler. Each step starts only after the
 * previous one succeeds or the optional update is declined.
 */
package com.zenbetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.parse.IParse;
import com.drateto.parse.P1707;
import com.drateto.parse.PCheckVersion;
import com.drateto.parse.ParseFactory;
import com.drateto.sqllite.CompanyTable;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.drateto.util.AppInfo;
import com.drateto.util.DialogUtillity;
import com.drateto.util.MyProgressDialog;
import com.drateto.util.PhoneUtility;
import com.drateto.util.Utility;
import com.zenbetra.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadingActivity extends Activity {

	private MyProgressDialog progressDialog;

	/**
	 * Message codes for handler. Codes 0 to 2 are failures whose dialog closes this screen; 3 and
	 * 4 carry a PCheckVersion.Data for the update offer.
	 */
	private final static int CheckVersionError = 0;
	private final static int GetCompanyInfoError = 1;
	private final static int UpdateVersionError = 2;
	private final static int EnforceVersionUpdate = 3;
	private final static int NotifyVersionUpdate = 4;

	/**
	 * Built on the UI thread when the activity is constructed, so messages from network callbacks
	 * and the download thread run their dialog code there. Every code first hides the inline
	 * progress view.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			findViewById(R.id.progressDialog).setVisibility(View.GONE);
			if (msg.what == CheckVersionError) {
				if (LoadingActivity.this != null && !(LoadingActivity.this.isFinishing())) {
					final Dialog dialog = DialogUtillity.createDialog(LoadingActivity.this, (String) msg.obj);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialogInterface) {
							dialog.dismiss();
							LoadingActivity.this.finish();
						}
					});
					dialog.show();
				}
			} else if (GetCompanyInfoError == msg.what || UpdateVersionError == msg.what) {
				// Company-info and download failures always end this screen once the error dialog
				// is dismissed; there is no retry.
				final Dialog dialog = DialogUtillity.createDialog(LoadingActivity.this, (String) msg.obj);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialogInterface) {
						dialog.dismiss();
						LoadingActivity.this.finish();
					}
				});
				dialog.show();
			} else if (EnforceVersionUpdate == msg.what) {
				// Mandatory update: the only choices are to download from data.URL or to leave,
				// because cancel finishes the activity.
				final PCheckVersion.Data data = (PCheckVersion.Data) msg.obj;
				final CustomDialog dialog = (CustomDialog) DialogUtillity.createDialog(LoadingActivity.this, data.description);
				dialog.setOKButton(true, getString(R.string.download), new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						versionUpdateDialog(data.URL);
					}
				});
				dialog.setCancelButton(true, getString(R.string.cancel), new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						LoadingActivity.this.finish();
					}
				});
				dialog.show();
			} else if (NotifyVersionUpdate == msg.what) {
				// Optional update: cancel moves on to getAllCompanyInfo, so declining still lets
				// startup continue.
				final PCheckVersion.Data data = (PCheckVersion.Data) msg.obj;
				final CustomDialog dialog = (CustomDialog) DialogUtillity.createDialog(LoadingActivity.this, data.description);
				dialog.setOKButton(true, getString(R.string.download), new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						versionUpdateDialog(data.URL);
					}
				});
				dialog.setCancelButton(true, getString(R.string.cancel), new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						getAllCompanyInfo();
					}
				});
				dialog.show();
			}
			return true;
		}
	});

	/**
	 * Receives the Max and Current byte counts from ProgressThread. When Current reaches Max, for
	 * example 10000 of 10000, the dialog closes and this screen finishes while the thread goes on
	 * to open the installer.
	 */
	private Handler loadingHandler = new Handler() {

		public void handleMessage(Message msg) {
			int max = msg.getData().getInt("Max");
			int current = msg.getData().getInt("Current");

			progressDialog.setDMax(max);
			progressDialog.setDProgress(current);
			if (current >= max) {
				progressDialog.dismiss();
				LoadingActivity.this.finish();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);

		// Stored theme index, 0 when none was saved. A saved value must be an integer string, or
		// parseInt throws.
		String style = Utility.getKVMapData(this, "SystemStyle");
		if (style == null) {
			AppInfo.themeStyle = 0;
		} else {
			AppInfo.themeStyle = Integer.parseInt(style);
		}
		AppInfo.openGCMService = "Y".equals(Utility.getKVMapData(this, "offlinePushStatus"));

		addShortCut(this);

		Intent intent = LoadingActivity.this.getIntent();
		boolean isPushIn = true;
		// A launch counts as coming from a push only if it carries isPushInto and is not the task
		// root, meaning other activities already sit below it. In that case this screen finishes
		// at once and reveals them.
		if (intent == null || intent.getStringExtra("isPushInto") == null || isTaskRoot()) {
			isPushIn = false;
		}

		if (isPushIn) {
			finish();
		} else {
			PhoneUtility phoneUtility = new PhoneUtility();
			phoneUtility.getPhoneInfo(this);
			Utility.registerGCMService(this);
			if (!Utility.isOnline(LoadingActivity.this)) {
				// Without a connection the flow stops: dismissing the dialog opens wireless
				// settings and ends this screen, so the user must relaunch.
				final Dialog dialog = DialogUtillity.createDialog(LoadingActivity.this, LoadingActivity.this.getString(R.string.error_no_network));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialogInterface) {
						dialog.dismiss();
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						finish();
					}
				});
				dialog.show();
			} else {
				checkVersion();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sends the CheckVersion telegram with no parameters. A status of "1" goes to
	 * checkVersionProcess; any other status, or a transport exception, becomes CheckVersionError
	 * carrying the server or error text.
	 */
	private void checkVersion() {
		ITelegram telegram = TelegramFactory.getTelegram("CheckVersion");
		MyPackage myPackage = new MyPackage();
		myPackage.connectType = 1;
		myPackage.telegram = telegram.getContent(null);
		myPackage.callback = new ICallback() {

			public void callback(String json) {
				IParse parser = ParseFactory.getParser("CheckVersion");
				PCheckVersion.Data data = (PCheckVersion.Data) parser.parse(json);
				if (data.status.equalsIgnoreCase("1")) {
					checkVersionProcess(data);
				} else {
					Message msg = Message.obtain();
					msg.what = CheckVersionError;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
			}

			public void exception(ConnectStatusCode statusCode, String errMsg) {
				Message msg = Message.obtain();
				msg.what = CheckVersionError;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}
		};
		NetworkManagerV2.send(myPackage);
	}

	/**
	 * A version of -1 skips the update offer and continues directly. Otherwise update "true"
	 * forces the update and any other value only offers it. For example, version "3" with update
	 * "false" posts NotifyVersionUpdate.
	 */
	private void checkVersionProcess(PCheckVersion.Data data) {
		int version = Integer.parseInt(data.version);
		if (version == -1) {
			getAllCompanyInfo();
		} else {
			if (data.update.equals("true")) {
				Message message = Message.obtain();
				message.what = EnforceVersionUpdate;
				message.obj = data;
				handler.sendMessage(message);
			} else {
				Message message = Message.obtain();
				message.what = NotifyVersionUpdate;
				message.obj = data;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * The progress dialog cannot be cancelled, so the user cannot leave it while the download
	 * runs.
	 */
	private void versionUpdateDialog(String url) {
		// 進度條樣式
		progressDialog = new MyProgressDialog(this);
		progressDialog.setMessage(getString(R.string.version_loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		ProgressThread progressThread = new ProgressThread(loadingHandler, url);
		progressThread.start();
	}

	private void getAllCompanyInfo() {
		String version = Utility.getKVMapData(this, "CompanyInfoVersion");
		if (version == null) {
			version = "0";
		}
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("Version", version);
		ITelegram telegram = TelegramFactory.getTelegram("1707");
		MyPackage myPackage = new MyPackage();
		myPackage.telegram = telegram.getContent(kv);
		myPackage.callback = new ICallback() {

			public void callback(String json) {
				IParse parser = ParseFactory.getParser("1707");
				P1707.Data data = (P1707.Data) parser.parse(json);
				if (data.status.equalsIgnoreCase("1")) {
					// When isNeedUpdate is set, the new version is stored and the company table is
					// wiped and refilled from data.companies. Otherwise the cached rows are kept.
					if (data.isNeedUpdate.equalsIgnoreCase("true")) {
						Utility.saveKVMapData(LoadingActivity.this, "CompanyInfoVersion", data.version);
						CompanyTable companyTable = new CompanyTable();
						companyTable.deleteAllData(LoadingActivity.this);
						companyTable.saveBatchData(LoadingActivity.this, data.companies);
					}
					// The disclaimer is shown until DisclaimerActivity has saved DisclaimerIsOK.
					// After that, routing goes straight to login or tabs.
					String isAgreementOK = Utility.getKVMapData(LoadingActivity.this, "DisclaimerIsOK");
					if (isAgreementOK != null) {
						nextActivity();
					} else {
						Intent intent = new Intent(LoadingActivity.this, DisclaimerActivity.class);
						startActivity(intent);
						LoadingActivity.this.finish();
					}
				} else {
					Message msg = Message.obtain();
					msg.what = GetCompanyInfoError;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
			}

			public void exception(ConnectStatusCode statusCode, String errMsg) {
				Message msg = Message.obtain();
				msg.what = GetCompanyInfoError;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}
		};
		NetworkManagerV2.send(myPackage);
	}

	/**
	 * Downloads the package to external storage on its own thread. It reports progress through the
	 * given handler and failures through the outer handler as UpdateVersionError.
	 */
	private class ProgressThread extends Thread {

		private Handler handler;
		private String updateUrl;

		public ProgressThread(Handler handler, String url) {
			this.handler = handler;
			this.updateUrl = url;
		}

		@Override
		public void run() {
			HttpEntity entity;
			HttpResponse httpResponse;
			HttpGet httpGet;
			DefaultHttpClient httpClient = null;
			FileOutputStream fos = null;
			Intent intent;
			// The millisecond timestamp gives each download a new file name, so an earlier file is
			// never overwritten.
			String fileName = "zenbetra" + System.currentTimeMillis() + ".apk";
			try {
				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(updateUrl);
				httpResponse = httpClient.execute(httpGet);
				int httpCode = httpResponse.getStatusLine().getStatusCode();
				if (httpCode == 200) {
					// The total size comes from Content-Length. If the header is absent or not a
					// number, the exception reaches the catch below, which reports the general
					// failure.
					Header header = httpResponse.getFirstHeader("Content-Length");
					int programBytesLen = Integer.parseInt(header.getValue());
					entity = httpResponse.getEntity();
					InputStream is = entity.getContent();
					int currentBytesLen = 0;
					File file = new File(Utility.getExternalStorageDirectory() + "/" + fileName);
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					// A progress message is sent for each chunk read, up to 4096 bytes, before
					// that chunk is written. For a 10000-byte file, full reads would report 4096,
					// 8192 and 10000.
					while ((len = is.read(buffer)) != -1) {
						currentBytesLen += len;
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("Max", programBytesLen);
						bundle.putInt("Current", currentBytesLen);
						msg.setData(bundle);
						handler.sendMessage(msg);
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
					try {
						Thread.sleep(2000);
					} catch (Exception e) {	}
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(Utility.getExternalStorageDirectory() + "/" + fileName)), "application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					/* code 不為200時，處理方式 */
					Message message = Message.obtain();
					message.what = UpdateVersionError;
					// The HTTP status is appended, so a 404 reply shows the failure text followed
					// by "(404)".
					message.obj = LoadingActivity.this.getString(R.string.error_connect_update_fail) + "(" + httpCode + ")";
					LoadingActivity.this.handler.sendMessage(message);
				}
			} catch (Exception e) {
				Message message = Message.obtain();
				message.what = UpdateVersionError;
				message.obj = LoadingActivity.this.getString(R.string.error_connect_update_fail);
				LoadingActivity.this.handler.sendMessage(message);
			} finally {
				// Runs on every path: the stream is closed again if the loop failed before closing
				// it, and the client's connections are shut down.
				try {
					if (fos != null)
						fos.close();
				} catch (Exception e) {	}
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Asks the launcher once for a home-screen shortcut to this activity. IsShortCutExists is
	 * saved right after the broadcast, whether or not a launcher acted on it.
	 */
	private void addShortCut(Context context) {
		String shortcut = Utility.getKVMapData(context, "IsShortCutExists");
		if (shortcut == null) {
			String CREATE_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
			Intent intent = new Intent(CREATE_SHORTCUT_ACTION);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			intent.putExtra("duplicate", false);
			Intent targetIntent = new Intent();
			targetIntent.setAction(Intent.ACTION_MAIN);
			targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName(getPackageName(), context.getClass().getName());
			targetIntent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
			sendBroadcast(intent);
			Utility.saveKVMapData(context, "IsShortCutExists", "Y");
		}
	}

	/**
	 * Fills the shared AppInfo through Utility.getUserInfo first, because userID decides the
	 * route. With no user, login opens with request code 101 and this screen waits for its result.
	 * Otherwise the tab screen opens and this one finishes.
	 */
	private void nextActivity() {
		Utility.getUserInfo(this, AppInfo.getInstance());
		Intent intent = null;
		if (AppInfo.getInstance().userID == null) {
			intent = new Intent(LoadingActivity.this, UserLoginActivity.class);
			startActivityForResult(intent, 101);
		} else {
			intent = new Intent(LoadingActivity.this, TestTabActivity.class);
			startActivity(intent);
			LoadingActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UserLogin opens the tab screen itself after a login, so either result only ends this screen.
		if (requestCode == 101) {
			LoadingActivity.this.finish();
		}
	}
}
