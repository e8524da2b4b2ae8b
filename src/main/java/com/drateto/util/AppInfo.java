/*
 * Holds process-wide state. One lazily created instance carries the per-login session id, user id
 * and password along with package and version details. Static fields carry push registration
 * state, theme, a shared Subject and the image cache lifetimes read by AsyncImageLoader. Other
 * classes read and write these fields directly.
 */
package com.drateto.util;

import com.zenbetra.fragment.Subject;

import java.math.BigInteger;

public class AppInfo {

	private   static AppInfo instance = null;
	
	public    String sessionID;           //会话ID
	
	public    String userID;              //用户ID 
	
	public    String passwd;              //用户密码

	public    String jsessionID;

	public    String myID;
	
	public    String packageName;         //包名
	
	public    String versionName;         //版本名
	
	public    String versionCode;         //版本code
	
	public    String userAgent;
	
	public static final int itemImageSize = 40;         //缩略图的size
	
	public static final int itemSettingImageSize = 30;  //设置缩略图的size

	public static final int animationDuration  = 300;   //动画过程的处理 
	
	public static final int animationOffset    = 60;    //动画过程的处理   
	
	public static final int USER_FLOW          = 2;     //进入的不同入口标示位1 
	
	public static final int LOADINT_FLOW       = 0;     //进入的不同入口标示位2
	
	public static final int DISCLAIMER_FLOW    = 1;     //进入的不同入口标示位3
	
	public static boolean openGCMService;              //判断是否启用gcm服务
	
	public static String registrationID;               //registrationID
	
	public static int notificationID           = 0;    //当前通知的ID
	
	public static String GCMErrorMessage;              //GCM服务报出的提示消息
	
	//微博的回调地址
	public static String WeiBoRedirectUri      = "http://m.host.example/MP/microblog.ashx";

	//腾讯每个应用独有的App key值,此值在注册成功时腾讯平台提供给开发者
	public static String QQWeiBoAppKey         = "";

	//腾讯每个应用独有的App secret值,此值在注册成功时腾讯平台提供给开发者
	public static String QQWeiBoAppSecret      = "";

	//新浪每个应用独有的App key值,此值在注册成功时新浪微博平台提供给开发者
	public static String SinaWeiBoAppKey       = "";

	//新浪每个应用独有的App secret值,此值在注册成功时新浪微博平台提供给开发者
	public static String SinaWeiBoAppSecret    = "";
	
	public static final String senderID        ="YOUR_GCM_SENDER_ID";
	
	/**
	 * FocusManager calls doCompany or doUser on this shared object after a follow or unfollow
	 * succeeds.
	 */
	public static final Subject subject        = new Subject();

	public static String test="";
	
	public static String josnError             = "回传资料格式错误";
	
	public static int themeStyle               = 0 ;
	
	/**
	 * These are cache lifetimes in milliseconds, compared with a file's age in
	 * AsyncImageLoader.useTheImage. 2592000000 is 30 days for company images, and it exceeds the
	 * int range, which is one reason BigInteger is used. 259200000 is 3 days for user images, and
	 * 300000 is 5 minutes for MY images.
	 */
	public static BigInteger cacheTimeCompany  = new BigInteger("2592000000");            
	
	public static BigInteger cacheTimeUser     = new BigInteger("259200000");            
	
	public static BigInteger cacheTimeMy       = new BigInteger("300000");            


	
	private AppInfo()
	{
		
	};
	
	/**
	 * Synchronized so that two threads making the first call cannot create two instances. Every
	 * caller gets the same object, whose public fields are then read and written without locking.
	 */
	public synchronized static AppInfo getInstance()
	{
		if(instance == null)
		{
			instance = new AppInfo();
		}
		
		return instance;
	}
}
