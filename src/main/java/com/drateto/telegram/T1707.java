/*
 * Builds the method 1707 query string from the device IMEI and a Version value from kv. Unlike
 * T1201, the version here is supplied by the caller.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;

import java.util.Hashtable;

/**
 * [1707]重置最新訊息時間
 */
public class T1707 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1707");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&Version=").append(kv.get("Version"));
        return telegram.toString();
    }
}
