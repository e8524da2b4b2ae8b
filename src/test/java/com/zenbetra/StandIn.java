package com.zenbetra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Test helper: the stand-in server on the port that surefire's zenbetra.server names, and waiting for replies. */
public final class StandIn {
	private StandIn() {
	}

	public static StandInServer start() {
		String base = System.getProperty("zenbetra.server", "http://127.0.0.1:18068");
		return StandInServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
	}

	/** Idles the main looper until the condition holds (replies arrive on pool threads); false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
