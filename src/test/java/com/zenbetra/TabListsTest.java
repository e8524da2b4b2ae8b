package com.zenbetra;

import static com.zenbetra.MainTabsTest.rows;
import static com.zenbetra.QAListsTest.pick;
import static com.zenbetra.StandIn.logIn;
import static com.zenbetra.StandIn.openTab;
import static com.zenbetra.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.request.R1301;
import com.drateto.request.R1401;
import com.drateto.request.R1402;
import com.drateto.request.R1403;
import com.drateto.request.R1404;
import com.drateto.request.R1405;
import com.drateto.request.R1501;
import com.drateto.request.R1502;
import com.drateto.request.R1503;
import com.drateto.request.R1504;
import com.drateto.request.R1505;
import com.drateto.request.R1701;
import com.drateto.request.R1702;
import com.drateto.request.R1704;
import com.drateto.request.R1706;
import com.drateto.request.R1708;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.ResponseData;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

/** J14-J18: the Home, Statistics and Company tab lists, the local company search and the server search; J21 from a search row. */
@RunWith(RobolectricTestRunner.class)
public class TabListsTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.start();
		// The request pool is static and outlives a test, so reset here also drops requests the
		// previous test left held.
		StandIn.reset();
	}

	@After
	public void tearDown() {
		// Nothing calls StandIn.settle, so requests still held when a test ends are dropped only
		// by the next test's reset.
		server.stop();
	}

	/** J14: Home tab pop-up -> followed companies, followed investors, my profile (logged in as 2003, a VIP). */
	@Test
	public void homePopupShowsFollowsAndProfile() throws Exception {
		logIn("13800000003");
		FragmentActivity home = openTab("Home");
		pick(home, "MyQuestion", 1, 0);
		ListView companies = rows(home, "IntersetCompany", 3);
		// The count runs two above the rows, for the list's header and footer views: 3 companies
		// give 5, and 10 rows give 12 below.
		assertEquals(5, companies.getCount());
		assertEquals("600111", text(row(companies, 0), "TextTitle1"));
		assertEquals("明月酒业", text(row(companies, 0), "TextTitle2"));

		pick(home, "IntersetCompany", 1, 1);
		ListView investors = rows(home, "IntersetInvestor", 2);
		assertEquals(4, investors.getCount());
		assertEquals("huang_tao", text(row(investors, 0), "TextTitle"));

		pick(home, "IntersetInvestor", 1, 2);
		View profile = home.getSupportFragmentManager().findFragmentByTag("MyIntroduction").getView();
		assertTrue(until(() -> "5".equals(value(profile, R.id.my_fans_count))));
		assertEquals("2", value(profile, R.id.my_question_count));
		assertEquals("2", value(profile, R.id.interset_investor_count));
		assertEquals("深圳", value(profile, R.id.my_city));
		assertEquals("基金经理", value(profile, R.id.my_job));
		assertEquals("专注科技股研究", value(profile, R.id.user_introduction));
		assertEquals("zhang_wei", text(profile, "UserName"));
		assertEquals(View.VISIBLE, profile.findViewWithTag("ImageVip").getVisibility());
		assertTrue(until(() -> ((ImageView) profile.findViewWithTag("ImageUser")).getDrawable() != null));
	}

	/** Empty list: a reply with no rows shows the no-data row and offers no load-more. */
	@Test
	public void emptyFollowListShowsNoDataRow() throws Exception {
		logIn("13800000011");
		FragmentActivity home = openTab("Home");
		pick(home, "MyQuestion", 1, 1);
		ListView investors = rows(home, "IntersetInvestor", 1);
		assertEquals(3, investors.getCount());
		// The adapter's item behind the first row is null, which is how the no-data row differs
		// from data.
		assertEquals(null, investors.getAdapter().getItem(investors.getHeaderViewsCount()));
		assertEquals("暂无数据", ((TextView) row(investors, 0)).getText().toString());
		assertEquals(View.GONE, investors.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** A pull to refresh that comes back empty shows the no-data row and ends load-more (2001 follows 12 companies, then none). */
	@Test
	public void emptyRefreshEndsLoadMore() throws Exception {
		logIn("13800000001");
		FragmentActivity home = openTab("Home");
		pick(home, "MyQuestion", 1, 0);
		ListView companies = rows(home, "IntersetCompany", 10);
		View footer = companies.findViewById(R.id.xlistview_footer_content);
		// 2001's 12 follows fill a first page of 10 rows, so the footer offers more.
		assertTrue(until(() -> footer.getVisibility() == View.VISIBLE));
		// The server's map is changed directly, through its private field keyed by user id, so the
		// pull that follows gets the emptied list.
		ReflectionHelpers.<Map<String, Set<String>>> getField(server, "follows").get("2001").removeIf(id -> id.startsWith("10"));
		QAListsTest.pull(companies);
		// getItem(1) is the first item after the single header, null for the no-data row.
		assertTrue(until(() -> companies.getAdapter().getItem(1) == null && footer.getVisibility() == View.GONE));
		// 3 is the header, the no-data row and the footer, as in the empty-list test.
		assertEquals(3, companies.getCount());
	}

	/** J15: Statistics tab: companies by followers (1401), then investors by questions (1403) from the pop-up. */
	@Test
	public void statisticsPopupShowsRankings() throws Exception {
		// No logIn here: this tab is opened logged out.
		FragmentActivity stats = openTab("Statistics");
		ListView companies = rows(stats, "MostIntersetCompany", 10);
		assertEquals(12, companies.getCount());
		assertEquals("青山能源", text(row(companies, 0), "TextTitle2"));

		pick(stats, "MostIntersetCompany", 0, 4);
		ListView investors = rows(stats, "MostQuestionInvestor", 10);
		assertEquals(12, investors.getCount());
		assertEquals("li_ming", text(row(investors, 0), "TextTitle"));
		assertEquals("提问数：12", text(row(investors, 0), "TextDetail1"));
		// Rankings are one page: no load-more footer.
		assertEquals(View.GONE, investors.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** J16: Company tab: all companies (1706), the next page by the footer, which a short page then hides. */
	@Test
	public void companyTabPagesAllCompanies() throws Exception {
		FragmentActivity company = openTab("Company");
		ListView companies = rows(company, "CompanyNameList", 10);
		assertEquals(12, companies.getCount());
		View footer = companies.findViewById(R.id.xlistview_footer_content);
		assertTrue(until(() -> footer.getVisibility() == View.VISIBLE));
		// The footer loads the next page; rows then waits for 14 rows, the first 10 plus a second
		// page of 4.
		footer.performClick();
		rows(company, "CompanyNameList", 14);
		assertEquals(16, companies.getCount());
		assertEquals("明月酒业", text(row(companies, 13), "TextTitle2"));
		// The short second page hides the footer again.
		assertTrue(until(() -> footer.getVisibility() == View.GONE));
	}

	/** J17: the Company tab's search button; typing filters the Company table that the start's 1707 sync filled. */
	@Test
	public void companySearchFiltersLocalIndexAndOpensCompany() throws Exception {
		// LoadingActivity runs to its finish first, so its 1707 sync has filled the Company table
		// before the local search reads it.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(until(loading::isFinishing));
		FragmentActivity company = openTab("Company");
		company.getSupportFragmentManager().findFragmentByTag("CompanyNameList").getView().findViewWithTag("btnTitleLeft")
				.performClick();
		// Fragment transactions run on the main looper, so CompanySearchList exists only after
		// this idle.
		shadowOf(Looper.getMainLooper()).idle();
		View search = company.getSupportFragmentManager().findFragmentByTag("CompanySearchList").getView();
		EditText input = (EditText) search.findViewWithTag("searchEditText");
		ListView results = (ListView) search.findViewWithTag("ListView");
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchTitleBar).getVisibility());
		// Results change as the text is set, with no wait, since the search is local: "6001"
		// matches 11 companies.
		input.setText("6001");
		assertEquals(11, results.getCount());
		// "%" finds nothing, so it is not taken as a wildcard.
		input.setText("%");
		assertEquals(0, results.getCount());
		input.setText("hdyh");
		assertEquals(1, results.getCount());
		assertEquals("华东银行", text(row(results, 0), "CompanyIDAndName"));
		assertEquals("600101", text(row(results, 0), "CompanyLookup"));

		results.performItemClick(row(results, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The menu gets the company id 1001, not the stock code 600101 that the row shows.
		assertEquals("1001", company.getSupportFragmentManager().findFragmentByTag("ChangeCompanyMenu").getArguments().getString("CompanyID"));
		assertEquals("华东银行", text(company.getSupportFragmentManager().findFragmentByTag("CompanyIntroduction").getView(), "CompanyName"));
	}

	/** J18: More tab's TextSearch: empty query, companies paged (1704), investors (1701) and no match. */
	@Test
	public void searchFindsCompaniesAndInvestorsPaged() throws Exception {
		TestFragmentActivity more = openSearch();
		View search = more.getSupportFragmentManager().findFragmentByTag("Search").getView();
		EditText input = (EditText) search.findViewById(R.id.searchEditText);
		View send = search.findViewWithTag("ImageMeg");
		ListView list = (ListView) search.findViewWithTag("ListView");

		// With an empty box the send only toasts.
		send.performClick();
		assertEquals("尚未输入值", ShadowToast.getTextOfLatestToast());

		input.setText("600");
		send.performClick();
		// 11 companies match "600": a first page of 10 rows, count 12, then the footer brings the
		// last one, count 13.
		rows(more, "Search", 10);
		assertEquals(12, list.getCount());
		assertEquals("华东银行", text(row(list, 0), "TextTitle2"));
		// The row's button already offers to unfollow, since user 2001 follows this company, as
		// followFromSearchRow checks on the server.
		assertEquals("取消关注", text(row(list, 0), "AddFocuse"));
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertTrue(until(() -> footer.getVisibility() == View.VISIBLE));
		footer.performClick();
		rows(more, "Search", 11);
		assertEquals(13, list.getCount());
		assertTrue(until(() -> footer.getVisibility() == View.GONE));

		send.performClick(); // and, before its reply, the investor tab
		search.findViewById(R.id.investorButton).performClick();
		// until waits for the list to empty; a company reply that lands after the switch must not
		// fill the investor list again.
		assertTrue(until(() -> list.getAdapter().isEmpty()));
		input.setText("li_ming");
		send.performClick();
		rows(more, "Search", 1);
		assertEquals(3, list.getCount());
		assertEquals("li_ming", text(row(list, 0), "NickName"));
		// The signed-in user's own entry has no follow button.
		assertEquals(View.INVISIBLE, row(list, 0).findViewWithTag("AddFocuse").getVisibility());
		input.setText("zzz");
		send.performClick();
		// No match gives a toast rather than rows, so the wait is on the toast text.
		assertTrue(until(() -> "没有找到符合条件的投资人".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** J21: a search row's follow button (AddFocuse): unfollow, then follow; the button and the server's follow list change. */
	@Test
	public void followFromSearchRow() throws Exception {
		TestFragmentActivity more = openSearch();
		View search = more.getSupportFragmentManager().findFragmentByTag("Search").getView();
		((EditText) search.findViewById(R.id.searchEditText)).setText("华东");
		search.findViewWithTag("ImageMeg").performClick();
		ListView list = (ListView) search.findViewWithTag("ListView");
		rows(more, "Search", 1);
		assertEquals(3, list.getCount());
		// getChildCount counts laid-out children; more than one means a real row is on screen, so
		// getChildAt below gives the live row whose text changes, not a fresh binding like row().
		assertTrue(until(() -> list.getChildCount() > 1));
		TextView follow = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewWithTag("AddFocuse");
		// Read once; the asserts below rely on the server changing this same set in place.
		Set<String> follows = ReflectionHelpers.<Map<String, Set<String>>> getField(server, "follows").get("2001");
		follow.performClick();
		assertTrue(until(() -> "加关注".equals(follow.getText().toString())));
		assertFalse(follows.contains("1001"));
		follow.performClick();
		assertTrue(until(() -> "取消关注".equals(follow.getText().toString())));
		assertTrue(follows.contains("1001"));
	}

	/** J12-J19 list requests: a success reply without the list (9003's, Status 1) gives an empty OK list. */
	@Test
	public void successReplyWithoutItsListIsAnEmptyList() throws Exception {
		// All 16 list requests are sent as 9003, whose reply has Status 1 and none of their lists.
		IRequest[] requests = { new R1301(), new R1401(), new R1402(), new R1403(), new R1404(), new R1405(), new R1501(),
				new R1502(), new R1503(), new R1504(), new R1505(), new R1701(), new R1702(), new R1704(), new R1706(),
				new R1708() };
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("DeviceType", "android");
		// A concurrent list, since the callbacks may add from different threads.
		List<ResponseData> replies = new CopyOnWriteArrayList<ResponseData>();
		for (IRequest request : requests) {
			request.sendTelegram("9003", kv, d -> replies.add((ResponseData) d));
		}
		// All 16 go out together when until drains the pool; the wait ends once each request has a
		// reply.
		assertTrue(until(() -> replies.size() == requests.length));
		for (ResponseData reply : replies) {
			assertEquals("OK", reply.status);
			assertTrue(reply.dataSet.isEmpty());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Logged in as 2001: the More tab, whose TextSearch has opened Search. */
	private static TestFragmentActivity openSearch() throws Exception {
		logIn("13800000001");
		TestFragmentActivity more = openTab("More");
		more.getSupportFragmentManager().findFragmentByTag("MoreFunction").getView().findViewWithTag("TextSearch").performClick();
		// The click commits a fragment change that only this idle runs, so Search exists on the
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
		View search = more.getSupportFragmentManager().findFragmentByTag("Search").getView();
		// Search focuses its box in onStart; ShadowActivity answers getCurrentFocus only from setCurrentFocus.
		shadowOf(more).setCurrentFocus(search.findViewById(R.id.searchEditText));
		return more;
	}

	/** Row i as the list's adapter binds it. */
	private static View row(ListView list, int i) {
		// Binds a new view with no convertView, so it works for rows the list never laid out, but
		// the view is not the one on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View parent, String tag) {
		return ((TextView) parent.findViewWithTag(tag)).getText().toString();
	}

	private static String value(View parent, int pair) {
		// pair is the id of a view holding a child tagged Value; the profile's counts and fields
		// are read that way.
		return text(parent.findViewById(pair), "Value");
	}
}
