/*
 * Builds the method 1706 query string from the device IMEI plus Page and Count taken unencoded
 * from kv. No user ID or password is included.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;

import java.util.Hashtable;

/**
 * [1706]取得留言更新動態訊息
 */
public class T1706 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1706");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&Page=").append(kv.get("Page"));
        telegram.append("&Count=").append(kv.get("Count"));
        return telegram.toString();
    }
}
