/*
 * Sends the request named by methodID and turns a successful reply into a list of
 * question-and-answer bundles in a ResponseData. ParseData.parseQA flattens each element of the
 * Subjects array into its own Bundle, keeping the array order. Status "1" becomes OK and anything
 * else FAIL; parse and connection failures also reach the caller as FAIL.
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

public class R1301 implements IRequest, Serializable {

	private static final long serialVersionUID = 7924393483249623473L;

	public R1301() {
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
				ResponseData data = new ResponseData();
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

				// Created before the status check, so a FAIL reply from the server still carries
				// an empty list. The parse-error and connection paths do not set dataSet here.
				data.dataSet = new Vector<Bundle>();

				if (data.status.equalsIgnoreCase("1")) {
					data.status = "OK";
					// Expects Subjects on success. optJSONArray returns null when the key is
					// absent, which reads as an empty list.
					JSONArray subjects = jsonObj.optJSONArray("Subjects");

					// For a non-object entry, optJSONObject returns null, and parseQA turns that
					// into an empty bundle that is still added. So three entries always yield
					// three bundles.
					for (int i = 0; subjects != null && i < subjects.length(); i++) {
						Bundle bundle = new Bundle();
						bundle = ParseData.parseQA(bundle,
								subjects.optJSONObject(i));
						data.dataSet.add(bundle);
					}

				} else {
					data.status = "FAIL";
				}

				response.callback(data);
			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				ResponseData data = new ResponseData();
				data.status = "FAIL";
				data.message = message;
				response.callback(data);
			}
		};
		// 傳送資料給Server
		NetworkManagerV2.send(packe);
	}

}
