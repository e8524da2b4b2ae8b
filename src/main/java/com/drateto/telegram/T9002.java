/*
 * Builds the body for method 9002 from the stored userID and myID in AppInfo, the device id in
 * PhoneInfo and only the TokenId entry of kv, in a fixed order.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T9002 implements ITelegram {

	@Override
	public String getContent(Hashtable<String, String> kv) {
		
		StringBuilder telegram = new StringBuilder();
		
		telegram.append("method=").append("9002");
		
		// The user id here comes from AppInfo, not from kv.
		telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
		
		telegram.append("&DeviceType=").append("android");
		
		telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
		
		telegram.append("&TokenId=").append(kv.get("TokenId"));
		
		telegram.append("&Id=").append(AppInfo.getInstance().myID);
		
		return telegram.toString();
	}

}
