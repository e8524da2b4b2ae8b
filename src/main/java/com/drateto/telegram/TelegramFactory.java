/*
 * Maps a method code to a new ITelegram whose getContent builds that request's body. For example,
 * "9001" returns a T9001, whose output starts with method=9001. Every call creates a fresh object,
 * so no telegram instance is shared between two requests.
 */
package com.drateto.telegram;

public class TelegramFactory {

	/**
	 * The tests run in order, and the first match wins. Matching ignores case, which only changes
	 * the outcome for CheckVersion, since the other codes are digits. A null method throws
	 * NullPointerException at the first equalsIgnoreCase.
	 */
	public static ITelegram getTelegram(String method) {
		if(method.equalsIgnoreCase("CheckVersion"))return new CheckVersion();
		if(method.equalsIgnoreCase("1101"))return new T1101();
		if(method.equalsIgnoreCase("1102"))return new T1102();
		if(method.equalsIgnoreCase("1103"))return new T1103();
		if(method.equalsIgnoreCase("1201"))return new T1201();
		if(method.equalsIgnoreCase("1202"))return new T1202();
		if(method.equalsIgnoreCase("1203"))return new T1203();
		if(method.equalsIgnoreCase("1204"))return new T1204();
		if(method.equalsIgnoreCase("1301"))return new T1301();
		if(method.equalsIgnoreCase("1401"))return new T1401();
		if(method.equalsIgnoreCase("1402"))return new T1402();
		if(method.equalsIgnoreCase("1403"))return new T1403();
		if(method.equalsIgnoreCase("1404"))return new T1404();
		if(method.equalsIgnoreCase("1405"))return new T1405();
		if(method.equalsIgnoreCase("1501"))return new T1501();
		if(method.equalsIgnoreCase("1502"))return new T1502();
		if(method.equalsIgnoreCase("1503"))return new T1503();
		if(method.equalsIgnoreCase("1504"))return new T1504();
		if(method.equalsIgnoreCase("1505"))return new T1505();
		if(method.equalsIgnoreCase("1601"))return new T1601();
		if(method.equalsIgnoreCase("1602"))return new T1602();
		if(method.equalsIgnoreCase("1603"))return new T1603();
		if(method.equalsIgnoreCase("1604"))return new T1604();
		if(method.equalsIgnoreCase("1605"))return new T1605();
		if(method.equalsIgnoreCase("1606"))return new T1606();
		if(method.equalsIgnoreCase("1701"))return new T1701();
		if(method.equalsIgnoreCase("1702"))return new T1702();
		if(method.equalsIgnoreCase("1703"))return new T1703();
		if(method.equalsIgnoreCase("1704"))return new T1704();
		if(method.equalsIgnoreCase("1705"))return new T1705();
		if(method.equalsIgnoreCase("1706"))return new T1706();		
		if(method.equalsIgnoreCase("1707"))return new T1707();
		if(method.equalsIgnoreCase("1708"))return new T1708();
		if(method.equalsIgnoreCase("1709"))return new T1709();
		if(method.equalsIgnoreCase("9001"))return new T9001();
		if(method.equalsIgnoreCase("9002"))return new T9002();
		if(method.equalsIgnoreCase("9003"))return new T9003();
		if(method.equalsIgnoreCase("9004"))return new T9004();
		
		// Reached for any code not listed, for example "9005", so callers must handle a null
		// result before calling getContent.
		return null;
	}
	
}
