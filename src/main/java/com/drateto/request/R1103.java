/*
 * Sends the request named by methodID and maps a successful reply to a UserData holding the user's
 * profile counters and text fields. The factory builds the telegram body for that ID from kv, and
 * the callback attached before sending handles the reply asynchronously. Status "1" becomes OK and
 * anything else FAIL; transport and parse failures also reach the caller as FAIL.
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

public class R1103 implements IRequest, Serializable {

	private static final long serialVersionUID = 4011045334266112643L;

	public R1103() {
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
					// Unparsable text keeps the method ID and the raw reply, separated by a
					// newline, in josnSource.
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
					// Counts are kept as strings exactly as sent. A missing key becomes "", not
					// "0", so a caller parsing them as numbers meets an empty string.
					data.followedInvestorCount = jsonObj.optString("FollowedInvestorCount");
					data.followedCompanyCount = jsonObj.optString("FollowedCompanyCount");
					data.beFollowedCount = jsonObj.optString("BeFollowedCount");
					data.questionCount = jsonObj.optString("QuestionCount");
					data.city = jsonObj.optString("City");
					data.occupation = jsonObj.optString("Occupation");
					data.selfDescription = jsonObj.optString("SelfDescription");
					data.userType = jsonObj.optString("UserType");
					data.followedCount = jsonObj.optString("FollowedCount");
				} else {
					data.status = "FAIL";
				}
				response.callback(data);

			}

			@Override
			public void exception(ConnectStatusCode code, String message) {
				// The connect status code is dropped; only the network layer's message is passed
				// on.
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
