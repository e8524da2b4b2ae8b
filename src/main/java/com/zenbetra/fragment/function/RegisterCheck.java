/*
 * Drives the verification-code step of registration. The user types the code sent to a phone
 * number and submits it with the nickname and password from the fragment arguments, or asks for
 * the code to be sent again. Both requests go through IRequest objects taken from the arguments.
 * Their IResponse callbacks do not touch the widgets; they post messages to handler. handler runs
 * a one-second countdown that keeps the resend button disabled, shows toasts, and on success opens
 * a dialog whose dismissal finishes the activity; onStart starts the countdown and onDetach
 * removes pending timer messages.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.DialogUtillity;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;

import java.util.Hashtable;

/**輸入驗證碼*/
public class RegisterCheck extends Fragment {

	private View layout;
	private Activity activity;
	private EditText inputCheck;
	private Button btnOK,btnReSend;
	/**
	 * Fragment arguments; must hold the two IRequest objects plus NickName, Password and
	 * PhoneNumber strings, which are read both here and at click time.
	 */
	private Bundle data;
	private IRequest registerRequest,sendCodeRequest;
	/**
	 * One progress dialog shared by both requests; it is not cancelable, so it stays up until a
	 * response callback dismisses it.
	 */
	private ProgressDialog pd;
	private String textResend;
	private View title;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		pd=new ProgressDialog(activity);
		pd.setCancelable(false);
		data = this.getArguments();
		textResend=activity.getResources().getString(R.string.register_resend);
		// getArguments must be non-null here, otherwise this line throws; the request objects
		// arrive serialized under R1201 and R1204.
		registerRequest = (IRequest) data.getSerializable("R1201");
		sendCodeRequest=(IRequest) data.getSerializable("R1204");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_register_check, container,false);
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		inputCheck=(EditText) layout.findViewWithTag("InputCheck");
		btnOK=(Button) layout.findViewWithTag("ButtonOK");
		btnReSend=(Button) layout.findViewWithTag("ButtonReSend");
		
		inputCheck.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Submit is usable only while the field holds at least one character; whitespace
				// alone still counts, though it is trimmed away when sent.
				btnOK.setEnabled(s.length() > 0);
			}
		});
		
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pd.setMessage("注册中");
				pd.show();
				Hashtable<String, String> kv = new Hashtable<String, String>();
				kv.put("NickName", data.getString("NickName"));
				kv.put("Password", data.getString("Password"));
				// The phone number doubles as the user id for telegram 1201.
				kv.put("UserId", data.getString("PhoneNumber"));
				kv.put("ActiveCode", inputCheck.getText().toString().trim());
				registerRequest.sendTelegram("1201", kv, new IResponse() {
					
					@Override
					public void callback(MyData data) {
						// Outcomes are handed to handler as messages instead of updating views
						// from inside the callback.
						if(pd.isShowing()) pd.dismiss();
						if(data.status.equalsIgnoreCase("OK"))
						{
							handler.sendEmptyMessage(HANDLER_SHOW_REGISTER_SUCCESS);
						}
						else
						{
							// Any status other than OK, in any letter case, is shown as a toast of
							// the server message.
							Message msg=new Message();
							msg.what=HANDLER_SHOW_TOAST;
							msg.obj=data.message;
							handler.sendMessage(msg);
						}
					}
				});
			}
		});
		
		// Shows the current count, which is 60 the first time, so the label reads the resend text
		// followed by (60S).
		btnReSend.setText(String.format(textResend+"(%dS)", time));
		btnReSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pd.setMessage("验证码短信发送中");
				pd.show();
				
				Hashtable<String, String> kv = new Hashtable<String, String>();
				kv.put("Mobile", data.getString("PhoneNumber"));
				
				sendCodeRequest.sendTelegram("1204", kv, new IResponse() {
					
					@Override
					public void callback(MyData data) {
						if(pd.isShowing()) pd.dismiss();
						// The server message is shown whatever the status; only an OK status
						// restarts the countdown, so a failed send leaves the button as it was.
						Message msg=new Message();
						msg.what=HANDLER_SHOW_TOAST;
						msg.obj=data.message;
						handler.sendMessage(msg);
						if(data.status.equalsIgnoreCase("OK"))
						{
							handler.sendEmptyMessage(HANDLER_TIMER_RESET);
						}
					}
				});
				
			}
		});
		
		// Masks the middle of the number: characters 0–2 and 7–10 are kept, so an 11-digit number
		// shows as its first three digits, ****, then its last four. A number shorter than 11
		// characters makes substring throw.
		StringBuffer sb=new StringBuffer();
		sb.append("你的手机");
		sb.append(data.getString("PhoneNumber").substring(0, 3));
		sb.append("****");
		sb.append(data.getString("PhoneNumber").substring(7, 11));
		sb.append("\n").append(activity.getResources().getString(R.string.register_check_text));
		TextView tv=(TextView) layout.findViewWithTag("Text"); 
		tv.setText(sb);
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the countdown so no tick reaches the views once the fragment is gone; queued toast
		// and success messages are left alone.
		if(handler.hasMessages(HANDLER_TIMER))
		{
			handler.removeMessages(HANDLER_TIMER);
		}
		if(handler.hasMessages(HANDLER_TIMER_RESET))
		{
			handler.removeMessages(HANDLER_TIMER_RESET);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.verification));

		Button btn = (Button) title.findViewWithTag("btnTitleLeft");
		btn.setLayoutParams(new LinearLayout.LayoutParams((int) (50 * PhoneInfo.density), (int) (30 * PhoneInfo.density)));
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		EventCenter.setButtonStyle(activity,(LinearLayout) title.findViewById(R.id.view_title_left),(Button) title.findViewWithTag("btnTitleLeft"),"backFragment");

		Button rbtn = (Button) title.findViewWithTag("btnTitleRight");
		rbtn.setVisibility(View.GONE);

		// Themes 1 and 2 use white title text on blue or orange; any other value falls back to
		// gray with dark gray text.
		if (AppInfo.themeStyle == 1) {
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		} else if(AppInfo.themeStyle == 2){
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}
		else {
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.rgb(61, 61, 61));
		}

		// One tick chain only: a chain left from before a stop is replaced, not doubled.
		handler.removeMessages(HANDLER_TIMER);
		handler.sendEmptyMessageDelayed(HANDLER_TIMER, 1000);
	
	}
	
	/**
	 * Message codes for handler; as final ints with constant initializers they can serve as case
	 * labels.
	 */
	private final int HANDLER_TIMER=0;
	
	private final int HANDLER_TIMER_RESET=1;
	
	private final int HANDLER_SHOW_TOAST=2;
	
	private final int HANDLER_SHOW_REGISTER_SUCCESS=3;
	
	private final int TIME_COUNT=60;
	
	/**
	 * Seconds left before resend is allowed; it lives on the fragment, so it survives view
	 * recreation but not a new instance.
	 */
	private int time=TIME_COUNT;
	
	Handler handler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TIMER:
				time--;
				// Trace from 60: each tick decrements and reschedules, showing 59 down to 0. The
				// tick after 0 makes time -1, restores the plain label, enables the button and
				// ends the chain, about 61 seconds after the start.
				if(time<0)
				{
					btnReSend.setText(textResend);
					btnReSend.setEnabled(true);
				}
				else
				{
					btnReSend.setEnabled(false);
					btnReSend.setText(String.format(textResend+"(%dS)", time));
					handler.sendEmptyMessageDelayed(HANDLER_TIMER, 1000);					
				}
				return true;
				
			case HANDLER_TIMER_RESET:
				// Begins a fresh countdown from 60, with its first tick one second later.
				time=TIME_COUNT;
				btnReSend.setText(String.format(textResend+"(%dS)", time));
				handler.sendEmptyMessageDelayed(HANDLER_TIMER, 1000);
				return true;
				
			case HANDLER_SHOW_TOAST:
				Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				return true;
				
			case HANDLER_SHOW_REGISTER_SUCCESS:
				TextView tv=new TextView(activity);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// The success text is HTML read from the register.txt asset.
				tv.setText(Html.fromHtml(Utility.getFromAssets(activity, "register.txt")));
				tv.setTextColor(0xff454545);
				tv.setPadding(5, 5, 5, 5);
				tv.setMovementMethod(ScrollingMovementMethod.getInstance());
				// This replaces the scrolling method set just above; LinkMovementMethod extends
				// ScrollingMovementMethod, so the text both scrolls and has clickable links.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setBackgroundResource(R.drawable.sina_edit_rect2);
				Dialog dialog = DialogUtillity.createDialog(activity, "", "提示", tv);
				// Closing the dialog by any means ends the activity.
				dialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.finish();
					}
				});
				dialog.show();
				return true;
			}
			return false;
		}
	});
}
