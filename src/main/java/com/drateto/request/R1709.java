/*
 * Fetches a single question record for a method ID and returns it through the caller's IResponse.
 * The reply's "Subject" object is parsed into one Bundle, which is exposed both as data.data and
 * as the only element of data.dataSet. Parse failures and transport failures both come back as
 * FAIL, each through exactly one response.callback call.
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
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class R1709 implements IRequest, Serializable {
	private static final long serialVersionUID = -7992927893412250161L;

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> kv, final IResponse response) {
		final ITelegram telegram = TelegramFactory.getTelegram(methodID);

		MyPackage pack = new MyPackage();
		pack.telegram = telegram.getContent(kv);
		pack.callback = new ICallback() {
			@Override
			public void callback(String source) {
				ResponseData data = new ResponseData();
				data.methodID = methodID;
				
				JSONObject json;
				try {
					json = new JSONObject(source);
				} 
				catch (JSONException e) {
					data.status = "FAIL";
					data.message = AppInfo.josnError;
					data.josnSource = methodID + "\n" + source;
					
					response.callback(data);
					
					return;
				}
				
				data.status = json.optString("Status");
				data.message = json.optString("Message");
				
				// data.data starts as an empty Bundle, so a FAIL reply still carries a non-null
				// data. dataSet is assigned only on success.
				data.data = new Bundle();
				if (data.status.equalsIgnoreCase("1")){
					data.status = "OK";
					
					// The Bundle returned by parseQA replaces data.data, and that same object is
					// wrapped as the single dataSet entry. Callers reading either field therefore
					// see the same record.
					data.data = ParseData.parseQA(data.data, json.optJSONObject("Subject"));
					data.dataSet = new Vector<Bundle>(Collections.singletonList(data.data));
				}
				else{
					// Any Status other than "1" ends here as "FAIL", with the server's Message
					// kept.
					data.status = "FAIL";
				}
				
				response.callback(data);
			}
			
			@Override
			public void exception(ConnectStatusCode status, String message) {
				ResponseData data = new ResponseData();
				data.status = "FAIL";
				data.message = message;
				
				response.callback(data);
			}
		};

		NetworkManagerV2.send(pack);
	}

}
