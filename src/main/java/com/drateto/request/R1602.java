/*
 * Sends the request that the telegram for methodID builds from kv and reports the JSON reply as a
 * MyData with status and message only. NetworkManagerV2 delivers the reply, or a connection error,
 * to the ICallback set on the MyPackage before send. A reply that fails to parse reports "FAIL"
 * with the method id and raw text in josnSource. A Status of "1" is rewritten to "OK" and other
 * values pass through unchanged. Connection errors report "0".
 */
package com.drateto.request;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.parse.MyData;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.drateto.util.AppInfo;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1602 implements IRequest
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
                MyData response_data = new MyData();
                response_data.methodID = methodID;

                JSONObject root = null;
                try
                {
                    // On a JSONException the catch reports and returns, so root is never used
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

                // Only a Status of "1" is mapped. For example, "3" stays "3" for the caller, and a
                // missing Status stays the empty string from optString.
                if(response_data.status.equalsIgnoreCase("1"))
                    response_data.status = "OK";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                MyData response_data = new MyData();
                // Connection errors are reported as status "0" with the network message; methodID
                // is left unset.
                response_data.status = "0";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
