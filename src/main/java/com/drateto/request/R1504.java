/*
 * Sends the telegram chosen by method ID and passes the parsed reply to the caller's IResponse.
 * The package's callback parses the JSON. On Status "1" it iterates the "Subjects" array, and
 * ParseData.parseQA fills one Bundle per subject. A different status, malformed text or a network
 * failure yields a "FAIL" ResponseData. Each outcome is reported once through response.callback.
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

public class R1504 implements IRequest, Serializable {
	private static final long serialVersionUID = 4195166911676695485L;

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> content, final IResponse response) {
		ITelegram tele = TelegramFactory.getTelegram(methodID);
		MyPackage pack = new MyPackage();
		pack.telegram = tele.getContent(content);
		pack.callback = new ICallback() {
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
				// The empty Vector is in place before the branch, so both OK and FAIL results have
				// a non-null dataSet.
				data.dataSet = new Vector<>();

				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";

					JSONArray subjects = json.optJSONArray("Subjects");
					Bundle temp = null;
					// A missing "Subjects" array gives zero iterations, so the result is "OK" with
					// an empty dataSet.
					for (int i = 0; subjects != null && i < subjects.length(); i++) {
						temp = new Bundle();
						JSONObject subject = subjects.optJSONObject(i);
						ParseData.parseQA(temp, subject);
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
