/*
 * Builds the method 1703 query string from the QueryUserId in kv, appended without encoding, then
 * the device IMEI and the user ID and password held in AppInfo.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * 使用者黑名單維護
 */
public class T1703 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1703");
        // Unlike UserId in T1202, QueryUserId is not passed through URLEncode.
        telegram.append("&QueryUserId=").append(kv.get("QueryUserId"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
