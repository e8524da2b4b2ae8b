/*
 * Builds the request body for method 9001 as "&"-separated name=value pairs, mixing fixed text,
 * device fields from PhoneInfo, myID from AppInfo and the UserId, PlatformVersion, ProductVersion,
 * TokenId and IsEnable entries of kv.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T9001 implements ITelegram {

	@Override
	public String getContent(Hashtable<String, String> kv) {
		StringBuilder telegram = new StringBuilder();
		
		telegram.append("method=").append("9001");
		
		
		telegram.append("&DeviceType=").append("android");
		
		// A key absent from kv makes Hashtable.get return null, and StringBuilder then appends the
		// text null.
		telegram.append("&UserId=").append(kv.get("UserId"));
		
		telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
		
		telegram.append("&PlatformVersion=").append(kv.get("PlatformVersion"));
		
		telegram.append("&ProductVersion=").append(kv.get("ProductVersion"));
		
		telegram.append("&TokenId=").append(kv.get("TokenId"));

		
		// Only the device model goes through Utility.URLEncode.
		telegram.append("&DeviceModel=").append(Utility.URLEncode(PhoneInfo.Model));
		
		telegram.append("&Id=").append(AppInfo.getInstance().myID);
		
		telegram.append("&IsEnable=").append(kv.get("IsEnable"));
		
		return telegram.toString();
	}

}
