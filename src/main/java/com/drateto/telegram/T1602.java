/*
 * Builds the method 1602 query string from the FollowId in kv, appended unencoded, followed by the
 * device IMEI and the stored user ID and password.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1602 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1602");
        telegram.append("&FollowId=").append(kv.get("FollowId"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        // The credentials are read from the AppInfo instance at call time, so the string reflects
        // whatever that instance holds then.
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
