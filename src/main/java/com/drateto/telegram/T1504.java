/*
 * Builds the method 1504 paged query string from Page and Count in kv, the device IMEI, the stored
 * user ID and password, and a trailing ScoreType.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * 今日道德評分
 */

public class T1504 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1504");
        telegram.append("&Page=").append(kv.get("Page"));
        telegram.append("&Count=").append(kv.get("Count"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        // ScoreType is appended last, after the credentials, because the parameter order follows
        // the order of the appends.
        telegram.append("&ScoreType=").append(kv.get("ScoreType"));
        return telegram.toString();
    }
}
