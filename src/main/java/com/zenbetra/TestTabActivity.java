/*
 * Builds a five-tab screen in which every tab embeds a TestFragmentActivity, each started with a
 * different extras bundle that picks its Group, Child or Single mode. The tabs run through a
 * LocalActivityManager, so this activity must forward its create, pause, resume and destroy calls
 * to it. getConfig sends request 9003 and copies the returned "key = value" settings into
 * AppInfo's static fields; it clears WebView cookies when a Weibo credential changes. Activity
 * results are passed on to whichever fragment was last registered through setResultFragment.
 */
package com.zenbetra;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drateto.parse.MyData;
import com.drateto.request.R1706;
import com.drateto.request.R9003;
import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.PhoneUtility;
import com.drateto.util.Utility;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;

import java.math.BigInteger;
import java.util.Hashtable;

public class TestTabActivity extends FragmentActivity
{
	private TabHost tabHost;
	private LocalActivityManager lam;
	/**
	 * Receives forwarded activity results; it stays null until setResultFragment is called.
	 */
	private Fragment fragment;
	/**
	 * Every tab change sets this flag and onResume clears it, so the first onResume after a tab
	 * switch skips its config request.
	 */
	private boolean isClickTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		new PhoneUtility().getPhoneInfo(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Utility.getUserInfo(this, AppInfo.getInstance());
		AppInfo.getInstance().myID = Utility.getKVMapData(this, "Id");

		setContentView(R.layout.activity_test_tab);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Runs each tab's embedded activity. The lifecycle overrides below forward this activity's
		// pause, resume and destroy to it.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);
		tabHost.setup(lam);

		// group must hold at least two names, because entries 0 and 1 key the Home tab's arrays
		// under name, name + "_EVENT" and name + "_KEY", the pattern TestFragmentActivity reads in
		// Group mode.
		String[] group = getResources().getStringArray(R.array.submenu_home_group_user);

		Bundle bundleHome = new Bundle();
		bundleHome.putStringArray("Group", group);
		bundleHome.putStringArray(group[0], getResources().getStringArray(R.array.submenu_home_group_interset_question));
		bundleHome.putStringArray(group[0] + "_EVENT", getResources().getStringArray(R.array.submenu_home_group_interset_question_event));
		bundleHome.putStringArray(group[0] + "_KEY", getResources().getStringArray(R.array.submenu_home_group_interset_question_key));
		bundleHome.putStringArray(group[1], getResources().getStringArray(R.array.submenu_home_group_investor));
		bundleHome.putStringArray(group[1] + "_EVENT", getResources().getStringArray(R.array.submenu_home_group_investor_event));
		bundleHome.putStringArray(group[1] + "_KEY", getResources().getStringArray(R.array.submenu_home_group_investor_key));
		bundleHome.putBoolean("First", true);
		bundleHome.putBoolean("Menu", true);

		View tabHome = getLayoutInflater().inflate(R.layout.tabhost_item, null);

		TextView tvHome = (TextView) tabHome.findViewWithTag("Text");
		Drawable drawableHome = getResources().getDrawable(R.drawable.ic_menu_my);
		// Icon bounds scale with density: at density 2.0 the drawable is 70 by 60 px, with any
		// fraction dropped by the int cast.
		drawableHome.setBounds(0, 0, (int) (35 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
		tvHome.setText("我的");
		tvHome.setCompoundDrawables(null, drawableHome, null, null);

		Intent iHome = new Intent(this, TestFragmentActivity.class);
		iHome.putExtras(bundleHome);

		Bundle bundleQuestion = new Bundle();
		// Child mode: one child array with its events and keys, which TestFragmentActivity reads
		// under "Child", "ChildEvent" and "ChildKey".
		bundleQuestion.putStringArray("Child", getResources().getStringArray(R.array.submenu_question_answer));
		bundleQuestion.putStringArray("ChildEvent", getResources().getStringArray(R.array.submenu_question_answer_event));
		bundleQuestion.putStringArray("ChildKey", getResources().getStringArray(R.array.submenu_question_answer_key));
		bundleQuestion.putBoolean("First", true);
		bundleQuestion.putBoolean("Menu", true);

		View tabQuestion = getLayoutInflater().inflate(R.layout.tabhost_item, null);

		TextView tvQuestion = (TextView) tabQuestion.findViewWithTag("Text");
		Drawable drawableQuestion = getResources().getDrawable(R.drawable.ic_menu_question_answer);
		drawableQuestion.setBounds(0, 0, (int) (35 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
		tvQuestion.setText("问答");
		tvQuestion.setCompoundDrawables(null, drawableQuestion, null, null);

		Intent iQuestion = new Intent(this, TestFragmentActivity.class);
		iQuestion.putExtras(bundleQuestion);

		Bundle bundleStatistics = new Bundle();
		bundleStatistics.putStringArray("Child", getResources().getStringArray(R.array.submenu_statistics));
		bundleStatistics.putStringArray("ChildEvent", getResources().getStringArray(R.array.submenu_statistics_event));
		bundleStatistics.putStringArray("ChildKey", getResources().getStringArray(R.array.submenu_statistics_key));
		bundleStatistics.putBoolean("First", true);
		bundleStatistics.putBoolean("Menu", true);

		View tabStatistics = getLayoutInflater().inflate(R.layout.tabhost_item, null);

		TextView tvStatistics = (TextView) tabStatistics.findViewWithTag("Text");
		Drawable drawableStatistics = getResources().getDrawable(R.drawable.ic_menu_statistic);
		drawableStatistics.setBounds(0, 0, (int) (35 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
		tvStatistics.setText("排行");
		tvStatistics.setCompoundDrawables(null, drawableStatistics, null, null);

		Intent iStatistics = new Intent(this, TestFragmentActivity.class);
		iStatistics.putExtras(bundleStatistics);

		Bundle bundleCompany = new Bundle();
		bundleCompany.putSerializable("R1706", new R1706());
		// Single mode: the event name itself is passed, so the tab runs "addCompanyNameList"
		// directly with this bundle, which also carries the serialized R1706 instance.
		bundleCompany.putString("Single", "addCompanyNameList");
		bundleCompany.putBoolean("First", true);
		bundleCompany.putBoolean("Menu", true);

		View tabCompany = getLayoutInflater().inflate(R.layout.tabhost_item, null);

		TextView tvCompany = (TextView) tabCompany.findViewWithTag("Text");
		Drawable drawableCompany = getResources().getDrawable(R.drawable.ic_menu_company);
		drawableCompany.setBounds(0, 0, (int) (35 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
		tvCompany.setText("公司");
		tvCompany.setCompoundDrawables(null, drawableCompany, null, null);

		Intent iCompany = new Intent(this, TestFragmentActivity.class);
		iCompany.putExtras(bundleCompany);

		Bundle bundleMore = new Bundle();
		bundleMore.putStringArray("MoreFunction", getResources().getStringArray(R.array.more_function));
		bundleMore.putStringArray("MoreFunctionEvent", getResources().getStringArray(R.array.more_function_event));
		// imgs is filled but never put into bundleMore, so the More tab only gets the names, events and
		// "Single".
		TypedArray ta = getResources().obtainTypedArray(R.array.more_function_img);
		int[] imgs = new int[ta.length()];
		for (int i = 0; i < ta.length(); i++)
		{
			imgs[i] = ta.getResourceId(i, -1);
		}
		ta.recycle();
		// The More tab also uses Single mode; its names and events ride along in the same bundle
		// for that event to read.
		bundleMore.putString("Single", "addMoreFunction");
		bundleMore.putBoolean("First", true);
		bundleMore.putBoolean("Menu", true);

		View tabMore = getLayoutInflater().inflate(R.layout.tabhost_item, null);

		TextView tvMore = (TextView) tabMore.findViewWithTag("Text");
		Drawable drawableMore = getResources().getDrawable(R.drawable.ic_menu_more);
		drawableMore.setBounds(0, 0, (int) (35 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
		tvMore.setText("更多");
		tvMore.setCompoundDrawables(null, drawableMore, null, null);

		Intent iMore = new Intent(this, TestFragmentActivity.class);
		iMore.putExtras(bundleMore);

		// Tabs appear in the order added, so Home, whose bundle is built first, is the fourth tab.
		tabHost.addTab(tabHost.newTabSpec("Question").setIndicator(tabQuestion).setContent(iQuestion));
		tabHost.addTab(tabHost.newTabSpec("Statistics").setIndicator(tabStatistics).setContent(iStatistics));
		tabHost.addTab(tabHost.newTabSpec("Company").setIndicator(tabCompany).setContent(iCompany));
		tabHost.addTab(tabHost.newTabSpec("Home").setIndicator(tabHome).setContent(iHome));
		tabHost.addTab(tabHost.newTabSpec("More").setIndicator(tabMore).setContent(iMore));

		// 設定Tabs填滿螢幕寬度
		int screenWidth = dm.widthPixels;
		TabWidget tabWidget = tabHost.getTabWidget();

		// 取得TabWidget中的Child個數
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++)
		{
			// Each tab view gets an equal share of the screen as its minimum width: 1080 px across
			// five tabs gives 216 px each, and integer division drops any remainder.
			tabWidget.getChildTabViewAt(i).setMinimumWidth((screenWidth) / count);
		}

		// TabChange監聽器
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// The local manager is sent pause and then resume on each switch; isFinishing()
				// tells it whether this activity is ending.
				isClickTab = true;
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			}
		});

		// First config request; onResume follows onCreate with isClickTab still false, so it sends
		// another.
		getConfig();
	}

	@Override
	protected void onPause()
	{
		// Embedded activities are paused before this one.
		lam.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The embedded tab activities end with this one.
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// Embedded activities resume before this activity's own resume work.
		lam.dispatchResume();
		super.onResume();

		if (!this.isClickTab) getConfig();

		this.isClickTab = false;
	}

	/**
	 * Sends request 9003 with DeviceType "android" and applies the callback's ConfigContent to
	 * AppInfo's static settings. The outcome changes only those statics and the cookie store,
	 * nothing on screen.
	 */
	private void getConfig()
	{
		R9003 r9003 = new R9003();
		Hashtable<String, String> request = new Hashtable<String, String>();
		request.put("DeviceType", "android");
		r9003.sendTelegram("9003", request, new IResponse()
		{
			@Override
			public void callback(MyData myData)
			{
				ResponseData data = (ResponseData) myData;
				try
				{
					// Any status other than FAIL, compared ignoring case, is handled as success;
					// an empty ConfigContent changes nothing.
					if (!myData.status.equalsIgnoreCase(IResponse.FAIL))
					{
						String configContent = data.data.getString("ConfigContent");
						if (!configContent.equals("")) /* 最後拿到的configContent */
						{
							boolean isCleanCookie = false;
							// The format is one "key = value" per CRLF line, and keys match in any
							// letter case. Lines with no '=' are skipped; the value is all after the
							// first '=', so it may hold '=' itself. Example: "CacheTimeUser = 300"
							// gives key "CacheTimeUser" and value "300".
							String[] configContentList = configContent.split("\r\n");

							for (int i = 0; i < configContentList.length; i++)
							{
								String[] each = configContentList[i].split("\\=", 2);

								if (each.length == 2)
								{
									String key = each[0].trim();
									String value = each[1].trim();

									// Each Weibo setting is replaced only when the new value
									// differs ignoring letter case, so a value that changes only
									// in case is not stored and does not trigger the cookie reset.
									if (key.equalsIgnoreCase("WeiboRedirectURI"))
									{
										if (!value.equalsIgnoreCase(AppInfo.WeiBoRedirectUri))
										{
											isCleanCookie = true;
											AppInfo.WeiBoRedirectUri = value;
										}
									}
									else if (key.equalsIgnoreCase("SinaWeiboAppKey"))
									{
										if (!value.equalsIgnoreCase(AppInfo.SinaWeiBoAppKey))
										{
											isCleanCookie = true;
											AppInfo.SinaWeiBoAppKey = value;
										}
									}
									else if (key.equalsIgnoreCase("SinaWeiBoAppSecret"))
									{
										if (!value.equalsIgnoreCase(AppInfo.SinaWeiBoAppSecret))
										{
											isCleanCookie = true;
											AppInfo.SinaWeiBoAppSecret = value;
										}
									}
									else if (key.equalsIgnoreCase("TCWeiboAppKey"))
									{
										if (!value.equalsIgnoreCase(AppInfo.QQWeiBoAppKey))
										{
											isCleanCookie = true;
											AppInfo.QQWeiBoAppKey = value;
										}
									}
									else if (key.equalsIgnoreCase("TCWeiboAppSecret"))
									{
										if (!value.equalsIgnoreCase(AppInfo.QQWeiBoAppSecret))
										{
											isCleanCookie = true;
											AppInfo.QQWeiBoAppSecret = value;
										}
									}
									else if (key.equalsIgnoreCase("CacheTimeCompany"))
									{
										// Cache times are parsed as BigInteger. A non-numeric
										// value throws NumberFormatException, which the outer
										// catch swallows, so later lines and the cookie reset are
										// skipped even when a credential was already changed
										// above.
										AppInfo.cacheTimeCompany = new BigInteger(value);
									}
									else if (key.equalsIgnoreCase("CacheTimeUser"))
									{
										AppInfo.cacheTimeUser = new BigInteger(value);
									}
									else if (key.equalsIgnoreCase("CacheTimeMy"))
									{
										AppInfo.cacheTimeMy = new BigInteger(value);
									}
								}
							}

							// Any changed Weibo credential wipes all WebView cookies once, after
							// the whole list is read, and cookies are then accepted again.
							if (isCleanCookie)
							{
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.removeAllCookie();
								cookieManager.setAcceptCookie(true);
							}
						}
					}
				}
				catch (Exception e)
				{

				}
			}
		});
	}

	/**
	 * Must be called before a result can arrive, because onActivityResult forwards to this field
	 * without a null check.
	 */
	public void setResultFragment(Fragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes on to the registered fragment with its request code unchanged.
		this.fragment.onActivityResult(requestCode, resultCode, data);
	}

}
