/*
 * Sends a telegram chosen by method ID and hands the parsed reply to the caller's IResponse. The
 * callback assigned to the package builds a ResponseData from the reply. When Status is "1", each
 * entry of "Records" becomes one Bundle via ParseData.parseInvestorFollowedRecord, in array order.
 * Any other status, a JSON parse error or a network exception yields a "FAIL" result instead. The
 * caller receives every outcome through response.callback rather than an exception.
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

public class R1403 implements IRequest, Serializable {
	private static final long serialVersionUID = -7467586019443746979L;

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> content, final IResponse response) {
		ITelegram tele = TelegramFactory.getTelegram(methodID);
		MyPackage pack = new MyPackage();
		pack.telegram = tele.getContent(content);
		pack.callback = new ICallback() {
			// The message from the network layer becomes the caller-visible message, and no method
			// ID is attached.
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

				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";

					JSONArray record = json.optJSONArray("Records");
					Bundle temp = null;

					// With three records, dataSet ends with three Bundles in the same order. A
					// null array gives zero iterations.
					for (int i = 0; record != null && i < record.length(); i++) {
						temp = new Bundle();

						ParseData.parseInvestorFollowedRecord(temp, record.optJSONObject(i));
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
