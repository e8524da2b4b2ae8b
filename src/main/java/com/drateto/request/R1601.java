/*
 * Sends one request built by the telegram that TelegramFactory returns for methodID. It reports
 * the JSON reply to the caller as a MyData holding only status and message. The reply arrives
 * through the ICallback stored on the MyPackage, which must be in place before
 * NetworkManagerV2.send. A Status of "1" becomes "OK" and any other Status is passed on as sent.
 * Unparseable replies report "FAIL", and connection errors report "0".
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

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1601 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 1415104003010098216L;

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
                    // A parse failure returns early from the catch, so the lookups below never
                    // touch a null root.
                    root = new JSONObject(data);
                }
                catch(JSONException e)
                {
                    response_data.status = "FAIL";
                    response_data.message = AppInfo.josnError;
                    // Keeps the method id and raw reply together so the failing payload can be
                    // traced to its request.
                    response_data.josnSource = methodID + "\n" + data;
                    response.callback(response_data);
                    return;
                }
                response_data.status = root.optString("Status");
                response_data.message = root.optString("Message");

                // Only "1" is rewritten. For example, a Status of "2" reaches the caller as "2",
                // and a missing Status arrives as the empty string optString returns.
                if(response_data.status.equalsIgnoreCase("1"))
                {
                    response_data.status = "OK";
                }
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                MyData response_data = new MyData();
                // Connection errors report status "0" with the network layer's message, and
                // methodID is not set.
                response_data.status = "0";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
