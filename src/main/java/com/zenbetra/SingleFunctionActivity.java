/*
 * Hosts one of several function screens in the shared single-function layout, chosen by the
 * FunctionName extra, a comma-separated list of EventList names run on first display. Each
 * screen-opening event puts a TitleBar in the title area and a function fragment in the body
 * within one transaction, using the QID, TitleName and FileName extras where they apply. The
 * fragments call back through ISetTitleEvent to set the title text, a background colour from the
 * saved SystemStyle value and the title buttons, and through ISetItemEvent to send further event
 * names. Clicks on title buttons and setItem both reach eventSet, which dispatches on each name.
 */
package com.zenbetra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.request.R1203;
import com.drateto.request.R1601;
import com.drateto.request.R1605;
import com.drateto.request.R1709;
import com.drateto.util.Utility;
import com.zenbetra.fragment.ISetItemEvent;
import com.zenbetra.fragment.ISetTitleEvent;
import com.zenbetra.fragment.TitleBar;
import com.zenbetra.fragment.function.ChangeUserData;
import com.zenbetra.fragment.function.HelpContent;
import com.zenbetra.fragment.function.PushInfo;
import com.zenbetra.fragment.function.RegisterRule;
import com.zenbetra.fragment.function.SystemStyle;

public class SingleFunctionActivity extends FragmentActivity implements ISetItemEvent, ISetTitleEvent
{

	/**
	 * Matched with Enum.valueOf, so an exact name is required; a name with no case in eventSet or
	 * setButtonStyle passes through those switches without effect.
	 */
	private enum EventList
	{
		cancel, callMenu, callSubMenu, doPushInfo, doHelpContent, doInvestorDetailInfo, backScreen, backFragment, QuestionRelease, ChangeUserData, SystemStyle, doRegisterRule,
	}

	/**
	 * Reassigned by each screen-opening event in eventSet.
	 */
	FragmentTransaction transaction;

