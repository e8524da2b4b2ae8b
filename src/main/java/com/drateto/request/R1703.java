/*
 * Sends one request and returns the JSON reply as a ResponseData holding a single Bundle instead
 * of a list. The telegram for methodID builds the body from kv. The ICallback placed on the
 * MyPackage before NetworkManagerV2.send receives either the reply text or a connection error. A
 * Status of "1" reports "OK" and fills the Bundle from the InvestorDetail object using
 * ParseData.parseInvestorDetail. Other Status values, unparseable JSON and connection errors
 * report "FAIL".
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

import org.json.JSONException;
import org.json.JSONObject;

public class R1703 implements IRequest, Serializable
{
    /**
     * Fixed serialization version id; changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = -1806365633513801686L;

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
                    // On a JSONException the catch stores the method id and raw reply in
                    // josnSource, reports FAIL and returns, so root is never used while null.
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
                // Created before the status check, so a FAIL reply still carries an empty Bundle
                // in data.
                response_data.data = new Bundle();

                if(response_data.status.equalsIgnoreCase("1"))
                {
                    response_data.status = "OK";
                    // The empty Bundle is passed in, and data is then replaced by whatever Bundle
                    // parseInvestorDetail returns. optJSONObject gives null when InvestorDetail is
                    // missing or is not an object.
                    response_data.data = ParseData.parseInvestorDetail(response_data.data, root.optJSONObject("InvestorDetail"));
                }
                else
                    response_data.status = "FAIL";
                response.callback(response_data);
            }

            @Override
            public void exception(ConnectStatusCode code, String message)
            {
                ResponseData response_data = new ResponseData();
                // Connection failures carry only status and message; data and methodID are not
                // set.
                response_data.status = "FAIL";
                response_data.message = message;
                response.callback(response_data);
            }
        };
        NetworkManagerV2.send(pak);
    }
}
