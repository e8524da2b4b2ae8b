/*
 * Builds the method 1101 login query string, mixing caller values from kv with the device IMEI and
 * model read from PhoneInfo.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * 使用者登入
 */
public class T1101 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1101");
        // UserId is URL-encoded, but DeviceType, PlatformVersion, ProductVersion and TokenId below
        // are appended as given. A key missing from kv makes StringBuilder append the text null.
        telegram.append("&UserId=").append(Utility.URLEncode(kv.get("UserId")));
        //加密Password
        telegram.append("&Password=").append(Utility.encryptPW(kv.get("Password")));

        telegram.append("&DeviceType=").append(kv.get("DeviceType"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&PlatformVersion=").append(kv.get("PlatformVersion"));
        telegram.append("&ProductVersion=").append(kv.get("ProductVersion"));
        telegram.append("&TokenId=").append(kv.get("TokenId"));
        telegram.append("&DeviceModel=").append(Utility.URLEncode(PhoneInfo.Model));
        return telegram.toString();
    }
}
