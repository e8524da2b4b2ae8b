/*
 * Main tab screen: on first creation it reads phone and user information, then puts a TabHost
 * fragment into the body and records it on the back stack under the name "Home". The back key
 * moves through that back stack, and the activity closes only when one entry or none is left. An
 * entry named "Back" works as a marker that the back key jumps over instead of stopping on it.
 */
package com.zenbetra;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneUtility;
import com.drateto.util.Utility;
import com.zenbetra.fragment.TabHost;

public class TabHostStyleActivity extends FragmentActivity
{

	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Here the window feature is requested even before super.onCreate; it only has to come
		// before setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		/** 取得手機資訊 */
		new PhoneUtility().getPhoneInfo(this);

		/** 取得螢幕顯示寬高 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		super.onCreate(savedInstanceState);

		// 讀取使用者資料
		Utility.getUserInfo(this, AppInfo.getInstance());

		setContentView(R.layout.activity_style_tabhost_main);
		// A recreated activity gets its tab host and back stack back from the saved state.
		if (savedInstanceState != null)
			return;

		// Adding the TabHost to the back stack makes the count 1 on the home screen, which
		// onKeyDown takes as the cue to finish.
		transaction = getSupportFragmentManager().beginTransaction();
		TabHost tabHost = new TabHost();
		transaction.replace(R.id.view_tabhost_item_body, tabHost, "TabHost");
		transaction.addToBackStack("Home");
		transaction.commit();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	/**
	 * With more than one entry, the entry just below the top is checked. If it is named "Back",
	 * the stack is popped back to the entry below it, which stays: [Home, Back, X] becomes [Home].
	 * With only [Back, X] it pops to "Back" itself, leaving [Back]. Otherwise a single entry is
	 * popped. An entry with no name makes equals throw, and the empty catch then leaves the stack
	 * unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			{
				if (getSupportFragmentManager().getBackStackEntryCount() >= 2)
				{
					try
					{
						if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName().equals("Back"))
						{
							if (getSupportFragmentManager().getBackStackEntryCount() > 2)
							{
								getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 3).getName(), 0);
							}
							else
							{
								getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName(), 0);
							}
						}
						else
						{
							getSupportFragmentManager().popBackStack();
						}
					}
					catch (Exception e)
					{}
				}
				else
				{
					getSupportFragmentManager().popBackStack();
				}
			}
			else
			{
				// One entry or none left, which is the TabHost entry on the home screen, so back
				// closes the screen.
				finish();
			}
		}
		// Only back is handled here; other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
