/*
 * Sends a request for a method ID and hands a parsed P9002.Data to the caller's IResponse. Unlike
 * the other requests, the reply is not parsed inline but by the IParse that ParseFactory returns
 * for the same method ID.
 */
package com.drateto.request;

import android.os.Bundle;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.MyPackage;
import com.drateto.network.NetworkManagerV2;
import com.drateto.parse.IParse;
import com.drateto.parse.MyData;
import com.drateto.parse.P9002;
import com.drateto.parse.ParseFactory;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;

import java.io.Serializable;
import java.util.Hashtable;

public class R9002 implements IRequest, Serializable {
	private static final long serialVersionUID = 4204860180105586476L;

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> kv, final IResponse response) {
		final ITelegram telegram = TelegramFactory.getTelegram(methodID);

		MyPackage pack = new MyPackage();
		pack.telegram = telegram.getContent(kv);
		pack.callback = new ICallback() {
			@Override
			public void callback(String source) {
				IParse parser = ParseFactory.getParser(methodID);
				// The parser registered for methodID must return a P9002.Data, or this cast
				// throws.
				P9002.Data data = (P9002.Data) parser.parse(source);
				if (data.status.equalsIgnoreCase("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("IsEnable", data.isEnable);
				} else {
					// A failed Status is rewritten to "FAIL". On success the status keeps its
					// parsed value "1" and is not rewritten to "OK".
					data.status = "FAIL";
				}
				
				response.callback(data);
			}
			
			@Override
			public void exception(ConnectStatusCode status, String message) {
				// This path sends a plain MyData, so the response receives a different type than
				// on the success path.
				MyData data = new MyData();
				data.status = "FAIL";
				data.message = message;
				
				response.callback(data);
			}
		};

		NetworkManagerV2.send(pack);
	}

}
