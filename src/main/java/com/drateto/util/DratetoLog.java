/*
 * Gates debug logging behind the static bit mask `debug` and installs the crash reporter. Callers
 * OR the flag constants into `debug`. Each `d` overload tests its flag against that mask before
 * writing to `Log.d`, and the int-flag overloads choose a tag with `getTagName`.
 * `changeDefaultUncaughtExceptionHandler` wraps the current default handler only if it is not
 * already a `DratetoUncaughtExceptionHandler`.
 */
package com.drateto.util;

import android.content.Context;
import android.util.Log;

/**
 * This <code>DratetoLog</code> class is operation about log
 */
public class DratetoLog {
	private static final String ACTIVITY_TAG = "DratetoActivity";
	private static final String FRAGMENT_TAG = "DratetoFragment";
	private static final String SQLLITE_TAG = "DratetoSQLLite";
	private static final String TELEGRAM_TAG = "DratetoTelegram";
	private static final String QQ_WEIBO_TAG = "DratetoQQ";
	private static final String SINA_WEIBO_TAG = "DratetoSina";
	private static final String DRATETO_TAG = "Drateto";

	/**
	 * Each flag is a distinct single bit, so flags combine with OR. For example, debug =
	 * ACTIVITY_LOG | SQLLITE_LOG gives 0x12 and enables both categories.
	 */
	public static final int CUSTOMIZED = 0x1;
	public static final int ACTIVITY_LOG = 0x2;
	public static final int FRAGMENT_LOG = 0x4;
	public static final int TELEGRAM_LOG = 0x8;
	public static final int SQLLITE_LOG = 0x10;
	public static final int QQ_WEIBO_LOG = 0x20;
	public static final int SINA_WEIBO_LOG = 0x40;
	public static final int DRATETO_LOG = 0x80;

	/**
	 * The default of 0 disables every category until a caller sets bits.
	 */
	public static int debug;

	/**
	 * 處理Debug時的紀錄log,並且將訊息帶入9004電文內!<p>
	 */
	public static void changeDefaultUncaughtExceptionHandler(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread
				.getDefaultUncaughtExceptionHandler();
		// Without this check, a second call would wrap our own handler again, so every crash would
		// be reported twice.
		if (!(handler instanceof DratetoUncaughtExceptionHandler)) {
			DratetoUncaughtExceptionHandler exceptionHandler = new DratetoUncaughtExceptionHandler(
					context, handler);
			Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}
	}

	public static void d(String tag, String msg) {
		// Only the CUSTOMIZED bit enables this caller-tagged overload, whatever other bits are
		// set.
		if ((debug & CUSTOMIZED) > 0) {
			Log.d(tag, msg);
		}
	}

	public static void d(int log, String msg) {
		d(log, msg, null);
	}

	public static void d(int log, String msg, Throwable throwable) {
		// Pass a single flag. A combined value such as 0x0A still logs, but getTagName falls
		// through to DRATETO_TAG.
		if ((debug & log) > 0) {
			if (throwable != null) {
				// Appending the trace to the message puts the exception in the same log entry as
				// the message.
				msg += '\n' + Log.getStackTraceString(throwable);
			}
			Log.d(getTagName(log), msg);
		}
	}

	/**
	 * CUSTOMIZED and DRATETO_LOG have no case of their own, so both get DRATETO_TAG through the
	 * default branch.
	 */
	private static String getTagName(int log) {
		String tag;
		switch (log) {
			case ACTIVITY_LOG:
				tag = ACTIVITY_TAG;
				break;
			case FRAGMENT_LOG:
				tag = FRAGMENT_TAG;
				break;
			case TELEGRAM_LOG:
				tag = TELEGRAM_TAG;
				break;
			case SQLLITE_LOG:
				tag = SQLLITE_TAG;
				break;
			case QQ_WEIBO_LOG:
				tag = QQ_WEIBO_TAG;
				break;
			case SINA_WEIBO_LOG:
				tag = SINA_WEIBO_TAG;
				break;
			default:
				tag = DRATETO_TAG;
				break;
		}
		return tag;
	}
}
