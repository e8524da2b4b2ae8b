/*
 * Builds the method 1709 query string from the QuestionId in kv and the user ID and password
 * stored in AppInfo. Unlike most builders here, it does not add the device IMEI.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.Utility;

import java.util.Hashtable;

/**
 * [1709]初始化留言版狀態
 */
public class T1709 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1709");
        telegram.append("&QuestionId=").append(kv.get("QuestionId"));
        telegram.append("&UserId=").append(Utility.getString(AppInfo.getInstance().userID));
        telegram.append("&Password=").append(Utility.getString(AppInfo.getInstance().passwd));
        return telegram.toString();
    }
}
