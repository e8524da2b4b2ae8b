/*
 * Builds the method 1701 query string from a Nick value plus Page and Count, all URL-encoded,
 * together with the device IMEI and the stored credentials.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1701 implements ITelegram {

    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1701");
        telegram.append("&Nick=").append(Utility.URLEncode(kv.get("Nick")));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        // Page and Count come after the credentials here, and unlike in T1501 they pass through
        // Utility.URLEncode.
        telegram.append("&Page=").append(Utility.URLEncode(kv.get("Page")));
        telegram.append("&Count=").append(Utility.URLEncode(kv.get("Count")));

        return telegram.toString();
    }
}
