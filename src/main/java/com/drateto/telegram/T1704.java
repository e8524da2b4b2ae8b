/*
 * Builds the method 1704 search query string: the URL-encoded QueryString from kv, the device
 * IMEI, the stored credentials, and URL-encoded Page and Count for paging.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * [Android]網友好友作家搜尋
 */
public class T1704 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1704");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        // QueryString, Page and Count are the only kv values read, and each one passes through
        // Utility.URLEncode.
        telegram.append("&QueryString=").append(Utility.URLEncode(kv.get("QueryString")));
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        telegram.append("&Page=").append(Utility.URLEncode(kv.get("Page")));
        telegram.append("&Count=").append(Utility.URLEncode(kv.get("Count")));
        return telegram.toString();
    }
}
