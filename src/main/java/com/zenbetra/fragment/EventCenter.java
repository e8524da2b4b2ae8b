/*
 * Routes named UI events to fragment changes in one shared container, and styles toolbar buttons
 * by event and theme. doEvent turns the event string into an EventList constant and fills a Bundle
 * with the keys the target page reads: a page key, a title, a request method ID and a fresh
 * request object. In one transaction it then usually removes the current page, adds the new one to
 * R.id.view_tabhost_item_body under a tag, records a named back-stack entry and commits allowing
 * state loss. The backFragment event walks those named entries back, and treats an entry named
 * "Back" (pushed by the sub-menu events) as a unit with the page above it. setButtonStyle uses the
 * same event names to size a button to 30 dp and pick a themed icon. The only shared state is a
 * static counter that keeps company-introduction back-stack names distinct.
 */
package com.zenbetra.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drateto.request.R1103;
import com.drateto.request.R1201;
import com.drateto.request.R1204;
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
import com.drateto.request.R1601;
import com.drateto.request.R1604;
import com.drateto.request.R1605;
import com.drateto.request.R1606;
import com.drateto.request.R1702;
import com.drateto.request.R1703;
import com.drateto.request.R1704;
import com.drateto.request.R1706;
import com.drateto.request.R1709;
import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.zenbetra.R;
import com.zenbetra.UserLoginActivity;
import com.zenbetra.fragment.function.AboutUs;
import com.zenbetra.fragment.function.CompanyIntroduction;
import com.zenbetra.fragment.function.CompanySearchList;
import com.zenbetra.fragment.function.Contact;
import com.zenbetra.fragment.function.Help;
import com.zenbetra.fragment.function.HelpContent;
import com.zenbetra.fragment.function.InvestorIntroduction;
import com.zenbetra.fragment.function.MoreFunction;
import com.zenbetra.fragment.function.MyIntroduction;
import com.zenbetra.fragment.function.QQWeibo;
import com.zenbetra.fragment.function.QuestionContent;
import com.zenbetra.fragment.function.QuestionRelease;
import com.zenbetra.fragment.function.RegisterCheck;
import com.zenbetra.fragment.function.RiskPrediction;
import com.zenbetra.fragment.function.Search;
import com.zenbetra.fragment.function.SinaWeibo;
import com.zenbetra.fragment.function.SystemStyle;
import com.zenbetra.fragment.function.Tutorial;
import com.zenbetra.fragment.function.WebSite;

/**
 * Holds only static members, so callers use it without an instance; the event strings it accepts
 * must match EventList constant names exactly.
 */
public class EventCenter
{
	/**
	 * Grows by one each time a company introduction is opened with First set, and is appended to
	 * that back-stack name so each such entry gets its own name, e.g. CompanyIntroduction1 then
	 * CompanyIntroduction2. Being static and public, it is shared by all callers for the life of
	 * the process.
	 */
	public static int companyIntroductionCount=0;

