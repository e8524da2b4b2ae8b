/*
 * Sends the telegram for the given method ID and turns the reply into a ResponseData passed to the
 * caller's IResponse. The package's callback parses the JSON. When Status is "1", each "Records"
 * entry is converted into a Bundle with ParseData.parseCompanyReplyRateRecord. A non-"1" status,
 * malformed JSON or a network exception produces a "FAIL" result. The message comes from the
 * server, the network layer or AppInfo.josnError respectively.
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

public class R1405 implements IRequest, Serializable {
	private static final long serialVersionUID = -1052761162590925611L;

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> content, final IResponse response) {
		ITelegram tele = TelegramFactory.getTelegram(methodID);
		MyPackage pack = new MyPackage();
		pack.telegram = tele.getContent(content);
		pack.callback = new ICallback() {
			// Called instead of callback when the request cannot complete, so no JSON is available
			// to parse.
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
				// dataSet is created before the status check, so a FAIL reply still carries an
				// empty Vector rather than none.
				data.dataSet = new Vector<Bundle>();

				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";

					JSONArray record = json.optJSONArray("Records");
					Bundle temp = null;

					for (int i = 0; record != null && i < record.length(); i++) {
						temp = new Bundle();

						ParseData.parseCompanyReplyRateRecord(temp, record.optJSONObject(i));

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
