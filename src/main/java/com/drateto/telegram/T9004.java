/*
 * Returns the bare text method=9004 for any input; kv is never read.
 */
package com.drateto.telegram;

import java.util.Hashtable;

public class T9004 implements ITelegram {

	@Override
	public String getContent(Hashtable<String, String> kv) {
		
		StringBuilder telegram = new StringBuilder();
		
		telegram.append("method=").append("9004");
		
		return telegram.toString();
		
	}
	
}
