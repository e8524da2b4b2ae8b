/*
 * Sends the request named by methodID and reduces the server's reply to a status and message in a
 * UserData; no payload fields are read. The factory builds the telegram for that ID from kv, and
 * the reply arrives later through the attached callback.
 */
package com.drateto.request;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.drateto.util.AppInfo;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.UserData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1102 implements IRequest {

	public R1102() {
	}

	@Override
	public void sendTelegram(final String methodID,
			Hashtable<String, String> kv, final IResponse response) {
		ITelegram telegram = TelegramFactory.getTelegram(methodID);
		MyPackage packe = new MyPackage();
		packe.telegram = telegram.getContent(kv);

		// 此處為收到Server回應後的處理
		packe.callback = new ICallback() {

			@Override
			public void callback(String josnSource) {
				JSONObject jsonObj = null;
				UserData data = new UserData();
				data.methodID = methodID;
				try {
					jsonObj = new JSONObject(josnSource);
				} catch (JSONException e) {
					// Parse errors are reported as FAIL, carrying the method ID and the raw reply
					// on separate lines.
					data.status = "FAIL";
					data.message = AppInfo.josnError;
					data.josnSource = methodID + "\n" + josnSource;
					response.callback(data);
					return;
				}
				data.status = jsonObj.optString("Status");
				data.message = jsonObj.optString("Message");

				// Only "1" counts as success. Any other status, including a missing one read as
				// "", becomes FAIL, and the server's Message is kept.
				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";
				} else {
					data.status = "FAIL";
				}

				response.callback(data);
			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				UserData data = new UserData();
				data.status = "FAIL";
				data.message = message;
				response.callback(data);
			}

		};
		// 傳送資料給Server
		NetworkManagerV2.send(packe);
	}

}
