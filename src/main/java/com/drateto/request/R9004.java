/*
 * Posts a telegram together with the raw kv pairs through NetworkManagerV2 using a PostPackage.
 * The reply is discarded.
 */
package com.drateto.request;

import com.drateto.network.ConnectStatusCode;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManagerV2;
import com.drateto.network.PostPackage;
import com.drateto.telegram.ITelegram;
import com.drateto.telegram.TelegramFactory;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;

import java.util.Hashtable;

public class R9004 implements IRequest {

	@Override
	public void sendTelegram(final String methodID, Hashtable<String, String> kv, final IResponse response) {
		final ITelegram telegram = TelegramFactory.getTelegram(methodID);

		PostPackage pack = new PostPackage();
		pack.telegram = telegram.getContent(kv);
		pack.kv = kv;
		pack.callback = new ICallback() {
			@Override
			public void callback(String source) {
				// The body is ignored. Success and failure both report null to the caller, so the
				// response cannot tell them apart.
				response.callback(null);
			}
			
			@Override
			public void exception(ConnectStatusCode status, String message) {
				response.callback(null);
			}
		};

		NetworkManagerV2.send(pack);
	}

}
