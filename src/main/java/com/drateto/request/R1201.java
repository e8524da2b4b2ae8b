/*
 * Sends the request named by methodID and reports only whether the server accepted it, through a
 * MyData status and message. The factory builds the telegram for that ID from kv, and the attached
 * callback handles the reply later.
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
import com.zenbetra.fragment.ResponseData;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class R1201 implements IRequest, Serializable {

	private static final long serialVersionUID = -6761412699992614396L;

	public R1201() {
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
					// On unparsable text, the method ID and raw reply are kept together, separated
					// by a newline.
					data.josnSource = methodID + "\n" + josnSource;
					response.callback(data);
					return;
				}
				data.status = jsonObj.optString("Status");
				data.message = jsonObj.optString("Message");

				// Any status but "1", including a missing one read as "", is turned into FAIL.
				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";
				} else {
					data.status = "FAIL";
				}
				response.callback(data);

			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				// This path builds a ResponseData rather than a MyData, so the caller receives a
				// different class on connection failure than on a server reply.
				ResponseData data = new ResponseData();
				data.status = "FAIL";
				data.message = message;
				response.callback(data);
			}
		};
		// 傳送資料給Server
		NetworkManagerV2.send(write);

	}
}
