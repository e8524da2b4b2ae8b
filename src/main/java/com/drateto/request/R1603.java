/*
 * Sends the request built by the telegram registered for methodID and reports the JSON reply to
 * the caller as a MyData. Only status and message are filled. The ICallback is attached to the
 * MyPackage before NetworkManagerV2.send, and NetworkManagerV2 calls back with either the reply
 * text or a connection error. Unparseable replies give "FAIL" with the method id and raw text in
 * josnSource. A Status of "1" becomes "OK", other Status values are passed through, and connection
 * errors give "0".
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

public class R1603 implements IRequest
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
                    // On a JSONException the catch reports and returns, so root is never read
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

                // Only "1" is mapped to "OK". For example, a Status of "0" stays "0", and a
                // missing key leaves the empty string optString returns.
                if(response_data.status.equalsIgnoreCase("1"))
                    response_data.status = "OK";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                MyData response_data = new MyData();
                // Connection errors report status "0" with the network layer's message and no
                // methodID.
                response_data.status = "0";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
