/*
 * Sends a telegram for a method ID; the reply arrives through IResponse.
 */
package com.zenbetra.fragment;

import java.util.Hashtable;

public interface IRequest {
	/**
	 * 發送Telegram
	 */
	public void sendTelegram(String methodID, Hashtable<String, String> telegram, IResponse response);
}
