/*
 * Sends one request whose body the telegram for methodID builds from kv and passes the JSON reply
 * back as a MyData with status and message. The reply is handled in the ICallback stored on the
 * MyPackage, so it must be set before NetworkManagerV2.send. A reply that does not parse reports
 * "FAIL" and keeps the method id and raw text in josnSource. A Status of "1" is rewritten to "OK",
 * other values are passed on as received, and connection errors report "0".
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

public class R1604 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = -3814980806002339833L;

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
                    // A parse failure returns from the catch, so the Status and Message lookups
                    // never see a null root.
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

                // Only "1" is rewritten; for example, a Status of "5" reaches the caller as "5",
                // and a missing one as an empty string.
                if(response_data.status.equalsIgnoreCase("1"))
                    response_data.status = "OK";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                MyData response_data = new MyData();
                // Connection errors report status "0" with the network message; methodID is not
                // set.
                response_data.status = "0";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
