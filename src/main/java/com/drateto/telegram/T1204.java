/*
 * Builds the method 1204 query string from the device IMEI and the Mobile value in kv, which is
 * appended without encoding.
 */
package com.drateto.telegram;

import com.drateto.util.PhoneInfo;

import java.util.Hashtable;

public class T1204 implements ITelegram {
    @Override
    public String getContent(Hashtable<String, String> kv) {
        StringBuilder telegram = new StringBuilder();
        telegram.append("method=1204");
        telegram.append("&DeviceId=").append(PhoneInfo.IMEI);
        telegram.append("&Mobile=").append(kv.get("Mobile"));
        return telegram.toString();
    }
}
