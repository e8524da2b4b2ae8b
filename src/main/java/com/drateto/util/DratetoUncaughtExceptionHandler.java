/*
 * Reports an uncaught exception to a server and then hands the exception to the handler it
 * replaced. `uncaughtException` renders the stack trace as text. `sendError` then collects
 * package, build and user-agent fields into a table and sends them as a "9004" request through
 * `R9004`, whose callback ends the process with exit code 1. After `sendError` returns, the saved
 * `origin` handler receives the same thread and throwable.
 */
package com.drateto.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.drateto.parse.MyData;
import com.drateto.request.R9004;
import com.zenbetra.fragment.IResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public class DratetoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

	/**
	 * This is the default handler that was installed before this one; DratetoLog passes it in when
	 * wrapping.
	 */
	private Thread.UncaughtExceptionHandler origin;
	private Context context;

	public DratetoUncaughtExceptionHandler(Context context,Thread.UncaughtExceptionHandler origin){
		this.origin = origin;
		this.context = context;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		// Printing into a StringWriter captures the full trace, including causes, as one string.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);

		sendError(writer.toString());

		// re-throw critical exception further to the os (important)
		origin.uncaughtException(thread, throwable);
	}

	private void sendError(String message) {
		// These fallbacks remain in place when the package lookup throws NameNotFoundException.
		String packageName="unknow";
		String versionCode="unknow";
		String versionName="unknow";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			packageName = info.packageName;
			versionCode = Integer.toString(info.versionCode);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Hashtable rejects null values, so every String passes through getString first.
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("Brand", getString(Build.BRAND));
		kv.put("Message", getString(message));
		kv.put("Model", getString(Build.MODEL));
		kv.put("PackageName", getString(packageName));
		kv.put("Product", getString(Build.PRODUCT));
		kv.put("Release", getString(Build.VERSION.RELEASE));
		// SDK_INT is a primitive int and needs no null guard.
		kv.put("SDK", Integer.toString(Build.VERSION.SDK_INT));
		kv.put("Tags", getString(Build.TAGS));
		// The user agent is filled in by PhoneUtility.getPhoneInfo; if it is null here, it is sent
		// as the text "null".
		kv.put("UA", getString(AppInfo.getInstance().userAgent));
		kv.put("VersionCode", getString(versionCode));
		kv.put("VersionName", getString(versionName));

		R9004 request = new R9004();
		// The response callback terminates the process with status 1 once a response arrives.
		request.sendTelegram("9004", kv, new IResponse() {

			@Override
			public void callback(MyData myData) {
				System.exit(1);
			}
		});
	}

	/**
	 * Replaces null with the literal text "null" and returns any other value unchanged.
	 */
	private String getString(String value) {
		if (value == null) {
			return "null";
		}
		return value;
	}
}
