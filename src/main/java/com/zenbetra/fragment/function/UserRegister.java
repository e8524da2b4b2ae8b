/*
 * Collects a nickname, a phone number and a password for a new account and checks them in a fixed
 * order, showing a dialog for the first one that fails. It then sends request 1204 with the phone
 * number to have a verification code sent by SMS. After an OK reply, the entered values travel in
 * a Bundle to the "addRegisterCheck" event through the handler. onCreateView only looks up the
 * views. onStart wires the title bar, the register button and the agreement link, so it relies on
 * those view fields already being set. setCheckBox lets outside code tick the agreement box once
 * the view exists.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.DialogUtillity;
import com.drateto.util.InputCheck;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.SingleFunctionActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;

import java.util.Hashtable;

public class UserRegister extends Fragment{
	private Activity activity;
	private View title;
	private EditText inputUsername, inputPassword, inputCheckPassword, inputPhone;
	private CheckBox checkAgree;
	private TextView textAgree;
	private Button btnRegister;
	private String username, password, phone;
	/**
	 * r1204 sends the SMS code request. Both objects come from the fragment arguments in onAttach.
	 */
	private IRequest request, r1204;
	private ProgressDialog pd;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Both the "R1201" and "R1204" keys are read from the arguments; with no arguments Bundle
		// at all, these lines throw NullPointerException.
		this.request = (IRequest)getArguments().getSerializable("R1201");
		this.r1204 = (IRequest)getArguments().getSerializable("R1204");
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.user_register));
		// The calls below run after this styling, so their size, click, background, colour and
		// text settings are the ones that stay.
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), (Button)title.findViewWithTag("btnTitleLeft"), "callQuestionRelease");
		Button btn = (Button)title.findViewWithTag("btnTitleLeft");
		// Converts 50×30 dp to pixels with PhoneInfo.density. At density 2.0 this gives 100×60 px,
		// and the int cast drops any fraction.
		btn.setLayoutParams(new LinearLayout.LayoutParams((int)(50 * PhoneInfo.density), (int)(30 * PhoneInfo.density)));
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the whole host activity, not just this fragment.
				activity.finish();
			}
		});
		
		// Theme 0 is gray and theme 1 is blue; any other value gets the orange button and bar.
		if(AppInfo.themeStyle == 0){
			btn.setBackgroundResource(R.drawable.gray_button);
			btn.setTextColor(0xFF3D3D3D);
			
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}else if(AppInfo.themeStyle == 1){
			btn.setBackgroundResource(R.drawable.blue_button);
			btn.setTextColor(Color.WHITE);
			
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}else{
			btn.setBackgroundResource(R.drawable.or_btn);
			btn.setTextColor(Color.WHITE);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);		
		}
		btn.setText(activity.getResources().getString(R.string.cancel));
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.INVISIBLE);
		
		// The listener is set again on each onStart, and a view holds only one click listener, so
		// repeated starts never stack handlers.
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputCheck inputCheck = new InputCheck();
				
				// The checks run from top to bottom and stop at the first failure, each showing
				// one dialog whose last argument names the field. A nickname must be non-empty
				// after trimming and pass the USER_ID rule.
				if (inputUsername.getText().toString().trim().equals("") || !inputCheck.valid(InputCheck.Type.USER_ID, inputUsername.getText().toString().trim())) {
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_check_error), "昵称").show(); 
					
				} else if (inputUsername.getText().toString().trim().matches("^[0-9]*$")) { // 暱稱不可全為數字
					// "^[0-9]*$" matches only all-digit text, so "12345" is refused while "a123"
					// passes. The empty case was already caught above.
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_check_username_error), "昵称").show();
					
				} else if (inputPhone.getText().toString().equals("") || !inputCheck.valid(InputCheck.Type.MOBILE, inputPhone.getText().toString().trim())) {
					// Emptiness is tested on the raw text but validity on the trimmed text. For
					// example, "  " is not empty, yet it reaches valid() as "".
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_check_error), "手机号码").show(); 
							 
				} else if (inputPassword.getText().toString().trim().length() < 6) {
					// The length is counted after trimming: " abc12 " counts as 5 characters and
					// fails.
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_check_password_error1), "密码").show(); 
							
				} else if (!inputCheck.valid(InputCheck.Type.PASSWORD, inputPassword.getText().toString().trim())) {
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_check_password_error2), "密码").show(); 
					
				} else if (inputCheckPassword.getText().toString().equals("") || !inputCheckPassword.getText().toString().trim().equals(inputPassword.getText().toString().trim())) {
					// Both fields are trimmed before comparing, so a trailing space in either one
					// does not cause a mismatch.
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_check_password_different)).show(); 
					
				} else if (!checkAgree.isChecked()) {
					// The box can also be ticked from outside through setCheckBox.
					DialogUtillity.createDialog(activity, activity.getResources().getString(R.string.register_no_agree)).show();					
				} else {
					// Nickname and phone are stored as typed; the password as checked, trimmed.
					username = inputUsername.getText().toString();
					password = inputPassword.getText().toString().trim();
					phone = inputPhone.getText().toString();
					// Declared final so the 1204 callback can capture it and forward it once the
					// SMS request succeeds.
					final Bundle bundle = new Bundle();
					bundle.putString("NickName", username);
					bundle.putString("Password", password);
					bundle.putString("PhoneNumber", phone);
					
					pd.setMessage("验证码短信发送中");
					pd.show();
					
					Hashtable<String, String> kv = new Hashtable<String, String>();
					kv.put("Mobile", phone);
					r1204.sendTelegram("1204", kv, new IResponse() {
						
						@Override
						public void callback(MyData data) {
							// The progress dialog is closed inside the callback itself, before any
							// message is queued.
							if (pd.isShowing())
								pd.dismiss();
							
							Message msg = new Message();
							// The server message is queued as what=2 on every reply. On OK, what=3
							// follows, so the toast is handled before the next screen opens.
							msg.what = 2;
							msg.obj = data.message;
							handler.sendMessage(msg);
							if (data.status.equalsIgnoreCase("OK")) {
								// A fresh Message is needed because one that has already been sent
								// cannot be sent again.
								msg = new Message();
								msg.what = 3;
								msg.obj = bundle;
								handler.sendMessage(msg);
							} else {
								if (AppInfo.josnError.equals(data.message)) {
									Utility.setExcptionMessage(activity, data.josnSource);
								}
							}
						}
					});
							  
				}
			}
		});
		
		textAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SingleFunctionActivity.class);
				intent.putExtra("FunctionName", "doRegisterRule");
				// Request code 101 goes through the host activity's startActivityForResult, so the
				// result returns to the activity's onActivityResult, not to this fragment.
				activity.startActivityForResult(intent, 101);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needs the activity set in onAttach, which the fragment lifecycle runs before
		// onCreateView.
		pd = new ProgressDialog(activity);
		
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		title = v.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		inputUsername = (EditText)v.findViewWithTag("InputUsername");
		inputPassword = (EditText)v.findViewWithTag("InputPassword");
		inputCheckPassword = (EditText)v.findViewWithTag("InputCheckPassword");
		inputPhone = (EditText)v.findViewWithTag("InputPhone");
		checkAgree = (CheckBox)v.findViewWithTag("CheckAgree");
		textAgree = (TextView)v.findViewWithTag("TextAgreeContent");
		btnRegister = (Button)v.findViewWithTag("btnRegister");
		
		return v;
	}

	/**
	 * Dispatches on msg.what: 0 shows the rules dialog when arg1 is 0, 1 shows an error dialog, 2
	 * shows a short toast, and 3 moves on to the code-check screen.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				if (msg.arg1 == 0) {
					TextView tv = new TextView(activity);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					// The text of the "register.txt" asset is rendered as HTML in a dark-gray,
					// padded TextView.
					tv.setText(Html.fromHtml(Utility.getFromAssets(activity, "register.txt")));
					tv.setTextColor(0xFF454545);
					tv.setPadding(5, 5, 5, 5);
					tv.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
					// This call replaces the scrolling method set above. LinkMovementMethod is a
					// subclass of ScrollingMovementMethod, so the text still scrolls and its links
					// also become clickable.
					tv.setMovementMethod(LinkMovementMethod.getInstance()) ;
					tv.setBackgroundResource(R.drawable.sina_edit_rect2);
					Dialog dialog = DialogUtillity.createDialog(activity, "", "提示", tv);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Any way of closing this dialog ends registration: the host activity
							// reports RESULT_CANCELED and finishes.
							activity.setResult(Activity.RESULT_CANCELED);
							activity.finish();
						}
					});
					dialog.show();
				}
				
			} else if (msg.what == 1) { 
				DialogUtillity.createDialog(activity, (String)msg.obj).show();
			} else if (msg.what == 2) {
				Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Bundle bundle = (Bundle)msg.obj;
				// Hands the nickname, password and phone bundle to the "addRegisterCheck" event,
				// shown in the tab body container.
				EventCenter.doEvent((FragmentActivity)activity, (((FragmentActivity)activity).getSupportFragmentManager()), R.id.view_tabhost_item_body, "addRegisterCheck", bundle, UserRegister.this);
			}
			return true;
		}
	});
	
	public void setCheckBox(boolean checked) {
		// While onCreateView has not yet run, checkAgree is null and the call does nothing.
		if (checkAgree != null) { // 畫面尚未建立時略過
			checkAgree.setChecked(checked);
		}
	}
}
