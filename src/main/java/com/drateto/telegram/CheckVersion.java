/*
 * Builds the version-check query string from a fixed app key and the version code read from
 * AppInfo.getInstance(); the kv table is never read.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;

import java.util.Hashtable;

public class CheckVersion implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("appkey=").append("com.zenbetra");
        telegram.append("&version=").append(AppInfo.getInstance().versionCode);
        return telegram.toString();
    }
}
