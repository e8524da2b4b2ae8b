/*
 * Shows one push-information screen: a TitleBar fragment in the title area and a PushInfo fragment
 * in the body, with an optional QID from the starting intent handed to PushInfo as an argument.
 * The fragments call back through ISetTitleEvent to set the title text, its colour from the saved
 * SystemStyle value, and the left and right title buttons, and through ISetItemEvent to request
 * events. Button clicks and setItem both end in eventSet, which splits a comma-separated list of
 * EventList names and runs each in turn, so one string can chain several actions. The fields hold
 * the QID, the latest fragment transaction and the last event name taken from setItem.
 */
package com.zenbetra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.request.R1601;
import com.drateto.request.R1605;
import com.drateto.request.R1709;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.fragment.ISetItemEvent;
import com.zenbetra.fragment.ISetTitleEvent;
import com.zenbetra.fragment.TitleBar;
import com.zenbetra.fragment.function.PushInfo;

public class PushActivity extends FragmentActivity implements ISetItemEvent, ISetTitleEvent
{
	/**
	 * Event strings are turned into these constants with Enum.valueOf, so a name must match a
	 * constant exactly, case included; any other string, or one with surrounding spaces, throws
	 * IllegalArgumentException.
	 */
	private enum EventList
	{
		cancel, doPushInfo, backScreen, backFragment,
	}

	/**
	 * Reassigned by each doPushInfo event, which begins a new transaction.
	 */
	private FragmentTransaction transaction;
	private String qid;
	/**
	 * The last event name run through setItem, so that the same name sent again in a row is
	 * ignored.
	 */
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
			// Stays null when the intent carries no QID; PushInfo then gets no arguments at all.
			qid = getIntent().getStringExtra("QID");
		}

		// onStart runs each time the activity becomes visible, not only after onCreate, so the
		// doPushInfo transaction is issued only while the screen holds no PushInfo yet.
		if (getSupportFragmentManager().findFragmentByTag("PushInfo") == null)
		{
			eventSet("doPushInfo");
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
			String style = Utility.getKVMapData(PushActivity.this, "SystemStyle");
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
	 * event styles that button for the event, shows it and binds the click; a supplied button
	 * takes the place of whatever view in the left container holds the btnTitleLeft tag.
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
				// The search is limited to the left container, the view that removeView is then
				// called on.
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

				// Giving the new button the same tag lets a later call find and remove it in turn.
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
	 * cancel and backFragment show the cancel string over a back drawable, while backScreen shows
	 * the back drawable with no text; any other event name leaves the button unchanged. For
	 * example, SystemStyle "2" with event "cancel" gives ic_or_back and the cancel label, and a
	 * missing SystemStyle gives ic_gr_back.
	 */
	private void setButtonStyle(Button btn, String event)
	{
		String style = Utility.getKVMapData(this, "SystemStyle");
		int select = style == null ? 0 : Integer.parseInt(style); // 1黑底白字,
																				  // 2橘色

		switch (PushActivity.EventList.valueOf(event))
		{
			case cancel:
			case backFragment:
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
	 * The listener captures the whole event string, so a value such as "backFragment,doPushInfo"
	 * runs both actions on every click; it takes the place of any earlier listener on the view.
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
	 * Names run in the order given, and finish() does not stop the loop, so names after cancel or
	 * backScreen still execute. The split keeps spaces, so "cancel, backScreen" fails on "
	 * backScreen".
	 */
	private void eventSet(String eventNameList)
	{
		String eventSet[] = eventNameList.split(",");

		for (int i = 0; i < eventSet.length; i++)
		{
			switch (PushActivity.EventList.valueOf(eventSet[i]))
			{
				case cancel:
					setResult(RESULT_OK);
					finish();
					break;

				case doPushInfo:
					// Title bar and PushInfo go into a single transaction, not added to the back
					// stack; the "PushInfo" tag is what onStart checks for to avoid adding them
					// twice.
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

				case backScreen:
					// When no other activity sits below this one, a new screen is opened first so
					// the app does not close: the login screen if no user ID is known, otherwise
					// the tab screen.
					if (isTaskRoot())
					{
						Intent intent;

						if (AppInfo.getInstance().userID == null)
						{
							intent = new Intent(this, UserLoginActivity.class);
						}
						else
						{
							intent = new Intent(this, TestTabActivity.class);
						}

						startActivity(intent);
					}
					setResult(RESULT_OK);
					finish();
					break;

				case backFragment:
					// popBackStack runs asynchronously; with nothing on the back stack the
					// activity closes with RESULT_CANCELED instead.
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
			}
		}
	}

	/**
	 * The bundle must carry a Type string, because a missing one makes equals throw
	 * NullPointerException. Only Event items run, and a name equal to the previous one is skipped:
	 * sending "backFragment" twice runs it once, until some other name comes in between.
	 */
	@Override
	public void setItem(View v, Bundle bundle)
	{
		if (bundle.getString("Type").equals("Event") && !doEventName.equals(bundle.getString("EventName")))
		{
			doEventName = bundle.getString("EventName");
			eventSet(bundle.getString("EventName"));
		}
	}
}
