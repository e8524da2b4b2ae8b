/*
 * Builds the method 1301 paged-list query string. LastIndex is optional, while Count, Page, Type
 * and ShowAll are always read from kv, followed by the device IMEI and the stored credentials.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1301 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        
        //第一次：
        //&LastIndex=-1&Count=2&Page=1&Type=0&ShowAll=2
        //第二次：
        //&LastIndex=5&Count=2&Page=2&Type=0&ShowAll=2

        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1301");

        // LastIndex is sent only when kv holds that key. Unlike the other fields, leaving it out
        // drops the parameter instead of sending the text null.
        if (kv.containsKey("LastIndex"))
            telegram.append("&LastIndex=").append(kv.get("LastIndex"));

        telegram.append("&Count=").append(kv.get("Count"));
        telegram.append("&Page=").append(kv.get("Page"));
        telegram.append("&Type=").append(kv.get("Type"));
        telegram.append("&ShowAll=").append(kv.get("ShowAll"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
