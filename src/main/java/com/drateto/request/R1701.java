/*
 * Sends one request and passes the JSON reply to the caller as a ResponseData holding a list of
 * Bundles. The telegram from TelegramFactory for methodID renders kv into the body. The reply
 * arrives through the ICallback placed on the MyPackage before NetworkManagerV2.send. A Status of
 * "1" gives "OK" with one Bundle per Investors entry, filled by ParseData.parseInvestorDetail. Any
 * other Status, unparseable JSON and connection errors all give "FAIL".
 */
package com.drateto.request;

import android.os.Bundle;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.drateto.util.AppInfo;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1701 implements IRequest
{
    @Override
    public void sendTelegram(final String methodID, Hashtable<String, String> kv, final IResponse response)
    {
        final ITelegram telegram = TelegramFactory.getTelegram(methodID);
        final MyPackage pak = new MyPackage();
        pak.telegram = telegram.getContent(kv);
        pak.callback = new ICallback()
        {
            @Override
            public void callback(String data)
            {
                ResponseData response_data = new ResponseData();
                response_data.methodID = methodID;
                
                JSONObject root = null;
                try
                {
                    // Text that is not a JSON object throws here. The catch records the method id
                    // and raw reply in josnSource, reports FAIL and returns, so root is never used
                    // while null.
                    root = new JSONObject(data);
                }
                catch(JSONException e)
                {
                    response_data.status = "FAIL";
                    response_data.message = AppInfo.josnError;
                    response_data.josnSource = methodID + "\n" + data;
                    response.callback(response_data);
                    return;
                }
                response_data.status = root.optString("Status");
                response_data.message = root.optString("Message");
                // Created before the status check, so a FAIL reply still hands the caller an
                // empty, non-null dataSet.
                response_data.dataSet = new Vector<Bundle>();

                if(response_data.status.equalsIgnoreCase("1"))
                {
                    response_data.status = "OK";
                    JSONArray array_investor = root.optJSONArray("Investors");
                    // If Investors is missing or not an array, optJSONArray gives null and no
                    // Bundles are added, so the caller sees OK with an empty list; two investors
                    // give two Bundles in array order.
                    for(int i = 0;array_investor != null && i < array_investor.length();i++)
                    {
                        Bundle bundle = new Bundle();
                        // Each element is parsed into its own fresh Bundle, so entries share no
                        // keys.
                        ParseData.parseInvestorDetail(bundle, array_investor.optJSONObject(i));
                        response_data.dataSet.add(bundle);
                    }
                }
                else
                    response_data.status = "FAIL";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                ResponseData response_data = new ResponseData();
                response_data.status = "FAIL";
                // Connection failures carry the network message; methodID and dataSet are left
                // unset here.
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
