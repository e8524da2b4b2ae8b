/*
 * Builds the method 1202 query string from the URL-encoded UserId in kv and the device IMEI. No
 * password is sent.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

public class T1202 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1202");
        telegram.append("&UserId=").append(Utility.URLEncode(kv.get("UserId")));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        return telegram.toString();
    }
}
