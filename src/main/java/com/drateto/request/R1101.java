/*
 * Sends the request named by methodID and turns the asynchronous reply into a UserData for the
 * caller's IResponse. The factory builds the telegram body for that ID from kv, and the callback
 * attached before NetworkManagerV2.send handles the reply. A status of "1" fills the profile
 * fields and stores the returned Id in the shared AppInfo instance.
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

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1101 implements IRequest, Serializable {

	private static final long serialVersionUID = 2189541523888756259L;

	public R1101() {
	}

	@Override
	public void sendTelegram(final String methodID,
			Hashtable<String, String> kv, final IResponse response) {
		ITelegram telegram = TelegramFactory.getTelegram(methodID);
		MyPackage packe = new MyPackage();
		packe.telegram = telegram.getContent(kv);

		// 此處為收到Server回應後的處理
		packe.isLogin = true;
		packe.callback = new ICallback() {

			@Override
			public void callback(String josnSource) {
				JSONObject jsonObj = null;
				UserData data = new UserData();
				data.methodID = methodID;
				try {
					jsonObj = new JSONObject(josnSource);
				} catch (JSONException e) {
					// Unparsable text still reaches the caller as FAIL, with the method ID and raw
					// reply joined by a newline for tracing.
					data.status = "FAIL";
					data.message = AppInfo.josnError;
					data.josnSource = methodID + "\n" + josnSource;
					response.callback(data);
					return;
				}
				data.status = jsonObj.optString("Status");
				data.message = jsonObj.optString("Message");

				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";
					data.avatorImageUrl = jsonObj.optString("AvatorImageUrl");
					data.nickName = jsonObj.optString("NickName");
					data.id = jsonObj.optString("Id");
					// Only a success updates the shared ID, so a failed reply keeps the previous
					// value.
					AppInfo.getInstance().myID = data.id;
				} else {
					data.status = "FAIL";
				}
				response.callback(data);

			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				UserData data = new UserData();
				// Connection errors also yield FAIL; only the message is passed on, not the status
				// code.
				data.status = "FAIL";
				data.message = message;
				response.callback(data);
			}

		};
		// 傳送資料給Server
		NetworkManagerV2.send(packe);
	}
}
