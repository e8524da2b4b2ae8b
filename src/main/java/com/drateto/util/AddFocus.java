/*
 * Sends a follow request (code 1602, FollowType 2) for a company-type account and reports the
 * outcome as a long toast. addCompanyFocus checks the stored session first, then passes the R1602
 * response to the handler as a Message. The Message's what field picks the toast text. On success,
 * the button given to the call is disabled. The button is kept in a field, so each call replaces
 * the one the handler will disable.
 */
package com.drateto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.request.R1602;
import com.zenbetra.fragment.IResponse;

import java.util.Hashtable;

public class AddFocus 
{
	private Context context;
	
	private String companyName;
	
	private Button button;
	
	private static final int ADD_FOCUS_SUCCESS = 0;
	
	private static final int ADD_FOCUS_FAIL = 1;
	
	private static final int NO_LOGIN = 2;
	
	/**
	 * The Handler binds to the looper of the thread that constructs AddFocus. Toasts and
	 * setEnabled therefore run on that thread, whatever thread calls sendMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			
			String message = "";
			
			if(NO_LOGIN == msg.what)
			{
				message = "请先登入！";
				
			}else if(msg.what == ADD_FOCUS_SUCCESS)
			{
				button.setEnabled(false);
				message = (String)msg.obj;
				
			}else
			{
				message = (String)msg.obj;
			}
			
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			
			return false;
		}
	});
	
	
	public AddFocus(Context context)
	{
		this.context = context;
		
	}
	
	public void addCompanyFocus(String companyID,String companyName, Button button)
	{
		String sessionID = AppInfo.getInstance().sessionID;
		this.companyName = companyName;
		this.button = button;
		
		// A null or empty session id counts as logged out. The request is never sent, and only the
		// log-in prompt is shown, with the button left enabled.
		if(sessionID == null || sessionID.length() < 1)
		{
			handler.sendEmptyMessage(NO_LOGIN);
			return;
		}


		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		//要关注的类型，1为用户，2为秀吧账户
		hashtable.put("FollowType", "2");
		//要关注的账户ID或者秀吧账户ID
		hashtable.put("FollowId", companyID);
		
		R1602 r1602 = new R1602();
		r1602.sendTelegram("1602", hashtable, new IResponse() 
		{
			
			@Override
			public void callback(MyData data) 
			{
				// data.status is compared ignoring case, so "ok" also counts as success; any other
				// status shows the server message unchanged.
				if(data.status.equalsIgnoreCase("OK"))
				{
					Message msg = new Message();
					msg.what = ADD_FOCUS_SUCCESS;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = ADD_FOCUS_FAIL;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
			}
		});
		
	}

}
