/*
 * Builds the method 1102 query string from the URL-encoded UserId in kv, the device IMEI and the
 * password held in AppInfo.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * 以Token註冊
 */
public class T1102 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1102");
        telegram.append("&UserId=").append(Utility.URLEncode(kv.get("UserId")));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        // The password comes from AppInfo rather than kv, passed through Utility.getString before
        // it is appended.
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
