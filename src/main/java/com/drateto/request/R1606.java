/*
 * Sends the request the telegram for methodID builds from kv and reduces the JSON reply to a pass
 * or fail result with the server's message. The ICallback set on the MyPackage before
 * NetworkManagerV2.send receives either the reply text or a connection error. A parse failure
 * reports "FAIL" with the method id and raw reply in josnSource. A Status of "1" reports "OK" and
 * every other Status reports "FAIL". Connection errors report "FAIL" through a UserData instead of
 * a MyData.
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
import com.zenbetra.fragment.UserData;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1606 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 163457542953462635L;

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

                // Collapses the status to two values: "1" gives "OK", and anything else, including
                // a missing Status, gives "FAIL"; Message is kept either way.
                if(response_data.status.equalsIgnoreCase("1"))
                    response_data.status = "OK";
                else
                    response_data.status = "FAIL";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                // This path builds a UserData, not a MyData, and sets only status and message, so
                // no methodID is set.
                UserData response_data = new UserData();
                response_data.status = "FAIL";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