	/**
	 * Performs one navigation step for the named event. fr owns the container and the back stack;
	 * fragment is the page now shown, which most cases remove in the same transaction that adds
	 * the new page. bundleEvent carries caller data such as First, QuestionId or CompanyID, and
	 * some cases read it directly, so for them it must be non-null.
	 */
	public static void doEvent(FragmentActivity activity, FragmentManager fr, int layoutID,String event, Bundle bundleEvent, Fragment fragment)
	{
		// Every page goes into this single container, so removing the old fragment in the same
		// transaction as adding the new one keeps one page visible at a time.
		int frame = R.id.view_tabhost_item_body;
		// When bundleEvent is given it is reused, not copied, so every key put below also lands in
		// the caller's Bundle; with null, a fresh Bundle means flags such as First read as false.
		Bundle bundle = (bundleEvent == null) ? new Bundle() : bundleEvent;

		FragmentTransaction transaction;

		// valueOf needs an exact, case-sensitive constant name; an unknown name throws
		// IllegalArgumentException and null throws NullPointerException before any transaction
		// starts. A constant with no case below leaves the switch with nothing changed.
		switch (EventList.valueOf(event))
		{
			// Back navigation that knows about sub-menu entries named Back: when the entry just
			// under the top is Back, one press removes both the page on top and that Back entry,
			// instead of only the top page.
			case backFragment:
				if (fr.getBackStackEntryCount() >= 2)
				{
					// Any exception in this block, for example a null entry name from getName, is
					// caught, and the press then changes nothing.
					try
					{
						// Example: the stack [A, Back, X] has 3 entries and index 1 is Back, so
						// the pop goes to index 0's name A and leaves [A]. With [Back, X] there is
						// no entry below Back, so the pop stops at Back itself and leaves [Back].
						if (fr.getBackStackEntryAt(fr.getBackStackEntryCount() - 2).getName().equals("Back"))
						{
							if (fr.getBackStackEntryCount() > 2)
							{
								// Flag 0 means not inclusive: entries above the named one are
								// popped and the named one stays on top. If several entries share
								// that name, the most recent one is the target.
								fr.popBackStack(fr.getBackStackEntryAt(fr.getBackStackEntryCount() - 3).getName(), 0);
							} else
							{
								fr.popBackStack(fr.getBackStackEntryAt(fr.getBackStackEntryCount() - 2).getName(), 0);
							}
						} else
						{
							// The entry below the top is an ordinary page, so only the top entry
							// is popped.
							fr.popBackStack();
						}
					} catch (Exception e)
					{
					}
				} else
				{
					// With fewer than two entries, a single pop; on an empty stack this does
					// nothing.
					fr.popBackStack();
				}
				break;

			case callQuestionRelease:
				// A null userID is taken as not logged in: the login activity is started and the
				// fragment stack is left as it is.
				if (AppInfo.getInstance().userID == null)
				{
					Intent intentLogin = new Intent();
					intentLogin.setClass(activity, UserLoginActivity.class);
					activity.startActivity(intentLogin);
				} else
				{
					transaction = fr.beginTransaction();

					// The four animations are enter, exit, popEnter and popExit, so the page
					// slides in from the right and, on back, slides out to the right again.
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

					// Request objects travel as Serializable arguments under the key the target
					// page reads; a new instance is made on each call.
					bundle.putSerializable("R1606", new R1606());

					QuestionRelease questionRelease = new QuestionRelease();
					questionRelease.setArguments(bundle);

					transaction.remove(fragment);
					transaction.add(frame, questionRelease, "QuestionRelease");
					transaction.addToBackStack("QuestionRelease");
					// commitAllowingStateLoss lets the change go through even after the activity
					// has saved its state; the change may then be missing if the activity is later
					// restored.
					transaction.commitAllowingStateLoss();
				}
				break;

			//---------------------------
			//我的问答
			
			case addMyQuestion:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MyQuestion"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.my_question)); // list title 顯示文字用
				// FragmentQA pages take a method ID string plus the matching request object under
				// RequestQA; the three personal Q&A pages use 1501, 1505 and 1504, and the
				// favorite and score pages also pass FunctionType 1 and 2.
				bundle.putString("RequestQAMethodID", "1501");
				bundle.putSerializable("RequestQA", new R1501());
				bundle.putBoolean("ShowCert", true);

				FragmentQA fragmentQAMyQuestion = new FragmentQA();
				fragmentQAMyQuestion.setArguments(bundle);

				// First marks the opening page of a menu, when there is no current page to remove;
				// only then is fragment left in place, otherwise the shown page is swapped out.
				if (bundle.getBoolean("First", false))
				{
				} else
				{
					transaction.remove(fragment);
				}

				transaction.add(frame, fragmentQAMyQuestion, "MyQuestion");
				transaction.addToBackStack("MyQuestion");
				transaction.commitAllowingStateLoss();
				break;

			case addMyFavorite:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MyFavorite"); // swipe 顯示label用
				bundle.putInt("FunctionType", 1);
				bundle.putString("FunctionName", activity.getResources().getString(R.string.my_favorite)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1505");
				bundle.putSerializable("RequestQA", new R1505());

				FragmentQA fragmentQAMyFavorite = new FragmentQA();
				fragmentQAMyFavorite.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentQAMyFavorite, "MyFavorite");
				transaction.addToBackStack("MyFavorite");
				transaction.commitAllowingStateLoss();
				break;

			case addMyScore:

				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MyScore"); // swipe 顯示label用
				bundle.putInt("FunctionType", 2);
				bundle.putString("FunctionName", activity.getResources().getString(R.string.my_score)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1504");
				bundle.putSerializable("RequestQA", new R1504());

				FragmentQA fragmentQAMyScore = new FragmentQA();
				fragmentQAMyScore.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentQAMyScore, "MyScore");
				// The back-stack name here is backMyScore while the tag is MyScore, so a
				// popBackStack by name must use backMyScore.
				transaction.addToBackStack("backMyScore");
				transaction.commitAllowingStateLoss();
				break;
				
			
			//---------------------------
			//我的關注
			
			case addIntersetCompany:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "IntersetCompany"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.interset_company)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1502");
				bundle.putSerializable("RequestList", new R1502());
				// ListType is passed as the enum ordinal, so the int matches the intended type
				// only while the order of AdapterList.ListType stays the same.
				bundle.putInt("ListType", AdapterList.ListType.COMPANY_LIST.ordinal());

				FragmentList fragmentIntersetCompany = new FragmentList();
				fragmentIntersetCompany.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentIntersetCompany, "IntersetCompany");
				transaction.addToBackStack("IntersetCompany");
				transaction.commitAllowingStateLoss();
				break;