	/**
	 * Replaced in onStart by the FunctionName extra, which may be null.
	 */
	private String functionName = "";
	private String qid;
	private String doEventName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws an AndroidRuntimeException.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_single_function);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (getIntent() != null)
		{
			functionName = getIntent().getStringExtra("FunctionName");
			qid = getIntent().getStringExtra("QID");
		}

		// FunctionName must be present and hold one or more EventList names separated by commas. A
		// missing extra leaves null here, and split then throws NullPointerException. onStart runs
		// on every return to the screen, so the events run only while the body holds no fragment.
		if (getSupportFragmentManager().findFragmentById(R.id.view_user_function_show) == null)
		{
			eventSet(functionName);
		}
	}

	@Override
	public void setTitleName(String fragmentName, String titleName)
	{
		Fragment titlebar = getSupportFragmentManager().findFragmentByTag(fragmentName);

		if (titlebar != null)
		{
			// The saved SystemStyle value, 0 when none is saved: 1 gives the black title bar,
			// 2 orange, any other number blue.
			String style = Utility.getKVMapData(SingleFunctionActivity.this, "SystemStyle");
			int select = style == null ? 0 : Integer.parseInt(style);
			((TextView) titlebar.getView().findViewById(R.id.text_title)).setText(titleName);

			if (select == 1)
			{
				titlebar.getView().findViewWithTag("ViewTitle").setBackgroundResource(R.drawable.top_bg_black);
			}
			else if (select == 2)
			{
				titlebar.getView().findViewWithTag("ViewTitle").setBackgroundResource(R.drawable.top_bg_orange);
			}
			else
			{
				titlebar.getView().findViewWithTag("ViewTitle").setBackgroundResource(R.drawable.top_bg_blue);
			}
		}
	}

	/**
	 * Three cases: no button and no event hides the title bar's own left button; no button but an
	 * event styles, shows and binds that button; a supplied button takes the place of whatever
	 * view in the left container holds the btnTitleLeft tag, and gets that tag itself so a later
	 * call can remove it.
	 */
	@Override
	public void setTitleLeftButon(String fragmentName, Button leftButton, String event)
	{
		Fragment titlebar = getSupportFragmentManager().findFragmentByTag(fragmentName);

		if (titlebar != null)
		{
			LinearLayout layout = (LinearLayout) titlebar.getView().findViewById(R.id.view_title_left);
			Button btnLeft = (Button) titlebar.getView().findViewWithTag("btnTitleLeft");

			if (leftButton == null)
			{
				if (event == null)
				{
					btnLeft.setVisibility(View.INVISIBLE);
				}
				else
				{
					setButtonStyle(btnLeft, event);
					btnLeft.setVisibility(View.VISIBLE);
					eventClickSet(btnLeft, event);
				}
			}
			else
			{
				Button btnTitleLeft = (Button) layout.findViewWithTag("btnTitleLeft");
				LayoutParams btnLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				if (btnTitleLeft != null)
				{
					layout.removeView(btnTitleLeft);
				}

				if (event != null)
				{
					eventClickSet(leftButton, event);
				}

				leftButton.setTag("btnTitleLeft");
				layout.addView(leftButton, btnLayout);
			}
		}
	}

	/**
	 * Works like setTitleLeftButon, but on the right container and the btnTitleRight tag.
	 */
	@Override
	public void setTitleRightButon(String fragmentName, Button rightButton, String event)
	{
		Fragment titlebar = getSupportFragmentManager().findFragmentByTag(fragmentName);

		if (titlebar != null)
		{
			LinearLayout layout = (LinearLayout) titlebar.getView().findViewById(R.id.view_title_right);
			Button btnRight = (Button) titlebar.getView().findViewWithTag("btnTitleRight");

			if (rightButton == null)
			{
				if (event == null)
				{
					btnRight.setVisibility(View.INVISIBLE);
				}
				else
				{
					setButtonStyle(btnRight, event);
					btnRight.setVisibility(View.VISIBLE);
					eventClickSet(btnRight, event);
				}
			}
			else
			{
				Button btnTitleRight = (Button) layout.findViewWithTag("btnTitleRight");
				LayoutParams btnLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				if (btnTitleRight != null)
				{
					layout.removeView(btnTitleRight);
				}

				if (event != null)
				{
					eventClickSet(rightButton, event);
				}

				rightButton.setTag("btnTitleRight");
				layout.addView(rightButton, btnLayout);
			}
		}
	}

	/**
	 * cancel and backFragment get a plain button drawable with the cancel label, while backScreen
	 * gets a back-arrow drawable with no text; other names leave the button as it is. For example,
	 * SystemStyle "1" with "backFragment" gives bk_btn and the cancel label.
	 */
	private void setButtonStyle(Button btn, String event)
	{
		String style = Utility.getKVMapData(this, "SystemStyle");
		int select = style == null ? 0 : Integer.parseInt(style); // 1黑底白字,
		// 2橘色
		switch (EventList.valueOf(event))
		{
			case cancel:
			case backFragment:
				if (select == 1)
				{
					btn.setBackgroundResource(R.drawable.bk_btn);
				}
				else if (select == 2)
				{
					btn.setBackgroundResource(R.drawable.or_btn);
				}
				else
				{
					btn.setBackgroundResource(R.drawable.blue_button);
				}
				btn.setText(getResources().getString(R.string.cancel));
				break;

			case backScreen:
				if (select == 1)
				{
					btn.setBackgroundResource(R.drawable.ic_bl_back);
				}
				else if (select == 2)
				{
					btn.setBackgroundResource(R.drawable.ic_or_back);
				}
				else
				{
					btn.setBackgroundResource(R.drawable.ic_gr_back);
				}
				btn.setText("");
				break;
		}
	}

	/**
	 * The listener captures the whole event string, so a comma-separated value runs all its names
	 * on each click.
	 */
	private void eventClickSet(View v, final String eventName)
	{
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				eventSet(eventName);
			}
		});
	}

	/**
	 * Names run in the order given and the loop keeps going after finish(), so
	 * "doPushInfo,doHelpContent" adds both screens. The split keeps spaces, so a name after ", "
	 * fails in valueOf.
	 */
	private void eventSet(String eventNameList)
	{
		String eventSet[] = eventNameList.split(",");

		for (int i = 0; i < eventSet.length; i++)
		{
			switch (EventList.valueOf(eventSet[i]))
			{
				case cancel:
					setResult(RESULT_OK);
					finish();
					break;

				case doPushInfo:
					// The "PushInfo" tag and the body container are what later lookups and
					// onStart's check depend on.
					transaction = getSupportFragmentManager().beginTransaction();
					TitleBar titlePushInfo = new TitleBar();
					transaction.add(R.id.view_user_function_title, titlePushInfo, "TitlePushInfo");

					PushInfo pushInfo = new PushInfo(new R1709(), new R1601(), new R1605());
					if (qid != null)
					{
						Bundle pushBundle = new Bundle();
						pushBundle.putString("QID", qid);
						pushInfo.setArguments(pushBundle);
					}
					transaction.add(R.id.view_user_function_show, pushInfo, "PushInfo");
					transaction.commit();
					break;

				case doHelpContent:
					transaction = getSupportFragmentManager().beginTransaction();
					TitleBar titleHelpContent = new TitleBar();
					transaction.add(R.id.view_user_function_title, titleHelpContent, "TitleHelpContent");

					Bundle helpBundle = new Bundle();
					// Both values come straight from the intent and stay null when the extra is
					// absent.
					helpBundle.putString("TitleName", getIntent().getStringExtra("TitleName"));
					helpBundle.putString("FileName", getIntent().getStringExtra("FileName"));

					HelpContent helpContent = new HelpContent();
					helpContent.setArguments(helpBundle);
					// replace, unlike the other screens' add, first removes any fragment already
					// in the body.
					transaction.replace(R.id.view_user_function_show, helpContent, "Help");
					transaction.commit();
					break;

				case backScreen:
					// Unlike the push screen, this only closes the activity and opens nothing
					// else.
					setResult(RESULT_OK);
					finish();
					break;

				case backFragment:
					// popBackStack runs asynchronously; with an empty back stack the activity
					// closes with RESULT_CANCELED instead.
					if (getSupportFragmentManager().getBackStackEntryCount() > 0)
					{
						getSupportFragmentManager().popBackStack();
					}
					else
					{
						setResult(RESULT_CANCELED);
						finish();
					}
					break;

				case ChangeUserData:
					transaction = getSupportFragmentManager().beginTransaction();
					TitleBar titleChangeUserData = new TitleBar();
					transaction.add(R.id.view_user_function_title, titleChangeUserData, "TitleChangeUserData");

					// The only screen here built with an R1203 instance, handed in through its
					// constructor.
					ChangeUserData changeUserData = new ChangeUserData(new R1203());
					transaction.add(R.id.view_user_function_show, changeUserData, "ChangeUserData");
					transaction.commit();
					break;

				case SystemStyle:
					transaction = getSupportFragmentManager().beginTransaction();
					TitleBar titleSystemStyle = new TitleBar();
					transaction.add(R.id.view_user_function_title, titleSystemStyle, "TitleSystemStyle");

					SystemStyle systemStyle = new SystemStyle();
					transaction.add(R.id.view_user_function_show, systemStyle, "SystemStyle");
					transaction.commit();
					break;

				case doRegisterRule:
					transaction = getSupportFragmentManager().beginTransaction();
					TitleBar titleRegisterRule = new TitleBar();
					transaction.add(R.id.view_user_function_title, titleRegisterRule, "TitleRegisterRule");

					RegisterRule registerRule = new RegisterRule();
					transaction.add(R.id.view_user_function_show, registerRule, "RegisterRule");
					transaction.commit();
					break;
			}
		}
	}

	@Override
	public void setItem(View v, Bundle bundle)
	{
		// The bundle must carry a Type string or equals throws NullPointerException. Only Event
		// items run, and a name equal to the previous one from setItem is skipped until some other
		// name comes in between.
		if (bundle.getString("Type").equals("Event") && !doEventName.equals(bundle.getString("EventName")))
		{
			doEventName = bundle.getString("EventName");
			eventSet(bundle.getString("EventName"));
		}
	}
}
