/*
 * Builds the body for method 9003 from the DeviceType entry of kv and the device id; no other
 * entry of kv is read.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;

import java.util.Hashtable;

public class T9003 implements ITelegram {

	@Override
	public String getContent(Hashtable<String, String> kv) {
		
		StringBuilder telegram = new StringBuilder();
		
		telegram.append("method=").append("9003");
		
		telegram.append("&DeviceType=").append(kv.get("DeviceType"));
		
		telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
		
		return telegram.toString();
	}
	
}
