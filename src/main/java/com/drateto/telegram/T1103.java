/*
 * Builds the method 1103 query string from stored state only: the device IMEI and the user ID and
 * password kept in AppInfo. The kv table is never read.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1103 implements ITelegram {

    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1103");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
