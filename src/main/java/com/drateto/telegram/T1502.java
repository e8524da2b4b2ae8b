/*
 * Builds the method 1502 paged query string from Page and Count in kv, then the device IMEI and
 * the user ID and password stored in AppInfo.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * [1502]熱門留言
 */
public class T1502 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1502");
        // Page and Count are appended unencoded, and a key missing from kv yields the text null.
        telegram.append("&Page=").append(kv.get("Page"));
        telegram.append("&Count=").append(kv.get("Count"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
