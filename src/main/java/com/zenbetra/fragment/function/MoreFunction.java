/*
 * Builds the "more" tab: a search row, a logout row, a website row, and extra rows listed in the
 * fragment arguments. Each row tap hands an event name to EventCenter, which acts on the
 * realtabcontent container. Logout sends request 1102. When the reply is OK, the stored
 * credentials and tokens are cleared, the back stack is emptied and the handler opens the login
 * screen and finishes the activity. The shared progress dialog is shown during logout and
 * dismissed by the handler.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.request.R1102;
import com.drateto.sqllite.UserTable;
import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.QQAccessTokenKeeper;
import com.drateto.util.SinaAccessTokenKeeper;
import com.zenbetra.R;
import com.zenbetra.UserLoginActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.UserData;

import java.util.Hashtable;

public class MoreFunction extends Fragment {
	private Activity activity;
	private View layout;
	private View title;
	private LinearLayout viewFunction;
	/**
	 * Parallel arrays from the arguments hold the label, the EventCenter event name and the
	 * drawable resource for each extra row, matched by index. The loop runs over moreFunction's
	 * length, so the other two arrays must be at least that long.
	 */
	private String[] moreFunction;
	private String[] moreFunctionEvent;
	private int[] moreFunctionImg;
	/**
	 * Blocks a second logout while one is in flight. It is set on tap and cleared only when the
	 * reply is not OK.
	 */
	private boolean isLogout = false;
	private ProgressDialog pd;

	/**
	 * Every message first dismisses the progress dialog if it is showing. what 0 opens the login
	 * screen with the Logout extra and finishes this activity; what 1 toasts the server text
	 * carried in obj.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.what == 0) {
				Intent intent = new Intent(activity, UserLoginActivity.class);
				intent.putExtra("Logout", true);
				activity.startActivity(intent);
				activity.finish();
			} else if (msg.what == 1) {
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
			}
			// Returning false lets Handler.handleMessage run as well, and the base Handler leaves
			// that empty.
			return false;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Created here because it needs the Activity as its context; both the logout tap and the
		// handler use it.
		pd = new ProgressDialog(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_more_function, container,
				false);

		title = layout.findViewById(R.id.view_title).findViewWithTag(
				"ViewTitle");

		layout.findViewWithTag("TextSearch").setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventCenter.doEvent((FragmentActivity) activity,
								((FragmentActivity) activity)
										.getSupportFragmentManager(),
								R.id.realtabcontent, "addSearch", null,
								MoreFunction.this);
					}
				});

		Drawable drawable = activity.getResources().getDrawable(
				R.drawable.ic_s_search);
		// setCompoundDrawables uses the drawable's own bounds, so each icon gets a square 30 units
		// times the screen density in pixels; at density 2.0 that is 60 by 60.
		drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density),
				(int) (30 * PhoneInfo.density));
		((TextView) layout.findViewWithTag("TextSearch")).setCompoundDrawables(
				drawable, null, null, null);

		drawable = activity.getResources().getDrawable(R.drawable.ic_s_logout);
		drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density),
				(int) (30 * PhoneInfo.density));
		((TextView) layout.findViewWithTag("TextLogout"))
				.setCompoundDrawables(drawable, null, null, null);

		layout.findViewWithTag("ViewLogout").setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps while a logout is pending do nothing.
						if (!isLogout) {
							isLogout = true;
							pd.setMessage("登出中");
							pd.show();
							Hashtable<String, String> logoutKV = new Hashtable<String, String>();
							logoutKV.put("UserId", AppInfo.getInstance().userID);
							logoutKV.put("SessionId",
									AppInfo.getInstance().sessionID);

							// Request 1102 carries the current user ID and session ID.
							R1102 logoutRequest = new R1102();
							logoutRequest.sendTelegram("1102", logoutKV,
									new IResponse() {

										@Override
										public void callback(MyData data) {
											UserData logoutData = (UserData) data;
											// On OK, every credential field held in AppInfo is set
											// to null, the local user table and the QQ and Sina
											// tokens are cleared, and the whole back stack is
											// popped before the handler is told to open the login
											// screen.
											if (logoutData.status
													.equals("OK")) {
												AppInfo info = AppInfo
														.getInstance();
												info.sessionID = null;
												info.userID = null;
												info.passwd = null;
												info.jsessionID = null;
												info.myID = null;
												UserTable db = new UserTable();
												db.deleteData(activity);
												QQAccessTokenKeeper
														.clear(activity);
												SinaAccessTokenKeeper
														.clear(activity);
												((FragmentActivity) activity)
														.getSupportFragmentManager()
														.popBackStack(
																null,
																FragmentManager.POP_BACK_STACK_INCLUSIVE);
												handler.sendEmptyMessage(0);
											} else {
												isLogout = false;
											}
											// Sent for both outcomes, after message 0 in the OK
											// case, so the server's message is toasted either way.
											Message msg = new Message();
											msg.what = 1;
											msg.obj = data.message;
											handler.sendMessage(msg);
										}
									});

						}
					}
				});

		drawable = activity.getResources().getDrawable(R.drawable.icon);
		drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density),
				(int) (30 * PhoneInfo.density));
		((TextView) layout.findViewWithTag("TextWebSite"))
				.setCompoundDrawables(drawable, null, null, null);

		layout.findViewWithTag("ViewWebSite").setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The website address comes from a string resource and travels to the
						// addWebsite event under WebSiteUrl.
						Bundle bundle = new Bundle();
						bundle.putString("WebSiteUrl",
								activity.getResources().getString(
										R.string.website_url));

						EventCenter.doEvent((FragmentActivity) activity,
								((FragmentActivity) activity)
										.getSupportFragmentManager(),
								R.id.realtabcontent, "addWebsite", bundle,
								MoreFunction.this);
					}
				});

		viewFunction = (LinearLayout) layout.findViewWithTag("ViewFunction");

		moreFunction = getArguments().getStringArray("MoreFunction");
		moreFunctionEvent = getArguments().getStringArray("MoreFunctionEvent");
		moreFunctionImg = getArguments().getIntArray("MoreFunctionImg");

		// Without a MoreFunction argument, no extra rows are added.
		if (moreFunction != null) {
			for (int i = 0; i < moreFunction.length; i++) {
				// The index is copied into a final local so each row's listener keeps its own
				// value; for example, the third row always fires moreFunctionEvent[2].
				final int position = i;
				View v = inflater.inflate(R.layout.more_function_listview_item,
						viewFunction, false);
				// The first row has no divider above it
				if (position == 0) {
					// The first row's divider is hidden, since there is no row above it to
					// separate.
					v.findViewWithTag("ViewDivider").setVisibility(View.GONE);
				} else {
					v.findViewWithTag("ViewDivider")
							.setVisibility(View.VISIBLE);
				}

				((TextView) v.findViewWithTag("Text")).setText(moreFunction[i]);
				drawable = activity.getResources().getDrawable(
						moreFunctionImg[i]);
				drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density),
						(int) (30 * PhoneInfo.density));
				((TextView) v.findViewWithTag("Text")).setCompoundDrawables(
						drawable, null, null, null);
				// Uses the platform list selector so a pressed row shows feedback like a list
				// item.
				v.setBackgroundResource(android.R.drawable.list_selector_background);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventCenter.doEvent((FragmentActivity) activity,
								((FragmentActivity) activity)
										.getSupportFragmentManager(),
								R.id.realtabcontent,
								moreFunctionEvent[position], null,
								MoreFunction.this);
					}
				});

				viewFunction.addView(v);
			}
		}

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		((TextView) title.findViewById(R.id.text_title)).setText(activity
				.getResources().getString(R.string.more));

		((Button) title.findViewWithTag("btnTitleLeft"))
				.setVisibility(View.GONE);
		((Button) title.findViewWithTag("btnTitleRight"))
				.setVisibility(View.GONE);

		if (AppInfo.themeStyle == 1) {
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.WHITE);
		} else if (AppInfo.themeStyle == 2) {
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.WHITE);
		} else {
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(0xFF3D3D3D);
		}
	}

}
