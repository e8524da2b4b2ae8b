/*
 * Sends the request named by methodID and passes the server's status and message back in a MyData;
 * only status "1" is rewritten, to OK. The factory builds the telegram for that ID from kv, and
 * the callback attached before sending handles the reply.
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

public class R1202 implements IRequest, Serializable {

	private static final long serialVersionUID = 4267531820889968784L;

	public R1202() {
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
					data.status = "FAIL";
					data.message = AppInfo.josnError;
					data.josnSource = methodID + "\n" + josnSource;
					response.callback(data);
					return;
				}
				data.status = jsonObj.optString("Status");
				data.message = jsonObj.optString("Message");

				// With no else branch, any other status is passed on as sent: "0" stays "0", and a
				// missing Status arrives as "". Only a parse error yields FAIL.
				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";
				}
				response.callback(data);

			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				MyData data = new MyData();
				// Connection failures report "0" rather than "FAIL", the same value a server-sent
				// "0" would give.
				data.status = "0";
				data.message = message;
				response.callback(data);
			}
		};
		// 傳送資料給Server
		NetworkManagerV2.send(write);

	}
}
