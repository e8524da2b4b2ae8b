/*
 * Builds LoadingActivity from a launcher intent and follows the activities it starts, at most six,
 * building each next one from the intent the current one started. For each screen it waits until
 * the activity finishes, starts another or a dialog appears, then prints the visible texts of its
 * window and of the latest dialog if showing. The server is left out when the noserver property is
 * true and is stopped in finally even when a screen throws.
 */
package com.zenbetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/**
 * The README's start command, not a test: starts the stand-in server and launches LoadingActivity
 * under Robolectric as the launcher does, following each screen the app opens and printing its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandIn.reset();
		StandInServer server = Boolean.getBoolean("noserver") ? null : StandIn.start();
		try {
			Activity activity = Robolectric.buildActivity(LoadingActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			for (int screen = 0; activity != null && screen < 6; screen++) {
				final Activity current = activity;
				// The wait's result is ignored: after 10 s the screen is printed as it stands.
				StandIn.waitFor(() -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null
						|| ShadowDialog.getLatestDialog() != null);
				System.out.println("=== " + current.getClass().getSimpleName());
				print(current.getWindow().getDecorView());
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("=== dialog");
					print(dialog.getWindow().getDecorView());
				}
				Intent next = shadowOf(current).getNextStartedActivity();
				// No started activity, or an intent without a component, ends the run early.
				activity = next == null || next.getComponent() == null ? null
						: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
								.asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void print(View view) {
		// A view that is INVISIBLE or GONE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
