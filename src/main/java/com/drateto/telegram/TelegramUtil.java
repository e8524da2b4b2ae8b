/*
 * Builds the shared tail of a request body: three "&"-prefixed pairs carrying the session id, user
 * id and password. The values are read from AppInfo at call time, and the tail is meant to be
 * appended after the method's own fields.
 */
package com.drateto.telegram;

import com.drateto.util.AppInfo;
import com.drateto.util.Utility;

public class TelegramUtil {

	public static String commonTag(){
		
		AppInfo appInfo = AppInfo.getInstance();
		StringBuilder telegram = new StringBuilder();
		telegram.append("&SessionId=").append(Utility.getString(appInfo.sessionID));
		telegram.append("&UserId=").append(Utility.getString(appInfo.userID));
		telegram.append("&Password=").append(Utility.getString(appInfo.passwd));
		
		return telegram.toString();
	}
	
}
