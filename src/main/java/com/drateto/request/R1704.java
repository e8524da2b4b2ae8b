/*
 * Sends one request and passes the JSON reply to the caller as a ResponseData holding a list of
 * Bundles. The telegram TelegramFactory returns for methodID builds the body from kv.
 * NetworkManagerV2 delivers the outcome to the ICallback attached to the MyPackage before send. A
 * Status of "1" gives "OK" with one Bundle per Companies entry, filled by
 * ParseData.parseCompanyDetail. Unparseable JSON, any other Status and connection errors give
 * "FAIL".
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

public class R1704 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = -4487122475074587867L;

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
                    // Text that is not a JSON object throws here. The catch reports FAIL with the
                    // method id and raw reply in josnSource and returns, so root is never read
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
                // Made before the status check, so callers get an empty, non-null dataSet on FAIL
                // too.
                response_data.dataSet = new Vector<Bundle>();

                if(response_data.status.equalsIgnoreCase("1"))
                {
                    response_data.status = "OK";
                    JSONArray array_company = root.optJSONArray("Companies");
                    // If Companies is missing or not an array, optJSONArray returns null and
                    // nothing is added, so the caller gets OK with an empty list; five companies
                    // give five Bundles in array order.
                    for(int i = 0;array_company != null && i < array_company.length();i++)
                    {
                        Bundle bundle = new Bundle();
                        // Every company fills its own new Bundle, so keys from one entry never
                        // leak into the next.
                        ParseData.parseCompanyDetail(bundle, array_company.optJSONObject(i));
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
                // Connection failures report the network layer's message; methodID and dataSet are
                // not set on this path.
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
