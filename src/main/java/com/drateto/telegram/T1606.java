/*
 * Builds the method 1606 query string carrying a StockId and a Content value, both URL-encoded,
 * plus the caller's DeviceType, the device IMEI and the stored user ID and password.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1606 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1606");
        telegram.append("&StockId=").append(Utility.URLEncode(kv.get("StockId")));
        telegram.append("&Content=").append(Utility.URLEncode(kv.get("Content")));
        // DeviceType is taken from kv as given, unlike the two encoded fields before it.
        telegram.append("&DeviceType=").append(kv.get("DeviceType"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
