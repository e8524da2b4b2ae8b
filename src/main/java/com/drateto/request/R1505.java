/*
 * Sends one request and turns the JSON reply into a ResponseData for the caller's IResponse.
 * TelegramFactory picks the telegram for methodID, and that telegram renders kv into the request
 * body. The reply is handled by an ICallback attached to the MyPackage before
 * NetworkManagerV2.send. A Status of "1" gives "OK" plus one Bundle per Subjects entry, filled by
 * ParseData.parseQA. Unparseable JSON, any other Status and connection errors all give "FAIL".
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

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1505 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 5689843198866628122L;

    @Override
    public void sendTelegram(final String methodID, Hashtable<String, String> kv, final IResponse response)
    {
        final ITelegram telegram = TelegramFactory.getTelegram(methodID);
        final MyPackage pak = new MyPackage();
        // The request body is built from kv here, once, before the package is sent.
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
                    // Text that is not a JSON object throws here. The catch reports FAIL with the
                    // method id and raw reply joined in josnSource, then returns so no lookup runs
                    // on a null root.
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
                // Created before the status check, so a FAIL reply still carries an empty,
                // non-null dataSet.
                response_data.dataSet = new Vector<Bundle>();

                if(response_data.status.equalsIgnoreCase("1"))
                {
                    response_data.status = "OK";

                    JSONArray array_subject = root.optJSONArray("Subjects");
                    // If Subjects is missing or not an array, optJSONArray gives null and the loop
                    // body never runs, so the caller gets OK with an empty dataSet; three subjects
                    // give three Bundles in array order.
                    for(int i = 0;array_subject != null && i < array_subject.length();i++)
                    {
                        Bundle bundle = new Bundle();
                        ParseData.parseQA(bundle, array_subject.optJSONObject(i));
                        response_data.dataSet.add(bundle);
                    }
                }
                else
                {
                    response_data.status = "FAIL";
                }
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                ResponseData response_data = new ResponseData();
                response_data.status = "FAIL";
                response_data.message = message;
                // Connection failures carry the network layer's message; methodID and dataSet are
                // left unset on this path.
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
