/*
 * Sends the request named by methodID and hands the server's status and message back in a MyData,
 * rewriting only status "1" to OK. The factory builds the telegram body for that ID from kv, and
 * the attached callback processes the reply asynchronously.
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

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1203 implements IRequest {

	public R1203() {
	}

	@Override
	public void sendTelegram(final String methodID,
			Hashtable<String, String> kv, final IResponse response) {
		ITelegram telegram = TelegramFactory.getTelegram(methodID);
		MyPackage write = new MyPackage();
		write.telegram = telegram.getContent(kv);

		// 此處為收到Server回應後的處理
		write.callback = new ICallback() {

			@Override
			public void callback(String josnSource) {
				JSONObject jsonObj = null;
				MyData data = new MyData();
				data.methodID = methodID;
				try {
					jsonObj = new JSONObject(josnSource);
				} catch (JSONException e) {
					// Parse errors give FAIL, with the method ID and raw reply stored on two
					// lines.
					data.status = "FAIL";
					data.message = AppInfo.josnError;
					data.josnSource = methodID + "\n" + josnSource;
					response.callback(data);
					return;
				}
				data.status = jsonObj.optString("Status");
				data.message = jsonObj.optString("Message");

				// Statuses other than "1" are left as received, so callers may see "OK", "FAIL",
				// "0", "" or any other server value.
				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";
				}
				response.callback(data);

			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				MyData data = new MyData();
				data.status = "0";
				data.message = message;
				response.callback(data);
			}
		};
		// 傳送資料給Server
		NetworkManagerV2.send(write);

	}
}
