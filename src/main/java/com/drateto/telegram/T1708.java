/*
 * Builds the method 1708 query string from QuestionId, Page, Count and Type in kv, appended
 * unencoded. It sends neither the device IMEI nor any stored credentials, so its content depends
 * on kv alone.
 */
package com.drateto.telegram;

import java.util.Hashtable;

/**
 * [1708]取得股月平均評分與統計分佈表
 */
public class T1708 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1708");
        telegram.append("&QuestionId=").append(kv.get("QuestionId"));
        telegram.append("&Page=").append(kv.get("Page"));
        telegram.append("&Count=").append(kv.get("Count"));
        telegram.append("&Type=").append(kv.get("Type"));
        return telegram.toString();
    }
}
