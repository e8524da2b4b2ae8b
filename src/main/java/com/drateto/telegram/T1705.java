/*
 * Builds the method 1705 query string from the device IMEI alone. kv is not read and no
 * credentials are sent.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;

import java.util.Hashtable;

/**
 * [1705]取得最新訊息
 */
public class T1705 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1705");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        return telegram.toString();
    }
}
