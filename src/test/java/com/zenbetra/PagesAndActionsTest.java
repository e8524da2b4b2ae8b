/*
 * Drives the company and investor pages, following, the question page with its refresh and state
 * restore, grading, favourites and posting a question, all through taps on views the adapters
 * draw. The helpers chain: tab builds or reuses one TestTabActivity, openCompany reaches a company
 * page, menu opens one of its lists through the title pop-up, and openQuestion opens a row's
 * question page. Each step waits in fragment until the tagged fragment is resumed, then waits
 * again for the server's data to fill it. rows and drawn read the Bundles behind a list's adapter.
 * state reads private fields of StandInServer by reflection, so server-side follows, grades and
 * favourites of user 2001 can be checked.
 */
package com.zenbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.fragment.Subject;
import com.zenbetra.widget.CustomClickSpan;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * J19-J25: the company and investor pages and the question actions, opened by taps on the rows and
 * links that the lists' adapters draw inside a tab's TestFragmentActivity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesAndActionsTest {
	/**
	 * May be stopped and set to null by a test itself, which is why tearDown checks it.
	 */
	private StandInServer server;
	/**
	 * Built on the first call to tab and reused by later calls, so every tab of a test shares one
	 * tab screen.
	 */
	private TestTabActivity tabs;

	@Before
	public void setUp() {
		server = StandIn.start();
		StandIn.reset();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	/** J19: a company row's changeCompanyMenu opens the page (1704), its pop-up the company's answers and questions (1702). */
	@Test
	public void companyPageAndItsQA() throws Exception {
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Company");
		// Company 1003 is reached by tapping its row in CompanyNameList.
		Fragment page = openCompany(act, "CompanyNameList", "1003");
		assertEquals("600103", text(page, "CompanyID"));
		assertEquals("14", value(page, R.id.question_count));
		assertEquals("7", value(page, R.id.focus_count));
		// The button reads 取消关注 (unfollow), so the logged-in user already follows 1003.
		assertEquals("取消关注", text(page, "AddFocuse"));
		// The logo loads after the page data, so it is polled for.
		assertTrue(StandIn.waitFor(() -> ((ImageView) page.getView().findViewWithTag("ImageLogo")).getDrawable() != null));

		Fragment answers = menu(act, page, "最新回复", "CompanyNewAnswer");
		List<Bundle> rows = rows(answers);
		// The newest answers list holds exactly 10 rows, all of company 1003 and all with a
		// non-empty reply.
		assertEquals(10, rows.size());
		for (Bundle row : rows)
			assertTrue(row.getString("CompanyID").equals("1003") && row.getString("ReplyContent").length() > 0);
		Fragment questions = menu(act, answers, "最新提问", "CompanyNewQuestion");
		// The newest questions are led by 5023, and the second row has an empty ReplyContent, so
		// it is unanswered.
		assertEquals("5023", rows(questions).get(0).getString("SubjectID"));
		assertEquals("", rows(questions).get(1).getString("ReplyContent"));
	}

	/** J20: an asker's link on a question page opens the investor page (1703). */
	@Test
	public void investorPageFromQuestion() throws Exception {
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Company");
		Fragment page = investorOf5022(act);
		assertEquals("xu_li", text(page, "CompanyIDAndName"));
		assertEquals("天津", value(page, R.id.my_city));
		assertEquals("设计师", value(page, R.id.my_job));
		assertEquals("-", value(page, R.id.user_introduction));
		assertEquals("取消关注", text(page, "AddFocuse"));
		assertEquals(View.VISIBLE, page.getView().findViewWithTag("ViewAddFocuse").getVisibility());
	}

	/** J20 gap: the avatar the caller passes (InvestorImageUrl) shows even when 1703 does not answer. */
	@Test
	public void investorAvatarFromCaller() throws Exception {
		// The avatar cache lives on external storage, so storage must be mounted before any image
		// loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Company");
		Fragment company = openCompany(act, "CompanyNameList", "1003");
		Fragment questions = menu(act, company, "最新提问", "CompanyNewQuestion");
		// The avatar URL comes from the list row that is passed on to the question page.
		String url = row(questions, "5022").getString("InvestorImageUrl");
		Fragment question = openQuestion(act, questions, "5022");
		// The question page's asker image lands in the app's image cache on the card.
		File cached = new File(Environment.getExternalStorageDirectory(), ".zenbetra/user" + url.substring(url.lastIndexOf('/')));
		assertTrue(StandIn.waitFor(() -> cached.length() > 0));
		// With the server stopped, 1703 fails; server is set to null so tearDown does not stop it
		// again.
		server.stop();
		server = null;
		question.getView().findViewWithTag("ViewUser").performClick();
		Fragment page = fragment(act, "InvestorIntroduction");
		// The failed 1703 raises the connection-failed toast, yet the avatar still shows from the
		// caller's URL.
		toast("连线失败！");
		assertNotNull(((ImageView) page.getView().findViewWithTag("ImageLogo")).getDrawable());
	}

	/** J21: unfollow and follow on a company page; the server, the counts and a second open page follow. */
	@Test
	public void followCompanyBothWays() throws Exception {
		StandIn.logIn("13800000001");
		// The same company is opened twice, from its list row and from a link in the Question tab,
		// to see one page's action reach the other.
		Fragment first = openCompany(tab("Company"), "CompanyNameList", "1001");
		Fragment second = openCompany(tab("Question"), "MostNewAnswer", "1001");
		assertEquals("2", value(first, R.id.focus_count));
		first.getView().findViewWithTag("AddFocuse").performClick();
		// The follower count drops from 2 to 1 once the server has answered the unfollow.
		assertTrue(StandIn.waitFor(() -> value(first, R.id.focus_count).equals("1")));
		toast("已取消关注");
		assertEquals("加关注", text(first, "AddFocuse"));
		// The second page changes its button too, without being tapped.
		assertEquals("加关注", text(second, "AddFocuse"));
		// The server's follow set for user 2001 no longer holds 1001.
		assertFalse(follows().contains("1001"));

		second.getView().findViewWithTag("AddFocuse").performClick();
		toast("关注成功");
		// The first page updates only after the second page's follow is answered, so it is polled.
		assertTrue(StandIn.waitFor(() -> text(first, "AddFocuse").equals("取消关注")));
		assertEquals("取消关注", text(second, "AddFocuse"));
		assertTrue(follows().contains("1001"));
	}

	/** J21: unfollow and follow on an investor page. */
	@Test
	public void followInvestorBothWays() throws Exception {
		StandIn.logIn("13800000001");
		Fragment page = investorOf5022(tab("Company"));
		// The count read from reply_count must change on unfollow and come back to this value on
		// refollow.
		String followers = value(page, R.id.reply_count);
		page.getView().findViewWithTag("AddFocuse").performClick();
		assertTrue(StandIn.waitFor(() -> !value(page, R.id.reply_count).equals(followers)));
		assertEquals("加关注", text(page, "AddFocuse"));
		// 2011 is the investor who asked 5022.
		assertFalse(follows().contains("2011"));
		page.getView().findViewWithTag("AddFocuse").performClick();
		assertTrue(StandIn.waitFor(() -> value(page, R.id.reply_count).equals(followers)));
		assertEquals("取消关注", text(page, "AddFocuse"));
		assertTrue(follows().contains("2011"));
	}

	/** J22: a question row opens the question page; its refresh button asks 1709 again. */
	@Test
	public void questionPageAndRefresh() throws Exception {
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Company");
		Fragment company = openCompany(act, "CompanyNameList", "1001");
		Fragment page = openQuestion(act, menu(act, company, "最新回复", "CompanyNewAnswer"), "5003");
		assertEquals("华东银行", text(page, "TextTitleAskQuestioner"));
		assertEquals("@li_ming 问 @华东银行:  贵行不良贷款率最近有什么变化？", text(page, "TextAskDetail"));
		assertTrue(text(page, "TextAnswerDetail").endsWith("较年初下降0.04个百分点。"));
		// The score button is hidden on this question's page.
		assertEquals(View.GONE, page.getView().findViewWithTag("TextScore").getVisibility());
		// The overlay is read before the refresh tap, shown during the 1709 request and hidden
		// once it has been answered.
		View overlay = page.getView().findViewWithTag("ProgressBar");
		title(page, "btnTitleRight").performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(StandIn.waitFor(() -> overlay.getVisibility() != View.VISIBLE));
		// A refresh that succeeds raises no toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("2025-01-10 14:30    Web", text(page, "TextAskTime"));

		// The system then restores the tab from its saved state: the question comes back and refreshes.
		Bundle state = new Bundle();
		// Saves the tab activity's state the way the system would before killing it.
		new Instrumentation().callActivityOnSaveInstanceState(act, state);
		// A new controller with the same intent gets the same tab screen as parent before it is
		// set up from the saved state.
		ActivityController<TestFragmentActivity> restored = Robolectric.buildActivity(TestFragmentActivity.class, act.getIntent());
		Shadows.shadowOf(restored.get()).setParent(tabs);
		// Setting up from the bundle brings back the fragment stack, with QuestionContent on top
		// and resumed.
		Fragment again = fragment(restored.setup(state).get(), "QuestionContent");
		assertEquals("@li_ming 问 @华东银行:  贵行不良贷款率最近有什么变化？", text(again, "TextAskDetail"));
		title(again, "btnTitleRight").performClick();
		assertTrue(StandIn.waitFor(() -> again.getView().findViewWithTag("ProgressBar").getVisibility() != View.VISIBLE));
		assertEquals("2025-01-10 14:30    Web", text(again, "TextAskTime"));
		// A follow of 1001 elsewhere reaches the restored company page under it, which has no view yet.
		AppInfo.subject.doStatus(Subject.SubjectType.COMPANY, "1001", false);
		assertTrue(StandIn.waitFor(() -> true));
		restored.pause().stop().destroy(); // its restored pages leave the app's observers
	}

	/** J23: grading once (1601); the server keeps it, the score button goes dead, the list reloads. */
	@Test
	public void gradeOnce() throws Exception {
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Company");
		Fragment company = openCompany(act, "CompanyNameList", "1004");
		Fragment list = menu(act, company, "最新回复", "CompanyNewAnswer");
		Fragment page = openQuestion(act, list, "5026");
		View score = page.getView().findViewWithTag("TextScore");
		// The score icon goes from ic_score_n to ic_score_p, and its listener is removed, so a
		// second grade cannot be sent.
		assertEquals(R.drawable.ic_score_n, icon(score));
		score.performClick();
		toast("评分成功");
		assertEquals(R.drawable.ic_score_p, icon(score));
		assertFalse(score.hasOnClickListeners());
		// The server records the grade of 5026 under user 2001.
		assertTrue(this.<Map<String, Map<String, String>>> state("grades").get("2001").containsKey("5026"));

		// Going back through the title's left button returns to the list, whose reload must mark
		// 5026 as graded.
		title(page, "btnTitleLeft").performClick();
		assertTrue(StandIn.waitFor(() -> list.isResumed() && row(list, "5026").getBoolean("ReplyIsGraded")));
	}

	/** J24: favourite on (1604) and off (1605), on a screen wider than 480 px (fragment_question_content2). */
	@Test
	@Config(qualifiers = "w400dp-h700dp-xhdpi")
	public void favouriteOnAndOff() throws Exception {
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Company");
		Fragment company = openCompany(act, "CompanyNameList", "1004");
		Fragment page = openQuestion(act, menu(act, company, "最新回复", "CompanyNewAnswer"), "5026");
		// w400dp at xhdpi, twice mdpi, gives 800 px, past the 480 px that selects this layout.
		assertTrue(PhoneInfo.widthPixels > 480);
		View favourite = page.getView().findViewWithTag("TextFavorite");
		favourite.performClick();
		toast("收藏成功");
		assertEquals(R.drawable.ic_favorite_p, icon(favourite));
		// The server's favourites for user 2001 gain 5026 and then lose it again.
		assertTrue(this.<Map<String, Map<String, String>>> state("favors").get("2001").containsKey("5026"));
		favourite.performClick();
		toast("已取消收藏");
		assertEquals(R.drawable.ic_favorite_n, icon(favourite));
		assertFalse(this.<Map<String, Map<String, String>>> state("favors").get("2001").containsKey("5026"));
	}

	/**
	 * J25: a list's post button opens QuestionRelease; the company comes from the local index that
	 * LoadingActivity's 1707 sync fills; 1606 posts the question, which then heads my questions
	 * (after the list's refresh) and the company's questions.
	 */
	@Test
	public void askQuestion() throws Exception {
		// LoadingActivity's 1707 sync fills the local company index; the wait ends when 600104 can
		// be found there.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(StandIn.waitFor(() -> Utility.searchCompanyData(RuntimeEnvironment.getApplication(), "600104") != null));
		StandIn.logIn("13800000001");
		TestFragmentActivity act = tab("Home");
		Fragment mine = fragment(act, "MyQuestion");
		// The left title button of MyQuestion opens the QuestionRelease form.
		title(mine, "btnTitleLeft").performClick();
		Fragment form = fragment(act, "QuestionRelease");
		// Posting with no company is refused with a prompt to enter one.
		form.getView().findViewWithTag("BtnRelease").performClick();
		toast("请输入提问公司");

		form.getView().findViewWithTag("BtnQueryCompany").performClick();
		// The company picker is the latest pop-up window the application has shown.
		PopupWindow picker = ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication())).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		((EditText) picker.getContentView().findViewWithTag("InputSearch")).setText("长河");
		ListView companies = (ListView) picker.getContentView().findViewWithTag("Listview");
		// The search for 长河 leaves exactly one match in the adapter, and the wait lets the list
		// lay out its one child.
		assertEquals(1, companies.getAdapter().getCount());
		assertTrue(StandIn.until(() -> companies.getChildCount() == 1));
		assertEquals("长河药业", ((TextView) companies.getChildAt(0).findViewWithTag("CompanyIDAndName")).getText().toString());
		// Choosing the match closes the picker and fills the company field.
		companies.performItemClick(companies.getChildAt(0), 0, 0);
		assertFalse(picker.isShowing());
		assertEquals("长河药业", text(form, "InputCompany"));

		String question = "请问新药何时上市？";
		((EditText) form.getView().findViewWithTag("InputQuestionContent")).setText(question);
		// The question has 9 characters, so 140 − 9 = 131 remain.
		assertEquals("还可以输入131字", text(form, "TextWordLimit"));
		((EditText) form.getView().findViewWithTag("InputVerificationCode")).setText(text(form, "TextVerificationCode"));
		// The typed code is copied from the code on screen, so the check passes.
		form.getView().findViewWithTag("BtnRelease").performClick();
		toast("提问成功，等待公司回复");
		// After the post succeeds, the form closes and MyQuestion is resumed again.
		assertTrue(StandIn.waitFor(() -> mine.isResumed()));

		title(mine, "btnTitleRight").performClick();
		// The new question appears first only after the list's right title refresh.
		assertTrue(StandIn.waitFor(() -> question.equals(rows(mine).get(0).getString("QuestionContent"))));
		assertEquals("Android", rows(mine).get(0).getString("Source"));
		// The company page is opened from MyQuestion through the @company link in the question
		// text, not through a row tap.
		Fragment company = openCompany(act, "MyQuestion", "1004");
		assertEquals(question, rows(menu(act, company, "最新提问", "CompanyNewQuestion")).get(0).getString("QuestionContent"));
	}

	/** J25 branches: a guest's post button opens the login screen; the content messages; the counter past 140. */
	@Test
	public void askQuestionInputChecks() throws Exception {
		TestFragmentActivity act = tab("Company");
		Fragment company = openCompany(act, "CompanyNameList", "1004");
		// As a guest, the company page's right title button starts the login activity instead of
		// the form.
		title(company, "btnTitleRight").performClick();
		assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		StandIn.logIn("13800000001");
		title(company, "btnTitleRight").performClick();
		Fragment form = fragment(act, "QuestionRelease");
		// Opened from company 1004's page, the form comes with that company's name filled in.
		assertEquals("长河药业", text(form, "InputCompany"));
		View release = form.getView().findViewWithTag("BtnRelease");
		release.performClick();
		toast("请输入提问内容");
		StringBuilder text = new StringBuilder();
		// 141 characters put the counter at 140 − 141 = −1, and posting is refused.
		for (int i = 0; i < 141; i++)
			text.append('字');
		((EditText) form.getView().findViewWithTag("InputQuestionContent")).setText(text);
		assertEquals("还可以输入-1字", text(form, "TextWordLimit"));
		release.performClick();
		toast("超过字数长度限制");
	}

	// ------------------------------------------------------------------ helpers

	/** Company 1003's newest questions, the unanswered 5022 of xu_li (2011), its asker link: the investor page. */
	private Fragment investorOf5022(TestFragmentActivity act) throws Exception {
		// Reaches 5022, the unanswered question of investor 2011, through company 1003's newest
		// questions.
		Fragment company = openCompany(act, "CompanyNameList", "1003");
		Fragment question = openQuestion(act, menu(act, company, "最新提问", "CompanyNewQuestion"), "5022");
		question.getView().findViewWithTag("ViewUser").performClick();
		Fragment page = fragment(act, "InvestorIntroduction");
		// The city being filled shows that 1703 has answered.
		assertTrue(StandIn.waitFor(() -> value(page, R.id.my_city).length() > 0));
		return page;
	}

	/** Taps the question text of a list's row, as drawn by its adapter: the question page. */
	private Fragment openQuestion(TestFragmentActivity act, Fragment list, String subject) throws Exception {
		// The row's question text is tapped, not the ListView item, because that text view has its
		// own click handler.
		drawn(list, "SubjectID", subject).findViewWithTag("TextAskDetail").performClick();
		return fragment(act, "QuestionContent");
	}

	/** The list's first row with that value under key, as its adapter draws it. */
	private static View drawn(Fragment list, String key, String value) {
		// A new row view is drawn for the match (convertView null); non-Bundle items such as the
		// header and footer are skipped. No match fails the test.
		ListView view = (ListView) list.getView().findViewWithTag("ListView");
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Bundle && value.equals(((Bundle) adapter.getItem(i)).getString(key)))
				return adapter.getView(i, null, view);
		throw new AssertionError("no row " + value);
	}

	private static Bundle row(Fragment list, String id) {
		// Returns the first row whose SubjectID or CompanyID equals the id, so one helper serves
		// both question and company lists.
		for (Bundle b : rows(list))
			if (id.equals(b.getString("SubjectID")) || id.equals(b.getString("CompanyID")))
				return b;
		throw new AssertionError("no row " + id);
	}

	private static void toast(String text) throws Exception {
		// Polls until the latest toast has this text.
		assertTrue(StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static View title(Fragment f, String tag) {
		// Searches only inside the title bar, so title buttons are not confused with body views
		// that have the same tag.
		return f.getView().findViewById(R.id.view_title).findViewWithTag(tag);
	}

	private static int icon(View v) {
		// Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom), which
		// holds the icon.
		return Shadows.shadowOf(((TextView) v).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private Set<String> follows() throws Exception {
		// The server's follow set of user 2001, the user these tests log in.
		return this.<Map<String, Set<String>>> state("follows").get("2001");
	}

	/** A part of the stand-in server's state. */
	@SuppressWarnings("unchecked")
	private <T> T state(String field) throws Exception {
		// Reads a private field of the running server; the cast is unchecked, so the caller's type
		// argument must match the field.
		Field f = StandInServer.class.getDeclaredField(field);
		f.setAccessible(true);
		return (T) f.get(server);
	}

	/** A tab of this test's one tab screen. */
	private TestFragmentActivity tab(String tag) throws Exception {
		// Built once per test and reused.
		if (tabs == null)
			tabs = Robolectric.buildActivity(TestTabActivity.class).setup().get();
		return StandIn.openTab(tabs, tag);
	}

	/**
	 * Taps the company's row in CompanyNameList, or elsewhere the company link in the question text of
	 * the company's first Q&A row: the company page, once 1704 has answered.
	 */
	private Fragment openCompany(TestFragmentActivity act, String from, String id) throws Exception {
		Fragment list = fragment(act, from);
		// Waits until the list holds a row for the company before drawing it.
		assertTrue(StandIn.waitFor(() -> rows(list).stream().anyMatch(b -> id.equals(b.getString("CompanyID")))));
		View row = drawn(list, "CompanyID", id);
		// From CompanyNameList a row tap opens the page; elsewhere the CustomClickSpan over the
		// text @CompanyShortName is clicked directly, and every span with that text is clicked.
		if (from.equals("CompanyNameList"))
			row.performClick();
		else {
			TextView ask = (TextView) row.findViewWithTag("TextAskDetail");
			Spanned text = (Spanned) ask.getText();
			String company = "@" + row(list, id).getString("CompanyShortName");
			for (CustomClickSpan link : text.getSpans(0, text.length(), CustomClickSpan.class))
				if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(company))
					link.onClick(ask);
		}
		Fragment page = fragment(act, "CompanyIntroduction");
		// A filled question count shows that 1704 has answered.
		assertTrue(StandIn.waitFor(() -> value(page, R.id.question_count).length() > 0));
		return page;
	}

	/** Taps an entry of a page's title pop-up and waits for the list it opens to hold its rows. */
	private Fragment menu(TestFragmentActivity act, Fragment page, String entry, String tag) throws Exception {
		page.getView().findViewById(R.id.text_title).performClick();
		// Tapping the title posts the pop-up, so the looper is idled before it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication())).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ExpandableListView menu = (ExpandableListView) popup.getContentView();
		assertNotNull(menu);
		// The rows the pop-up's adapter hands its list; each row takes its own tap.
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		View item = null;
		// Each child row is drawn fresh, and when several have the entry's text, the last one
		// found is tapped.
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, menu);
				if (entry.equals(((TextView) row.findViewWithTag("Text")).getText().toString()))
					item = row;
			}
		assertNotNull(item);
		item.performClick();
		Fragment list = fragment(act, tag);
		// Waits until the opened list holds at least one row.
		assertTrue(StandIn.waitFor(() -> rows(list).size() > 0));
		return list;
	}

	private static Fragment fragment(TestFragmentActivity act, String tag) throws Exception {
		FragmentManager fm = act.getSupportFragmentManager();
		// The fragment must exist and be resumed, so its view is attached before the caller reads
		// it.
		assertTrue(StandIn.until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).isResumed()));
		return fm.findFragmentByTag(tag);
	}

	/** The rows a list fragment holds (its ListView's adapter, header and footer left out). */
	private static List<Bundle> rows(Fragment list) {
		List<Bundle> out = new ArrayList<Bundle>();
		ListAdapter adapter = ((ListView) list.getView().findViewWithTag("ListView")).getAdapter();
		// A list without an adapter yields an empty list; header and footer items are not Bundles
		// and are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Bundle)
				out.add((Bundle) adapter.getItem(i));
		return out;
	}

	private static String text(Fragment f, String tag) {
		return ((TextView) f.getView().findViewWithTag(tag)).getText().toString();
	}

	private static String value(Fragment f, int pair) {
		// The id names a container, and the shown value is its child tagged Value.
		return ((TextView) f.getView().findViewById(pair).findViewWithTag("Value")).getText().toString();
	}
}
