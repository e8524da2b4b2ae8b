/*
 * Builds the method 1702 query string from CompanyId, Type, Page and Count in kv plus the device
 * IMEI, then appends the text returned by TelegramUtil.commonTag.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;

import java.util.Hashtable;

/**
 * 公司基本資料
 */
public class T1702 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1702");
        // None of the kv values are encoded, and missing keys append the text null.
        telegram.append("&CompanyId=").append(kv.get("CompanyId"));
        telegram.append("&Type=").append(kv.get("Type"));
        telegram.append("&Page=").append(kv.get("Page"));
        telegram.append("&Count=").append(kv.get("Count"));
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append(TelegramUtil.commonTag());
        return telegram.toString();
    }
}
