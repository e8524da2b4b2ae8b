package com.zenbetra;

import static com.zenbetra.MainTabsTest.list;
import static com.zenbetra.MainTabsTest.rows;
import static com.zenbetra.StandIn.logIn;
import static com.zenbetra.StandIn.openTab;
import static com.zenbetra.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.request.R1601;
import com.drateto.request.R1605;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

/** J12 public Q&A lists, J5 browsing as a guest, J13 my Q&A, and the list branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class QAListsTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.start();
		// Marks external storage as mounted, so code that checks its state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIn.reset();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.settle();
		server.stop();
	}

	/** Taps the title of the screen tagged {@code tag}, then entry (group, child) of its pop-up; the new screen is in place. */
	static void pick(FragmentActivity a, String tag, int group, int child) {
		// The screen must already be added under the tag, or the lookup throws a
		// NullPointerException.
		a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.text_title).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ExpandableListView items = (ExpandableListView) menu.getContentView();
		// getChildView builds the entry's view from the adapter, and clicking it starts the
		// switch. Idling the main looper lets the fragment change complete before the caller looks
		// for the new screen.
		items.getExpandableListAdapter().getChildView(group, child, false, null, items).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(ListView list, int row, String tag) {
		// Position 0 is skipped, so row 0 is adapter position 1. getView builds the row fresh, so
		// rows not yet drawn can be read too.
		View v = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) v.findViewWithTag(tag)).getText().toString();
	}

	private static View footer(ListView list) {
		return list.findViewById(R.id.xlistview_footer_content);
	}

	/** Pulls the list's header down past its height and lets go: a pull to refresh. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Press at y = 10, move to y = 600 and release, all with the same time stamp. The
		// 590-pixel drag is meant to exceed the header height.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** J12: the four lists through the title pop-up; pull to refresh shows a changed order; load more fetches the next page. */
	@Test
	public void publicListsPopupRefreshAndLoadMore() throws Exception {
		logIn("13800000002");
		TestFragmentActivity tab = openTab("Question");
		rows(tab, "MostNewAnswer", 10);
		// Child 2 of group 0 opens the most-satisfactory list. In this test child 3 gives the
		// hot-point list and child 1 the newest-question list.
		pick(tab, "MostNewAnswer", 0, 2);
		ListView best = rows(tab, "MostSatisfactoryAnswer", 10);
		assertEquals("最满意回复", ((TextView) tab.getSupportFragmentManager().findFragmentByTag("MostSatisfactoryAnswer").getView().findViewById(R.id.text_title)).getText().toString());
		assertTrue(text(best, 1, "TextAskDetail").contains("新增装机容量"));

		final String[] graded = new String[1];
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("QuestionId", "5018");
		// The request's status arrives in a callback, so it is stored in a one-element array that
		// the lambda can write. The test waits until the status is OK.
		new R1601().sendTelegram("1601", kv, d -> graded[0] = d.status);
		assertTrue(StandIn.waitFor(() -> "OK".equals(graded[0])));
		long t = SystemClock.uptimeMillis();
		// The same gesture as pull. After the server change, the first row must change on refresh.
		best.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		best.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		best.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		assertTrue(until(() -> text(best, 1, "TextAskDetail").contains("限电对公司发电量影响大吗")));

		pick(tab, "MostSatisfactoryAnswer", 0, 3);
		rows(tab, "HotPointQuestion", 10);
		pick(tab, "HotPointQuestion", 0, 1);
		ListView list = rows(tab, "MostNewQuestion", 10);
		assertTrue(text(list, 0, "TextAskDetail").contains("公司海外营收占比有多少"));
		assertTrue(until(() -> footer(list).getVisibility() == View.VISIBLE));
		// Load more fetches the next page, which brings the count to 20. Row 10 is the first row
		// of that second page.
		footer(list).performClick();
		rows(tab, "MostNewQuestion", 20);
		assertTrue(text(list, 10, "TextAskDetail").contains("食品安全检测体系如何保障"));
	}

	/**
	 * J5: a guest on the login screen: TextHot shows the most satisfying answers; a row tap asks to log in and
	 * confirm goes back to the login screen; TextLook shows the newest answers, which cannot load more.
	 */
	@Test
	public void guestBrowsesAndIsAskedToLogIn() throws Exception {
		// Built without a login, so the lists open as a guest.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		FragmentManager fm = login.getSupportFragmentManager();
		fm.findFragmentByTag("Login").getView().findViewWithTag("TextHot").performClick();
		ListView best = rows(login, "MostSatisfactoryAnswer", 10);
		assertTrue(text(best, 1, "TextAskDetail").contains("新增装机容量"));
		PopupWindow ask = askToLogIn(best);
		// Confirming closes the pop-up, removes the list and resumes the login screen.
		ask.getContentView().findViewById(R.id.confirmButton).performClick();
		assertFalse(ask.isShowing());
		assertTrue(until(() -> fm.findFragmentByTag("MostSatisfactoryAnswer") == null && fm.findFragmentByTag("Login").isResumed()));

		fm.findFragmentByTag("Login").getView().findViewWithTag("TextLook").performClick();
		ListView list = rows(login, "MostNewAnswer", 10);
		// 12 is the 10 answer rows plus the header and the footer.
		assertEquals(12, list.getCount());
		// After two seconds of idling the footer is still hidden, so a guest gets no load-more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, footer(list).getVisibility());
		ask = askToLogIn(list);
		// Cancelling closes the pop-up and leaves the list in front.
		ask.getContentView().findViewById(R.id.cancleButton).performClick();
		assertFalse(ask.isShowing());
		assertTrue(fm.findFragmentByTag("MostNewAnswer").isResumed());
	}

	/** Taps the first drawn row of a guest's list: the log-in pop-up. */
	private static PopupWindow askToLogIn(ListView list) throws Exception {
		// Child 0 is skipped, so the loop waits until at least one row after it is drawn.
		assertTrue(until(() -> list.getChildCount() > 1));
		list.getChildAt(1).performClick();
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ask.isShowing());
		return ask;
	}

	/** J13: the Home tab's my questions (with the certification text), then my favourites and my graded answers through the pop-up. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void homeTabShowsMyQuestionsFavouritesAndGrades() throws Exception {
		logIn("13800000001");
		TestFragmentActivity tab = openTab("Home");
		ListView list = rows(tab, "MyQuestion", 10);
		assertTrue(text(list, 0, "TextAskDetail").contains("新能源车型的订单情况怎样"));
		assertEquals("状态：未通过", text(list, 0, "TextCert"));
		assertEquals("状态：已通过", text(list, 1, "TextCert"));
		// On the Home tab, child 1 opens the favourites list and child 2 the graded answers.
		pick(tab, "MyQuestion", 0, 1);
		assertTrue(text(rows(tab, "MyFavorite", 10), 0, "TextAskDetail").contains("消费电子需求是否回暖"));
		pick(tab, "MyFavorite", 0, 2);
		assertTrue(text(rows(tab, "MyScore", 10), 0, "TextAskDetail").contains("公司研发投入占比是多少"));
	}

	/** The branches the lists rest on: an empty list shows the no-data row; load more stops at an empty page. */
	@Test
	public void emptyListAndLoadMoreStop() throws Exception {
		logIn("13800000003");
		TestFragmentActivity tab = openTab("Home");
		ListView list = rows(tab, "MyQuestion", 2);
		assertTrue(until(() -> footer(list).getVisibility() == View.VISIBLE));
		// This user has only two questions, so the next page comes back empty and the footer is
		// hidden.
		footer(list).performClick();
		assertTrue(until(() -> footer(list).getVisibility() == View.GONE));
		// 4 is the two rows plus the header and the footer.
		assertEquals(4, list.getCount());
		pick(tab, "MyQuestion", 0, 1);
		ListView empty = rows(tab, "MyFavorite", 1);
		// 3 is the header, the no-data row and the footer. The no-data row has no detail text.
		assertEquals(3, empty.getCount());
		assertNull(empty.getAdapter().getView(1, null, empty).findViewWithTag("TextAskDetail"));
	}

	/** A pull to refresh that comes back empty shows the no-data row and ends load-more (2002 drops its one favourite). */
	@Test
	public void emptyRefreshEndsLoadMore() throws Exception {
		logIn("13800000002");
		TestFragmentActivity tab = openTab("Home");
		rows(tab, "MyQuestion", 2);
		pick(tab, "MyQuestion", 0, 1);
		ListView list = rows(tab, "MyFavorite", 1);
		assertTrue(until(() -> footer(list).getVisibility() == View.VISIBLE));
		final String[] dropped = new String[1];
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("QuestionId", "5001");
		// Dropping the user's only favourite on the server makes the next refresh come back empty.
		new R1605().sendTelegram("1605", kv, d -> dropped[0] = d.status);
		assertTrue(StandIn.waitFor(() -> "OK".equals(dropped[0])));
		pull(list);
		// After the refresh, position 1 holds no item and load-more is off.
		assertTrue(until(() -> list.getAdapter().getItem(1) == null && footer(list).getVisibility() == View.GONE));
		assertEquals(3, list.getCount());
	}
}
