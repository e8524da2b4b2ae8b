/*
 * Builds the method 1201 query string from the caller's UserId, Password, NickName and ActiveCode,
 * and adds a fixed Version and the device IMEI.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * 使用者資料註冊
 */
public class T1201 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1201");
        telegram.append("&UserId=").append(Utility.URLEncode(kv.get("UserId")));

        //加密Password
        telegram.append("&Password=").append(Utility.encryptPW(kv.get("Password")));

        telegram.append("&NickName=").append(Utility.URLEncode(kv.get("NickName")));
        telegram.append("&ActiveCode=").append(Utility.URLEncode(kv.get("ActiveCode")));
        // Version is the constant 2, not a kv entry, so callers cannot change it.
        telegram.append("&Version=").append("2");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        return telegram.toString();
    }
}
