/*
 * Static helpers shared across the app: null-safe strings, a connectivity check, GCM push
 * registration and reporting its state to the server as telegrams 9002 and 9001, SQLite access
 * through UserTable, MapTable and CompanyTable, QQ Weibo posting, dp/px conversion, asset reading,
 * SHA-1 hex hashing and error reports sent as telegram 9004. Shared state lives in AppInfo static
 * fields. registerGCMService fills AppInfo.registrationID, which getOfflinePushStatus and
 * sendOfflinePush send as TokenId, so it should run first or an empty TokenId is sent.
 * getOfflinePushStatus updates AppInfo.openGCMService and stores it in the map table, and
 * sendOfflinePush reports that same flag.
 */
package com.drateto.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.parse.IParse;
import com.drateto.parse.MyData;
import com.drateto.parse.P9002;
import com.drateto.parse.ParseFactory;
import com.drateto.request.R9004;
import com.drateto.sqllite.CompanyTable;
import com.drateto.sqllite.MapTable;
import com.drateto.sqllite.UserTable;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.zenbetra.fragment.IResponse;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	
	/**
	 * Maps null to "" so results can be concatenated or put into a Hashtable, which rejects null
	 * values; setExcptionMessage wraps every field in this call for that reason.
	 */
	public static String getString(String original){
		if(original==null){
			return "";
		}else{
			return original;
		}
	}
	
	/**
	 * 網路是否暢通
	 * @param ctx 呼叫方ctx Activity
	 * @return true=是,false=否
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nif = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and a network that is
		// available but not yet connected still counts as offline here.
		if (nif != null && nif.isAvailable() && nif.isConnected()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 註冊GCM原地推送服務
	 * @param ctx 呼叫方ctx Activity
	 */
	public static void registerGCMService(final Context ctx){
		// checkDevice and checkManifest throw before any registration is tried; the catches only
		// record a message in AppInfo.GCMErrorMessage, so callers must read that field to learn of
		// a failure.
		try {
			//檢查裝置是否支援
			GCMRegistrar.checkDevice(ctx);
			//檢查Manifest設定是否正確
			GCMRegistrar.checkManifest(ctx);
			//取得註冊ID,若未註冊則給空字串,有註冊則給charLength>1的字串
			AppInfo.registrationID = GCMRegistrar.getRegistrationId(ctx);
			// register is called only when no stored ID exists, and this method never assigns the
			// resulting ID, so registrationID keeps the empty value read above.
			if (AppInfo.registrationID == null || AppInfo.registrationID.length() < 1) {
				//若註冊ID為空,則將app向GCM正式註冊,傳入註冊者ID
				GCMRegistrar.register(ctx, AppInfo.senderID);
			}
			// Cleared on success so a message from an earlier failed attempt does not linger.
			AppInfo.GCMErrorMessage = null;
		} catch (UnsupportedOperationException e) {
			AppInfo.GCMErrorMessage = "此设备不支持!";
		} catch (IllegalStateException e) {
			AppInfo.GCMErrorMessage = "Android_Manifest設定推播服务有误!";
		}
		DratetoLog.d(DratetoLog.TELEGRAM_LOG,
				AppInfo.registrationID + "==" +
				AppInfo.GCMErrorMessage);
	}
	
	/**
	 * 取得SSE GCM原地推播狀態
	 * @param ctx 呼叫方ctx Activity
	 */
	public static void getOfflinePushStatus(final Context ctx) {
		ITelegram telegram = TelegramFactory.getTelegram("9002");
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("TokenId", AppInfo.registrationID == null ? "" : AppInfo.registrationID);
		MyPackage mp = new MyPackage();
		mp.telegram = telegram.getContent(kv);
		mp.callback = new ICallback() {

			@Override
			public void callback(String response) {
				IParse instance = ParseFactory.getParser("9002");
				P9002.Data data = (P9002.Data) instance.parse(response);
				// Only status "1" changes the flag: isEnable "0" gives false and any other value
				// gives true. For other statuses the current flag is still saved as "Y" or "N"
				// under "offlinePushStatus".
				if (data.status.equalsIgnoreCase("1")) {
					AppInfo.openGCMService = !data.isEnable.equals("0");
				}
				saveKVMapData(ctx, "offlinePushStatus",
						AppInfo.openGCMService ? "Y" : "N");
			}

			// Network failures are ignored, leaving openGCMService and the stored value as they
			// were.
			@Override
			public void exception(ConnectStatusCode cscode, String message) {
			}
		};

		NetworkManagerV2.send(mp);
	}
	
	/**
	 * 傳送GCM原地推播開啟狀態
	 */
	public static void sendOfflinePush() {
		// Mixes instance fields of AppInfo (userID, versionName) with static ones, so login data
		// should already be loaded, for example through getUserInfo.
		AppInfo ai = AppInfo.getInstance();
		ITelegram telegram = TelegramFactory.getTelegram("9001");
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("UserId", ai.userID);
		kv.put("PlatformVersion", PhoneInfo.SDKVersionRelease);
		kv.put("ProductVersion", ai.versionName);
		kv.put("TokenId", AppInfo.registrationID == null ? "" : AppInfo.registrationID);
		kv.put("IsEnable", AppInfo.openGCMService ? "1" : "0");
		MyPackage mp = new MyPackage();
		mp.telegram = telegram.getContent(kv);
		// Both the response and any failure are ignored; the report is sent without waiting for an
		// answer.
		mp.callback = new ICallback() {
			
			@Override
			public void exception(ConnectStatusCode cscode, String message) {
			}
			
			@Override
			public void callback(String response) {
			}
		};
		NetworkManagerV2.send(mp);
	}
	
	//----------------------資料庫存取動作-----------------------//
	
	/**
	 * 儲存登入狀態到資料庫
	 * @param ctx 呼叫方ctx Activity
	 * @param sessionID
	 * @param userID
	 * @param passwd
	 * @param jSessionID
	 * @return true-儲存登入狀態成功
	 */
	public static boolean saveUserInfo(Context ctx,
			String sessionID, String userID, String passwd,
			String jSessionID) {
		// deleteData runs before saveData so the previous record is removed first; the return
		// value reflects only the save.
		UserTable tb = new UserTable();
		tb.deleteData(ctx);
		return tb.saveData(ctx, userID, passwd, sessionID, jSessionID);
	}
	
	/**
	 * 取得資料庫所記錄之登入狀態資訊
	 * @param ctx 呼叫方ctx Activity
	 * @param ai 登入狀態相關變數存放單元
	 */
	public static void getUserInfo(Context ctx, AppInfo ai) {
		UserTable tb = new UserTable();
		Hashtable<String, String> data = tb.getData(ctx);
		// With no stored row all four fields are set to null, so credentials from an earlier
		// session do not survive in ai.
		if (data != null) {
			ai.userID = data.get("UserID");
			ai.passwd = data.get("PW");
			ai.sessionID = data.get("SessionID");
			ai.jsessionID = data.get("JSessionID");
		} else {
			ai.userID = null;
			ai.passwd = null;
			ai.sessionID = null;
			ai.jsessionID = null;
		}
	}
	
	public static boolean removeKVMapData(Context ctx, String key) {
		MapTable t = new MapTable();
		return t.deleteData(ctx, key);
	}
	
	/**
	 * Deleting before saving makes a save replace any old value for the key; the result reflects
	 * only the insert.
	 */
	public static boolean saveKVMapData(Context ctx, String key, String value) {
		MapTable t = new MapTable();
		//刪除舊資料
		t.deleteData(ctx, key);
		//存入資料
		return t.saveData(ctx, key, value);
	}
	
	public static String getKVMapData(Context ctx, String key) {
		MapTable t = new MapTable();
		//取出資料
		return t.getData(ctx, key);
	}
	
	public static ArrayList<Hashtable<String, String>> searchCompanyData(Context ctx, String value) {
		CompanyTable t = new CompanyTable();
		return t.likeData(ctx, value);
	}
	
	/**
	 * 取得本機IP
	 * @return 前端裝置IP
	 */
	public static String getDeviceIP(){
		 try { 
			 // Returns the first non-loopback address in enumeration order, which may be IPv4 or
			 // IPv6 on any interface, or null when none exists or a SocketException occurs.
			 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
				 NetworkInterface intf = en.nextElement(); 
				 for (Enumeration<InetAddress> enumIpAddr = intf .getInetAddresses(); enumIpAddr.hasMoreElements();) { 
					 InetAddress inetAddress = enumIpAddr.nextElement(); 
					 if (!inetAddress.isLoopbackAddress()) { 
						 return inetAddress.getHostAddress(); 
					 } 
				 } 
			 } 
		 } catch (SocketException ex){ 
			 DratetoLog.d(DratetoLog.DRATETO_LOG, "无法取得手机端IP", ex);
		 } 
		 return null; 
	}
	
	/**
	 * Returns true only when the JSON field "ret" is "0". Every field is read before that check,
	 * so if "ret" is "0" but "errcode" is missing, getString throws at the next line, the check is
	 * skipped and the result stays false.
	 */
	public static boolean sendMessageAndPicToQQWeiBo(OAuthV2 authV2, String picFilePath, String message){
		boolean result=false;
		TAPI tAPI = new TAPI("2.a");
		try {
			String response = tAPI.addPic(authV2, "json", message, Utility.getDeviceIP(), picFilePath);
			DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, response);
			try{
				JSONObject job=new JSONObject(response);
				String retType=job.getString("ret");
				DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "errcode=="+job.getString("errcode"));
				DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "msg=="+job.getString("msg"));
				DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "ret=="+retType);
				DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "seqid=="+job.getString("seqid"));
				JSONObject dataObject=job.getJSONObject("data");
				DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "id=="+dataObject.getString("id"));
				DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "time=="+dataObject.getString("time"));
				if(retType.equalsIgnoreCase("0")){
					result=true;
				}
			}catch(JSONException jse){
				jse.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on success and on failure alike, because every exception is caught above.
		tAPI.shutdownConnection();
		return result;
	}
	
	/**
	 * The result depends on type alone; 6, negative values and anything above 7 fall to the
	 * default text.
	 */
	public static String getQQWeiBoErrorMessage(int type, int errcode){		
		String result="";
		switch(type){
			case 0:{
				result="成功返回";
				break;
			}
			case 1:{
				result="参数错误";
				break;
			}
			case 2:{
				result="频率受限";
				break;
			}
			case 3:{
				result="鉴权失败";
				break;
			}
			case 4:{
				result="服务器内部错误";
				break;
			}
			case 5:{
				result="用户错误";
				break;
			}
			case 7:{
				result="未实名认证";
				break;
			}
			default:{
				result="未知的錯誤";
				break;
			}
		}
		return result;
	}
	
	/** 
	 * 根据手机的分辨率从 dp(像素) 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 11dp at
		// density 1.5 gives 16.5 + 0.5 = 17.0, so 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
    }

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 25px at density 1.5 gives 16.67 + 0.5 = 17.17, so 17.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static String combineMessage(String replierShortName,String replierID, String question, String answer){
		StringBuilder messageBuilder=new StringBuilder();
		// For ("A", "7", "Q", "Ans") this builds "用户问A(7):Q。A(7)答复，Ans".
		messageBuilder.append("用户问").append(replierShortName).append("(").append(replierID).append("):");
		messageBuilder.append(question).append("。");
		messageBuilder.append(replierShortName).append("(").append(replierID).append(")答复，");
		messageBuilder.append(answer);
		return messageBuilder.toString();
	}
	
	public static String URLEncode(String value){
        String result=value;
        try {
                // Encodes spaces as "+" and reserved characters as %XX, so "a b&c" becomes
                // "a+b%26c"; on any exception the input is returned unchanged.
                result=java.net.URLEncoder.encode(value,"UTF-8");
        } catch (Exception e) {
                result=value;
        }
        return result;
	}
	
	/**
	 * 類似getApplicationContext().getFilesDir()
	 * @return
	 */
	public static File getExternalStorageDirectory(){
		// Always the "download" folder under external storage; the File is returned whether or not
		// mkdirs succeeded, so callers needing the folder should check it.
		File dirPath = new File(android.os.Environment.getExternalStorageDirectory() + "/download");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		return dirPath;
	}
	
	public static String getFromAssets(Context context, String fileName){
		String Result = "";
		// Every line gets a trailing "\n", so an asset holding "a" and "b" on two lines yields
		// "a\nb\n"; any error, including a missing asset, discards partial text and returns "".
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader( context.getResources().getAssets().open(fileName)))) {
		    String line="";
		    while((line = bufReader.readLine()) != null)
		     Result += line+"\n";
		} catch(Exception e){
		     Result = "";
		}
		return Result;
	}
	
	/**
	 * 從activity取得intent中提帶的資料
	 * @param bundle
	 * @return Hashtable<String, String>
	 */
	public static Hashtable<String, String> getTelegram(Bundle bundle) {
		// A null bundle gives null rather than an empty table; otherwise every key is copied with
		// its string value.
		if(bundle == null){
			return null;
		}
		Hashtable<String, String> kv = new Hashtable<String, String>();
		String[] keys = bundle.keySet().toArray(new String[bundle.keySet().size()]);
		for(int i = 0; i<keys.length ;i++){
			kv.put(keys[i], bundle.getString(keys[i]));
		}
		return kv;
	}
	
	public static String encryptPW(String pw) {
		// A null password yields "" instead of a hash.
		if (pw == null) {
			return "";
		} else {
			return encryptSHA(pw);
		}
	}
	
	
	public static String encryptSHA(String pw){ 
		String shaResult="";
        try{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(pw.getBytes());

			byte[] b = digest.digest();
			StringBuilder SHAMessage = new StringBuilder();
			// Each byte is masked to 0..255 and written as two lowercase hex digits, padding
			// single digits: 0x0A becomes "0a", so the 20-byte digest gives 40 characters;
			// getBytes uses the platform default charset, and any exception returns "".
			for (int i=0; i< b.length; i++) {
				String s = Integer.toHexString(b[i] & 0xff);
				if (s.length() == 1) {
					SHAMessage.append("0").append(s);
				}
				else {
					SHAMessage.append(s);
				}
			}
			shaResult = SHAMessage.toString();
        }catch(Exception e){
            
        }
        return shaResult;
    }
	
	/**
	 * 設定App異常訊息
	 */
	public static void setExcptionMessage(Context context, String message){
        // These defaults stay in the report when the package lookup fails.
        String packageName="unknow";
        String packageVersionCode="unknow";
        String packageVersionName="unknow";
        try {
        	PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    		packageName=packageInfo.packageName;
    		packageVersionCode=Integer.toString(packageInfo.versionCode);
    		packageVersionName=packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Hashtable<String,String> kv = new Hashtable<String, String>();
        kv.put("Brand", Utility.getString(android.os.Build.BRAND));
        kv.put("Message", Utility.getString(message));
        kv.put("Model", Utility.getString(android.os.Build.MODEL));
        kv.put("PackageName", Utility.getString(packageName));
        kv.put("Product", Utility.getString(android.os.Build.PRODUCT));
        kv.put("Release", Utility.getString(android.os.Build.VERSION.RELEASE));
        kv.put("SDK", Integer.toString(android.os.Build.VERSION.SDK_INT));
        kv.put("Tags", Utility.getString(android.os.Build.TAGS));
        kv.put("UA", Utility.getString(AppInfo.getInstance().userAgent));
        kv.put("VersionCode", Utility.getString(packageVersionCode));
        kv.put("VersionName", Utility.getString(packageVersionName));
		// Sends the report as telegram 9004; the reply is not checked, so a failed upload goes
		// unnoticed here.
		R9004 post=new R9004();
		post.sendTelegram("9004", kv, new IResponse() {
			@Override
			public void callback(MyData data) {
				// Empty Method的Callback,故意空白
			}
		});
	}
}
