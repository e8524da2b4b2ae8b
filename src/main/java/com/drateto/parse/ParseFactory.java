/*
 * Maps a method ID, compared ignoring case, to a new parser; unknown IDs return null, and a null
 * ID throws NullPointerException.
 */
package com.drateto.parse;

/**
 * 產生剖析器的工廠
 */
public class ParseFactory {
	public static IParse getParser(String methodID) {
		if (methodID.equalsIgnoreCase("CheckVersion")) {
			return new PCheckVersion();
		} else if (methodID.equalsIgnoreCase("1707")) {
			return new P1707();
		} else if (methodID.equalsIgnoreCase("9001")) {
			return new P9001();
		} else if (methodID.equalsIgnoreCase("9002")) {
			return new P9002();
		} 
		return null;
	}
}
