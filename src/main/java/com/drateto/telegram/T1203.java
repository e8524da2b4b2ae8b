/*
 * Builds the method 1203 query string, which sends a nickname and an avatar image ID together with
 * the device IMEI and the stored user ID and password.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1203 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1203");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        // NickName and AvatorImageId come from kv, NickName URL-encoded; the credentials are read
        // from AppInfo, not kv.
        telegram.append("&NickName=").append(Utility.URLEncode(kv.get("NickName")));
        // If kv has no AvatorImageId, Hashtable.get returns null and StringBuilder appends the
        // four letters null.
        telegram.append("&AvatorImageId=").append(kv.get("AvatorImageId"));
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
