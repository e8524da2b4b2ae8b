/*
 * Sends the request produced by the telegram for methodID and hands the JSON reply to the caller
 * as a MyData carrying status and message. NetworkManagerV2 delivers the reply text, or a
 * connection error, to the ICallback placed on the MyPackage before send. Unparseable replies
 * report "FAIL" with the method id and raw reply in josnSource. A Status of "1" becomes "OK", and
 * any other value is forwarded unchanged. Connection errors report "0" with the network message.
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

public class R1605 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 6489784213791116633L;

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
                    // Text that is not a JSON object throws here; the catch reports and returns,
                    // so root is never used while null.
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

                // For example, a Status of "1" is passed on as "OK", while "2" stays "2" and a
                // missing key stays the empty string from optString.
                if(response_data.status.equalsIgnoreCase("1"))
                    response_data.status = "OK";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                MyData response_data = new MyData();
                // Connection errors are reported as status "0" and carry no methodID.
                response_data.status = "0";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
