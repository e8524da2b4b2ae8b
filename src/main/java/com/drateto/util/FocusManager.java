/*
 * Follows or unfollows a user (FollowType 1) or company-type account (FollowType 2) with request
 * 1602 or 1603. Each call stores id, name and listener in fields and turns the response into a
 * Message for the handler. The handler tells the listener the status code and id, then shows the
 * server message as a short toast. After a successful change, the shared AppInfo.subject is
 * notified through doCompany or doUser. Responses always report the id and listener stored by the
 * most recent call.
 */
package com.drateto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.request.R1602;
import com.drateto.request.R1603;
import com.zenbetra.fragment.IResponse;

import java.util.Hashtable;

//关注管理器，此类管理所有关注的操作
//关注和取消的其网络操作步骤，目前大致相同，唯一不同是网络请求的地址参数
public class FocusManager 
{
	private Context context;
	//添加关注的名字
	private String name;
	//添加关注的ID
	private String id;

	private FocusActionListener focusActionListener;
	//登入标识
	public static final int NO_LOGIN = 4;
	//取消关注失败
	public static final int DEL_FOCUS_FAIL = 3;
	//取消关注成功
	public static final int DEL_FOCUS_SUCCESS = 2;
	//添加关注成功
	public static final int ADD_FOCUS_SUCCESS = 0;
	//添加关注失败
	public static final int ADD_FOCUS_FAIL = 1;
	//异步线程关注状态的处理器
	private Handler handler = new Handler(new Handler.Callback() 
	{
		// Binds to the looper of the thread that constructs FocusManager, so the listener and the
		// toast run on that thread.
		@Override
		public boolean handleMessage(Message msg) 
		{
			
			String message = "";
			
			if(NO_LOGIN == msg.what)
			{
				message = "请先登入！";
				
			}else if(msg.what == ADD_FOCUS_SUCCESS)
			{
				message = (String)msg.obj;
				
			}else if(ADD_FOCUS_FAIL == msg.what || DEL_FOCUS_FAIL == msg.what)
			{
				message = (String)msg.obj;
			}
			else if(DEL_FOCUS_SUCCESS == msg.what)
			{
				message = (String)msg.obj;
			}
			
			// Runs for every code, so the listener also learns of failures. A listener must have
			// been passed to an earlier call, because it is used without a null check.
			focusActionListener.notifyFocusStatus(msg.what,id);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			
			return false;
		}
	});
	
	
	public FocusManager(Context context)
	{
		this.context = context;
		
	}
	//添加关注
	public void registerFocus(final boolean isCompany, String id, String name , FocusActionListener focusActionListener)
	{
		String sessionID = AppInfo.getInstance().sessionID;
		this.name = name;
		this.id = id;
		this.focusActionListener = focusActionListener;

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		//要关注的类型，1为用户，2为秀吧账户
		hashtable.put("FollowType", isCompany?"2":"1");
		//要关注的账户ID或者秀吧账户ID
		hashtable.put("FollowId", id);
		
		R1602 r1602 = new R1602();
		//1602 添加关注的资料请求
		r1602.sendTelegram("1602", hashtable, new IResponse() 
		{
			
			@Override
			public void callback(MyData data) 
			{
				if(data.status.equalsIgnoreCase("OK"))
				{
					// Message.obtain takes a message from the system pool instead of allocating a
					// new one.
					Message msg = Message.obtain();
					msg.what = ADD_FOCUS_SUCCESS;
					msg.obj = data.message;
					handler.sendMessage(msg);
					// Runs only on success, and notifies only the observer group that matches the
					// followed kind.
					if(isCompany){
						AppInfo.subject.doCompany();
					}else{
						AppInfo.subject.doUser();
					}
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = ADD_FOCUS_FAIL;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
			}
		});
		
	}
	
	//取消关注
	public void unregisterFocus(final boolean isCompany, String id, String name, FocusActionListener focusActionListener)
	{
		String sessionID = AppInfo.getInstance().sessionID;
		this.name = name;
		this.id = id;
		this.focusActionListener = focusActionListener;

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		//要取消关注的类型，1为用户，2为秀吧账户
		hashtable.put("FollowType", isCompany?"2":"1");
		//要取消关注的账户ID或者秀吧账户ID
		hashtable.put("FollowId", id);
		
		// Mirrors registerFocus, differing only in request 1603 and the DEL_FOCUS_ codes.
		R1603 r1603 = new R1603();
		//1603 删除关注的资料请求
		r1603.sendTelegram("1603", hashtable, new IResponse() 
		{
			
			@Override
			public void callback(MyData data) 
			{
				if(data.status.equalsIgnoreCase("OK"))
				{
					Message msg = Message.obtain();
					msg.what = DEL_FOCUS_SUCCESS;
					msg.obj = data.message;
					handler.sendMessage(msg);
					if(isCompany){
						AppInfo.subject.doCompany();
					}else{
						AppInfo.subject.doUser();
					}
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = DEL_FOCUS_FAIL;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
			}
		});
		
	}
	
	//网络请求后成功（不成功）后，通知关注状态
	public interface FocusActionListener
	{
		/**
		 * statusCode is one of the constants above, and id is the id stored by the latest register
		 * or unregister call.
		 */
		public void notifyFocusStatus(int statusCode, String id);
	}

}
