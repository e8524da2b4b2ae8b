/*
 * Shows a login form that accepts a submission only when a four-digit code, generated on the
 * device and shown on screen, is typed back correctly. A correct submission sends request 1101
 * with the credentials and device details through the IRequest passed in the fragment arguments.
 * Every outcome, whether a local validation error or the server reply, becomes a Message for the
 * shared handler. The handler dismisses the progress dialog, shows a toast and, after a successful
 * login, opens TestTabActivity and finishes the host activity. The verificationCode field is
 * shared by three click handlers: onCreateView fills it, a tap on the code label replaces it, and
 * the login click compares the input against it.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.TestTabActivity;
import com.zenbetra.UserRegisterActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.UserData;

import java.util.Hashtable;

public class UserLogin extends Fragment {
	private Activity activity;
	private View layout, title;
	private EditText inputUserName, inputPassword, inputVerificationCode;
	/**
	 * verificationCode starts empty so the += loops can build it digit by digit. userName and
	 * password are fields because the 1101 callback reads them after the click handler has
	 * returned.
	 */
	private String userName, password, verificationCode = "";
	private IRequest request;
	private ProgressDialog pd;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// getArguments() must already hold a Bundle with key "R1101" when the fragment attaches;
		// with no arguments this line throws NullPointerException.
		request = (IRequest)getArguments().getSerializable("R1101");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset because onCreateView can run again on the same instance when its view is
		// recreated. Without it the loop below would append four more digits to the old code,
		// giving eight.
		verificationCode = "";
		pd = new ProgressDialog(activity);
		View v = inflater.inflate(R.layout.fragment_user_login, container, false);
		layout = v;
		// The title bar is found inside the included view_title view by its tag; onStart styles it
		// later.
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		inputUserName = (EditText)v.findViewWithTag("InputUserName");
		inputPassword = (EditText)v.findViewWithTag("InputPassword");
		inputVerificationCode = (EditText)v.findViewWithTag("InputVerificationCode");
		Button btnLogin = (Button)v.findViewWithTag("btnLogin");
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 先驗證驗證碼是否正確
				String inputCode = inputVerificationCode.getText().toString().trim();
				Message msg;
				// Both the empty case and the wrong-code case use what=1, which the handler shows
				// as a short toast, and neither sends a request. The comparison is exact equality
				// after trimming, so a code such as "0427" must be typed with its leading zero.
				if (inputCode.equals("")) {
					msg = new Message();
					msg.what = 1;
					msg.obj = activity.getResources().getString(R.string.input_verification_none);
					handler.sendMessage(msg);
				} else if (!inputCode.equals(verificationCode)) {
					msg = new Message();
					msg.what = 1;
					msg.obj = activity.getResources().getString(R.string.input_verification_error);
					handler.sendMessage(msg);
				} else {
					pd.setMessage("登录中");
					pd.show();
					
					// Sent untrimmed in the request, but trimmed later before being stored in
					// AppInfo.
					userName = inputUserName.getText().toString();
					password = inputPassword.getText().toString();
					
					Hashtable<String, String> kv = new Hashtable<String, String>();
					kv.put("UserId", userName);
					kv.put("Password", password);
					kv.put("DeviceType", "android");
					kv.put("PlatformVersion", Build.VERSION.RELEASE);
					// Hashtable rejects null values with NullPointerException, so a missing
					// registration ID is sent as an empty string.
					kv.put("TokenId", AppInfo.registrationID == null? "":AppInfo.registrationID);
					
					try {
						// Reads this app's own versionName; "NaN" is the fallback when the package
						// manager cannot find the package.
						kv.put("ProductVersion", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						kv.put("ProductVersion", "NaN");
					}
					
					request.sendTelegram("1101", kv, new IResponse() {
						
						@Override
						public void callback(MyData response) {
							// Assumes the 1101 reply is a UserData; any other MyData subtype would
							// throw ClassCastException here.
							UserData data = (UserData)response;
							
							Message msg = new Message();
							
							if (data.status.equalsIgnoreCase("OK")) {
								AppInfo appInfo = AppInfo.getInstance();
								appInfo.userID = userName.trim();
								appInfo.passwd = Utility.encryptPW(password.trim());
								// The server session ID is stored together with the trimmed user
								// ID, the value returned by Utility.encryptPW and the current
								// jsessionID. Avatar URL, nickname and id are saved as separate
								// key/value entries.
								Utility.saveUserInfo(activity, data.sessionID, appInfo.userID, appInfo.passwd, appInfo.jsessionID);
								Utility.saveKVMapData(activity, "AvatorImageUrl", data.avatorImageUrl);
								Utility.saveKVMapData(activity, "NickName", data.nickName);
								Utility.saveKVMapData(activity, "Id", data.id);
								// arg1 = 0 tells the handler to navigate away; -1 below keeps the
								// user on this screen.
								msg.arg1 = 0;
								
								Utility.getOfflinePushStatus(activity);
							} else {
								// When the reply message equals AppInfo.josnError, the raw
								// response source is passed to Utility.setExcptionMessage.
								if (AppInfo.josnError.equals(response.message)) {
									Utility.setExcptionMessage(activity, response.josnSource);
								}
								msg.arg1 = -1;
							}
							// what=0 marks a server result. Its message is shown as a long toast
							// whether the login succeeded or not.
							msg.what = 0;
							msg.obj = data.message;
							handler.sendMessage(msg);
							
						}
					});
				}
			}
		});
		
		Button btnRegister = (Button)v.findViewWithTag("btnRegister");
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 註冊按鈕
				Intent intentRegister = new Intent();
				intentRegister.setClass(activity, UserRegisterActivity.class);
				startActivity(intentRegister); 
			}
		});		
		// 隨機產生4個數字
		for (int i = 0; i < 4; i++) {
			// Math.random() lies in [0,1), so multiplying by 10 and casting gives one digit from 0
			// to 9. For example, 0.734 gives 7. After four passes the string may look like "7034".
			verificationCode += (int)(Math.random() * 10);
		}
		
		((TextView)v.findViewWithTag("TextVerificationCode")).setText(verificationCode);
		
		// 點擊後重新隨機產生4個數字
		((TextView)v.findViewWithTag("TextVerificationCode")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared first so that the loop builds a fresh four-digit code rather than
				// extending the old one.
				verificationCode = "";
				for (int i = 0; i < 4; i++)
					verificationCode += (int)(Math.random() * 10);
				
				((TextView)v).setText(verificationCode);
			}
		});
		
		((TextView)v.findViewWithTag("TextLook")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隨便看看
				Bundle bundle = new Bundle();
		        // Both browse links pass Test=true in the bundle, together with the event name,
		        // the tab body container and this fragment, to EventCenter.doEvent.
		        bundle.putBoolean("Test", true);
				EventCenter.doEvent((FragmentActivity)activity, (((FragmentActivity)activity).getSupportFragmentManager()), R.id.view_tabhost_item_body, "addMostNewAnswer", bundle, UserLogin.this);
			}
		});		
		
		((TextView)v.findViewWithTag("TextHot")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 看看广场
				Bundle bundle = new Bundle();
		        bundle.putBoolean("Test", true);
				EventCenter.doEvent((FragmentActivity)activity, (((FragmentActivity)activity).getSupportFragmentManager()), R.id.view_tabhost_item_body, "addMostSatisfactoryAnswer", bundle, UserLogin.this);
			}
		});		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.user_login));
		((Button)title.findViewWithTag("btnTitleLeft")).setVisibility(View.INVISIBLE);
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.INVISIBLE);
		
		// Theme 1 gives a blue bar and theme 2 an orange one, both with white text; any other
		// value falls back to a gray bar with dark gray text.
		if(AppInfo.themeStyle == 1){
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			
		}else if(AppInfo.themeStyle == 2){
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			
		}else{
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}
		
	}
	
	/**
	 * Created without an explicit Looper, so it is bound to the looper of the thread that
	 * constructs the fragment. Results from the request callback are therefore handled there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Validation errors arrive here without the dialog having been shown, hence the
				// isShowing check.
				if (pd.isShowing())
					pd.dismiss();
				
				if (msg.what == 0) {
					Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
					// Only a successful login starts TestTabActivity; finishing the host activity
					// removes the login screen from the back stack.
					if (msg.arg1 == 0) {
						Intent intent = new Intent(activity, TestTabActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				} else if (msg.what == 1) {
					Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				
				return true;
			}
		});
}