			case addIntersetInvestor:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "IntersetInvestor"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.interset_investor)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1503");
				bundle.putSerializable("RequestList", new R1503());
				bundle.putInt("ListType", AdapterList.ListType.INVESTOR_LIST.ordinal());

				FragmentList fragmentIntersetInvestor = new FragmentList();
				fragmentIntersetInvestor.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentIntersetInvestor, "IntersetInvestor");
				transaction.addToBackStack("IntersetInvestor");
				transaction.commitAllowingStateLoss();
				break;

			case addMyIntroduction:
				transaction = fr.beginTransaction();

				// MyIntroduction gets only its request object added to whatever the caller put in
				// the bundle.
				bundle.putSerializable("R1103", new R1103());

				MyIntroduction myIntroduction = new MyIntroduction();
				myIntroduction.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, myIntroduction, "MyIntroduction");
				transaction.addToBackStack("MyIntroduction");
				transaction.commitAllowingStateLoss();
				break;
				
			//---------------------------
			//熱門問答
				
			case addMostNewAnswer:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostNewAnswer"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_new_answer)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1301");
				// The four hot Q&A pages all send request 1301 and differ only by this 1301Type
				// value (11, 10, 12, 13 in case order) and by ShowReplay on the newest-questions
				// page.
				bundle.putString("1301Type", "11");
				bundle.putSerializable("RequestQA", new R1301());

				FragmentQA fragmentQAMostNewAnswer = new FragmentQA();
				fragmentQAMostNewAnswer.setArguments(bundle);

				if (bundle.getBoolean("First", false))
				{
				} else
				{
					transaction.remove(fragment);
				}

				transaction.add(frame, fragmentQAMostNewAnswer, "MostNewAnswer");
				transaction.addToBackStack("MostNewAnswer");
				transaction.commitAllowingStateLoss();
				break;

			case addMostNewQuestion:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostNewQuestion"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_new_question)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1301");
				bundle.putString("1301Type", "10");
				bundle.putSerializable("RequestQA", new R1301());
				bundle.putBoolean("ShowReplay", false); // 是否顯示回覆功能

				FragmentQA fragmentQAMostNewQuestion = new FragmentQA();
				fragmentQAMostNewQuestion.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentQAMostNewQuestion, "MostNewQuestion");
				transaction.addToBackStack("MostNewQuestion");
				transaction.commitAllowingStateLoss();
				break;

			case addMostSatisfactoryAnswer:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostSatisfactoryAnswer"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_satisfactory_answer)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1301");
				bundle.putString("1301Type", "12");
				bundle.putSerializable("RequestQA", new R1301());

				FragmentQA fragmentMostSatisfactoryAnswer = new FragmentQA();
				fragmentMostSatisfactoryAnswer.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentMostSatisfactoryAnswer, "MostSatisfactoryAnswer");
				transaction.addToBackStack("MostSatisfactoryAnswer");
				transaction.commitAllowingStateLoss();
				break;

			case addHotPointQuestion:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "HotPointQuestion"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.hot_point_question)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1301");
				bundle.putString("1301Type", "13");
				bundle.putSerializable("RequestQA", new R1301());

				FragmentQA fragmentHotPointQuestion = new FragmentQA();
				fragmentHotPointQuestion.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentHotPointQuestion, "HotPointQuestion");
				transaction.addToBackStack("HotPointQuestion");
				transaction.commitAllowingStateLoss();
				break;

			//---------------------------
			//熱門公司
			
			case addMostIntersetCompany:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostIntersetCompany"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_interset_company)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1401");
				bundle.putSerializable("RequestList", new R1401());
				bundle.putInt("ListType", AdapterList.ListType.COMPANY_LIST.ordinal());
				// Both flags are false on all the hot company and hot investor lists, which
				// switches off the pull-to-refresh and load-more behavior named in the comments
				// beside them.
				bundle.putBoolean("ListRefresh", false); // 開放下拉更新
				bundle.putBoolean("ListLoadMore", false); // 開放觸底動作得到更多清單

				FragmentList fragmentMostIntersetCompany = new FragmentList();
				fragmentMostIntersetCompany.setArguments(bundle);

				if (bundle.getBoolean("First", false))
				{
				} else
				{
					transaction.remove(fragment);
				}

				transaction.add(frame, fragmentMostIntersetCompany, "MostIntersetCompany");
				transaction.addToBackStack("MostIntersetCompany");
				transaction.commitAllowingStateLoss();
				break;

			case addMostAnswerNumberCompany:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostAnswerNumberCompany"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_answer_number_company)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1404");
				bundle.putSerializable("RequestList", new R1404());
				bundle.putInt("ListType", AdapterList.ListType.COMPANY_LIST.ordinal());
				bundle.putBoolean("ListRefresh", false); // 開放下拉更新
				bundle.putBoolean("ListLoadMore", false); // 開放觸底動作得到更多清單

				FragmentList fragmentMostAnswerNumberCompany = new FragmentList();
				fragmentMostAnswerNumberCompany.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentMostAnswerNumberCompany, "MostAnswerNumberCompany");
				transaction.addToBackStack("MostAnswerNumberCompany");
				transaction.commitAllowingStateLoss();
				break;

			case addMostAnwserRateCompany:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostAnwserRateCompany"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_anwser_rate_company)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1405");
				bundle.putSerializable("RequestList", new R1405());
				bundle.putInt("ListType", AdapterList.ListType.COMPANY_LIST.ordinal());
				bundle.putBoolean("ListRefresh", false); // 開放下拉更新
				bundle.putBoolean("ListLoadMore", false); // 開放觸底動作得到更多清單

				FragmentList fragmentMostAnwserRateCompany = new FragmentList();
				fragmentMostAnwserRateCompany.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentMostAnwserRateCompany, "MostAnwserRateCompany");
				transaction.addToBackStack("MostAnwserRateCompany");
				transaction.commitAllowingStateLoss();
				break;

			//---------------------------
			//熱門投資人
			
			case addMostIntersetInvestor:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostIntersetInvestor"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_interset_investor)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1402");
				bundle.putSerializable("RequestList", new R1402());
				// The two hot investor lists use INVESTOR_FOLLOW_COUNT and INVESTOR_ASK_COUNT
				// instead of the INVESTOR_LIST type used by the followed-investor page.
				bundle.putInt("ListType", AdapterList.ListType.INVESTOR_FOLLOW_COUNT.ordinal());
				bundle.putBoolean("ListRefresh", false); // 開放下拉更新
				bundle.putBoolean("ListLoadMore", false); // 開放觸底動作得到更多清單

				FragmentList fragmentMostIntersetInvestor = new FragmentList();
				fragmentMostIntersetInvestor.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentMostIntersetInvestor, "MostIntersetInvestor");
				transaction.addToBackStack("MostIntersetInvestor");
				transaction.commitAllowingStateLoss();
				break;

			case addMostQuestionInvestor:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "MostQuestionInvestor"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_question_investor)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1403");
				bundle.putSerializable("RequestList", new R1403());
				bundle.putInt("ListType", AdapterList.ListType.INVESTOR_ASK_COUNT.ordinal());
				bundle.putBoolean("ListRefresh", false); // 開放下拉更新
				bundle.putBoolean("ListLoadMore", false); // 開放觸底動作得到更多清單

				FragmentList fragmentQuestionInvestor = new FragmentList();
				fragmentQuestionInvestor.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, fragmentQuestionInvestor, "MostQuestionInvestor");
				transaction.addToBackStack("MostQuestionInvestor");
				transaction.commitAllowingStateLoss();
				break;
				
			//---------------------------
			//更多
				
			case addSystemStyle:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				// These More-menu pages take no arguments; the page is created and shown with the
				// slide animation only.
				SystemStyle systemStyle = new SystemStyle();

				transaction.remove(fragment);
				transaction.add(frame, systemStyle, "SystemStyle");
				transaction.addToBackStack("SystemStyle");
				transaction.commitAllowingStateLoss();
				break;

			case addHelp:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				Help help = new Help();

				transaction.remove(fragment);
				transaction.add(frame, help, "Help");
				transaction.addToBackStack("Help");
				transaction.commitAllowingStateLoss();
				break;

			case addRiskPrediction:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				RiskPrediction riskPrediction = new RiskPrediction();

				transaction.remove(fragment);
				transaction.add(frame, riskPrediction, "RiskPrediction");
				transaction.addToBackStack("RiskPrediction");
				transaction.commitAllowingStateLoss();
				break;

			case addContact:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				Contact contact = new Contact();

				transaction.remove(fragment);
				transaction.add(frame, contact, "Contact");
				transaction.addToBackStack("Contact");
				transaction.commitAllowingStateLoss();
				break;

			case addAboutUs:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				AboutUs aboutUs = new AboutUs();

				transaction.remove(fragment);
				transaction.add(frame, aboutUs, "AboutUs");
				transaction.addToBackStack("AboutUs");
				transaction.commitAllowingStateLoss();
				break;

			case addMoreFunction:
				transaction = fr.beginTransaction();

				// MoreFunction receives labels, event names and icon IDs as three arrays read from
				// resources; entries are matched by index, so the three resource arrays must list
				// items in the same order.
				bundle.putStringArray("MoreFunction", activity.getResources().getStringArray(R.array.more_function));
				bundle.putStringArray("MoreFunctionEvent", activity.getResources().getStringArray(R.array.more_function_event));

				// A TypedArray is needed to turn the icon array into resource IDs; getResourceId
				// returns -1 for a slot that holds no resource, so such a slot comes through as -1
				// instead of throwing.
				TypedArray img = activity.getResources().obtainTypedArray(R.array.more_function_img);
				int[] imgArray = new int[img.length()];
				for (int i = 0; i < img.length(); i++)
				{
					imgArray[i] = img.getResourceId(i, -1);
				}
				// recycle hands the TypedArray back to the system, so all reads from it must
				// finish before this line.
				img.recycle();

				bundle.putIntArray("MoreFunctionImg", imgArray);

				MoreFunction moreFunction = new MoreFunction();
				moreFunction.setArguments(bundle);
				
				if (bundle.getBoolean("First", false))
				{
				} else
				{
					transaction.remove(fragment);
				}
				transaction.add(frame, moreFunction, "MoreFunction");
				transaction.addToBackStack("MoreFunction");
				transaction.commitAllowingStateLoss();
				break;

			//---------------------------
			//Other
			
			case addQuestionContent:
				transaction = fr.beginTransaction();

				// Reads bundleEvent directly, so this event needs a non-null bundleEvent that
				// holds QuestionId.
				bundle.putString("QuestionId", bundleEvent.getString("QuestionId"));
				// The question page gets four request objects at once, each under its own numeric
				// key.
				bundle.putSerializable("R1709", new R1709());
				bundle.putSerializable("R1601", new R1601());
				bundle.putSerializable("R1604", new R1604());
				bundle.putSerializable("R1605", new R1605());

				QuestionContent questionContent = new QuestionContent();
				questionContent.setArguments(bundle);

				transaction.remove(fragment);

				transaction.add(frame, questionContent, "QuestionContent");
				transaction.addToBackStack("QuestionContent");
				transaction.commitAllowingStateLoss();
				break;

			case addCompanyNameList:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "IntersetCompany"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.company_name_list)); // list title 顯示文字用
				bundle.putString("RequestListMethodID", "1706");
				bundle.putSerializable("RequestList", new R1706());
				// Reuses the same list setup as the followed-company page, but with request 1706
				// and the company-name title.
				bundle.putInt("ListType", AdapterList.ListType.COMPANY_LIST.ordinal());

				FragmentList companyNameList = new FragmentList();
				companyNameList.setArguments(bundle);
				
				if (bundle.getBoolean("First", false))
				{
				} else
				{
					transaction.remove(fragment);
				}
				transaction.add(frame, companyNameList, "CompanyNameList");
				transaction.addToBackStack("CompanyNameList");
				transaction.commitAllowingStateLoss();
				break;

			case changeSingleMenu:
				transaction = fr.beginTransaction();

				// The new page is pushed under the name Back, which backFragment uses to pop this
				// entry together with the page added above it.
				TabHostItem tabHost = new TabHostItem();
				tabHost.setArguments(bundle);
				transaction.remove(fragment);
				transaction.add(frame, tabHost, "ChangeSingleMenu");
				transaction.addToBackStack("Back");
				transaction.commitAllowingStateLoss();
				break;

			case addCompanyNewAnswer:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "CompanyNewAnswer"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_new_answer)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1702");
				// Both company Q&A pages send request 1702, told apart by 1702Type 2 and 1, and
				// set isCompany.
				bundle.putString("1702Type", "2");
				bundle.putSerializable("RequestQA", new R1702());
				bundle.putBoolean("isCompany", true);

				FragmentQA companyNewAnswer = new FragmentQA();
				companyNewAnswer.setArguments(bundle);

				// The company pages reverse the First rule: the current page is always removed,
				// but a back-stack entry is added only when First is set, so calls without First
				// swap pages without growing the stack.
				transaction.remove(fragment);
				transaction.add(frame, companyNewAnswer, "CompanyNewAnswer");
				
				if (bundle.getBoolean("First", false))
				{
					transaction.addToBackStack("CompanyNewAnswer");
				} 

				transaction.commitAllowingStateLoss();
				break;

			case addCompanyNewQuestion:
				transaction = fr.beginTransaction();

				bundle.putString("FunctionKey", "CompanyNewQuestion"); // swipe 顯示label用
				bundle.putString("FunctionName", activity.getResources().getString(R.string.most_new_question)); // list title 顯示文字用
				bundle.putString("RequestQAMethodID", "1702");
				bundle.putString("1702Type", "1");
				bundle.putSerializable("RequestQA", new R1702());
				bundle.putBoolean("isCompany", true);
				bundle.putBoolean("ShowReplay", false); // 是否顯示回覆功能

				FragmentQA companyNewQuestion = new FragmentQA();
				companyNewQuestion.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, companyNewQuestion, "CompanyNewQuestion");

				if (bundle.getBoolean("First", false))
				{
					transaction.addToBackStack("CompanyNewQuestion");
				} 
				transaction.commitAllowingStateLoss();
				break;

			case addCompanyIntroduction:
				transaction = fr.beginTransaction();

				bundle.putSerializable("R1704", new R1704());

				CompanyIntroduction companyIntroduction = new CompanyIntroduction();
				companyIntroduction.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, companyIntroduction, "CompanyIntroduction");
				// The counter is raised before the name is built, so the first such entry is
				// CompanyIntroduction1.
				if (bundle.getBoolean("First", false))
				{
					companyIntroductionCount++;
					transaction.addToBackStack("CompanyIntroduction"+companyIntroductionCount);
				}
				transaction.commitAllowingStateLoss();
				break;

			case searchCompanyNameList:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				CompanySearchList search = new CompanySearchList();

				transaction.remove(fragment);
				transaction.add(frame, search, "CompanySearchList");
				transaction.addToBackStack("CompanySearchList");
				transaction.commitAllowingStateLoss();
				break;

			case doHelpContent:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				HelpContent helpContent = new HelpContent();
				helpContent.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, helpContent, "HelpContent");
				transaction.addToBackStack("HelpContent");
				transaction.commitAllowingStateLoss();
				break;

			case addSearch:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				Search searchObject = new Search();

				transaction.remove(fragment);
				transaction.add(frame, searchObject, "Search");
				transaction.addToBackStack("Search");
				transaction.commitAllowingStateLoss();
				break;

			case doInvestorDetailInfo:

				transaction = fr.beginTransaction();

				// The request goes into bundleEvent itself, not bundle, so this event needs a
				// non-null bundleEvent; that same object becomes the page's arguments.
				bundleEvent.putSerializable("R1703", new R1703());

				InvestorIntroduction doInvestorInfo = new InvestorIntroduction();
				doInvestorInfo.setArguments(bundleEvent);
				transaction.remove(fragment);
				transaction.add(frame, doInvestorInfo, "InvestorIntroduction");
				transaction.addToBackStack("InvestorIntroduction");
				transaction.commitAllowingStateLoss();

				break;

			case changeCompanyMenu:
				transaction = fr.beginTransaction();

				// CompanyID must come in a non-null bundleEvent. The sub-menu gets its item
				// labels, events and keys from three resource arrays matched by index.
				bundle.putString("CompanyID", bundleEvent.getString("CompanyID"));
				bundle.putStringArray("Child", activity.getResources().getStringArray(R.array.submenu_company));
				bundle.putStringArray("ChildEvent", activity.getResources().getStringArray(R.array.submenu_company_event));
				bundle.putStringArray("ChildKey", activity.getResources().getStringArray(R.array.submenu_company_key));

				TabHostItem tabHostCompny = new TabHostItem();
				tabHostCompny.setArguments(bundle);
				transaction.remove(fragment);
				transaction.add(frame, tabHostCompny, "ChangeCompanyMenu");
				// Named Back like the single-menu case, so one back press from the first company
				// page also closes this sub-menu.
				transaction.addToBackStack("Back");
				transaction.commitAllowingStateLoss();
				break;

			case addSinaWeibo:
				transaction = fr.beginTransaction();

				SinaWeibo sinaWeibo = new SinaWeibo();
				// The two Weibo pages get the caller's bundle as it is, with no request object
				// added.
				sinaWeibo.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, sinaWeibo, "SinaWeibo");
				transaction.addToBackStack("SinaWeibo");
				transaction.commitAllowingStateLoss();
				break;

			case addQQWeibo:
				transaction = fr.beginTransaction();

				QQWeibo qqWeibo = new QQWeibo();
				qqWeibo.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, qqWeibo, "QQWeibo");
				transaction.addToBackStack("QQWeibo");
				transaction.commitAllowingStateLoss();
				break;

			case addTutorial:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				Tutorial tutorial = new Tutorial();

				transaction.remove(fragment);
				transaction.add(frame, tutorial, "Tutorial");
				transaction.addToBackStack("Tutorial");
				transaction.commitAllowingStateLoss();
				break;

			case addWebsite:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				WebSite webSite = new WebSite();
				// WebSite gets the bundle passed through, unlike Tutorial above, which gets no
				// arguments.
				webSite.setArguments(bundle);

				transaction.remove(fragment);
				transaction.add(frame, webSite, "WebSite");
				transaction.addToBackStack("WebSite");
				transaction.commitAllowingStateLoss();
				break;

			case addRegisterCheck:
				transaction = fr.beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				RegisterCheck registerCheck = new RegisterCheck();
				bundle.putSerializable("R1201", new R1201());
				bundle.putSerializable("R1204", new R1204());
				registerCheck.setArguments(bundle);

				// RegisterCheck is added over the current page without removing it and without a
				// back-stack entry, so backFragment does not take it away.
				transaction.add(frame, registerCheck, "RegisterCheck");
				transaction.commitAllowingStateLoss();

				break;
		}
	}

	/**
	 * Sizes a button to 30 by 30 dp and, for the back, post and search events, sets a themed icon;
	 * every other event only gets the new size. parent must be the button's LinearLayout parent,
	 * since the params are cast to LinearLayout.LayoutParams and handed back through
	 * updateViewLayout.
	 */
	public static void setButtonStyle(Context context, LinearLayout parent, Button btn, String event)
	{
		// 因為 parent 爲 LinearLayout
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
		// Example: density 1.5 gives 45 px; density 2.625 gives 78.75, which the int cast cuts to
		// 78.
		params.width = (int) (30 * PhoneInfo.density); // 依照 density 把 dp 單位轉換成 pixel (px)
		params.height = (int) (30 * PhoneInfo.density);

		// valueOf runs after width and height are already set, so an unknown event name throws
		// with the params object changed but updateViewLayout never called.
		switch (EventList.valueOf(event))
		{
			case backFragment:
				// themeStyle 1 picks the bl icon set, 2 the or set, and any other value falls back
				// to the gr set; the post and search cases below follow the same rule.
				if (AppInfo.themeStyle == 1)
				{
					btn.setBackgroundResource(R.drawable.ic_bl_back);
				} else if (AppInfo.themeStyle == 2)
				{
					btn.setBackgroundResource(R.drawable.ic_or_back);
				} else
				{
					btn.setBackgroundResource(R.drawable.ic_gr_back);
				}
				// Only the back button has its text cleared so the icon shows alone; post and
				// search keep any text they have.
				btn.setText("");
				break;

			case callQuestionRelease:
				if (AppInfo.themeStyle == 1)
				{
					btn.setBackgroundResource(R.drawable.ic_bl_post);
				} else if (AppInfo.themeStyle == 2)
				{
					btn.setBackgroundResource(R.drawable.ic_or_post);
				} else
				{
					btn.setBackgroundResource(R.drawable.ic_gr_post);
				}
				break;

			case searchCompanyNameList:
				if (AppInfo.themeStyle == 1)
				{
					btn.setBackgroundResource(R.drawable.ic_bl_search);
				} else if (AppInfo.themeStyle == 2)
				{
					btn.setBackgroundResource(R.drawable.ic_or_search);
				} else
				{
					btn.setBackgroundResource(R.drawable.ic_gr_search);
				}
				break;

			default:
				break;
		}

		// Hands the changed params back to the parent so the new size takes effect in the next
		// layout pass.
		parent.updateViewLayout(btn, params);
	}

	/**
	 * Constant names are the very event strings callers pass, so renaming one breaks every caller
	 * and resource that uses the old string; both switches above depend on these names.
	 */
	private enum EventList
	{
		backFragment, callQuestionRelease,

		// Menu - APP 首頁 I
		changeMenuHome, changeMenuQuestion, changeMenuStatistics, changeMenuCompany, changeMenuMore,

		// Menu - APP 首頁 II
		openSubMenuHome, openSubMenuQuestion, openSubMenuStatistics, openSubCompany, openSubMenuMore,

		// 我的问答
		addMyQuestion, addMyFavorite, addMyScore,

		// 我的關注
		addIntersetCompany, addIntersetInvestor, addMyIntroduction,

		// 熱門問答
		addMostNewAnswer, addMostNewQuestion, addMostSatisfactoryAnswer, addHotPointQuestion,

		// 熱門公司
		addMostIntersetCompany, addMostAnswerNumberCompany, addMostAnwserRateCompany,

		// 熱門投資人
		addMostIntersetInvestor, addMostQuestionInvestor,

		// 更多
		addSystemStyle, addHelp, addRiskPrediction, addContact, addAboutUs, addMoreFunction,

		// Other
		addQuestionContent, addCompanyNameList, changeSingleMenu, changeInvestorMenu,

		addCompanyNewAnswer, addCompanyNewQuestion,

		addCompanyIntroduction, searchCompanyNameList, doHelpContent, addSearch, doInvestorDetailInfo,

		changeCompanyMenu, addSinaWeibo, addQQWeibo, addTutorial, addWebsite, addRegisterCheck
	}
}
