/*
 * Builds the telegram for the given method ID, queues it with NetworkManagerV2 and translates the
 * JSON reply into a ResponseData for the caller. The callback stored on the package does the
 * translation. Status "1" becomes "OK", and each "Records" element is filled into a Bundle by
 * ParseData.parseCompanyFollowedRecord. Every other case becomes "FAIL", including a bad status,
 * unparseable text or a network error. Results go back only through the supplied IResponse.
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

public class R1404 implements IRequest, Serializable {
	private static final long serialVersionUID = 456674519515719994L;

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> content, final IResponse response) {
		ITelegram tele = TelegramFactory.getTelegram(methodID);
		MyPackage pack = new MyPackage();
		pack.telegram = tele.getContent(content);
		pack.callback = new ICallback() {
			// Transport errors skip parsing entirely and report the network layer's message with
			// status "FAIL".
			@Override
			public void exception(ConnectStatusCode instatus, String message) {
				ResponseData data = new ResponseData();
				data.status = "FAIL";
				data.message = message;
				response.callback(data);
			}

			@Override
			public void callback(String jsonStr) {
				JSONObject json = null;
				ResponseData data = new ResponseData();
				data.methodID = methodID;
				try {
					json = new JSONObject(jsonStr);
				} catch (JSONException e) {
					data.status = "FAIL";
					data.message = AppInfo.josnError;
					data.josnSource = methodID + "\n" + jsonStr;
					response.callback(data);
					return;
				}
				data.status = json.optString("Status");
				data.message = json.optString("Message");
				data.dataSet = new Vector<Bundle>();

				// For example, "Status":"1" is rewritten to "OK", while "Status":"0" or a missing
				// Status is rewritten to "FAIL" below.
				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";

					JSONArray record = json.optJSONArray("Records");
					Bundle temp = null;

					for (int i = 0; record != null && i < record.length(); i++) {
						temp = new Bundle();
						ParseData.parseCompanyFollowedRecord(temp, record.optJSONObject(i));
						data.dataSet.add(temp);
					}

				} else {
					data.status = "FAIL";
				}

				response.callback(data);
			}

		};

		NetworkManagerV2.send(pack);
	}
}
