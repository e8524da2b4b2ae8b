/*
 * Stores a Tencent Weibo `OAuthV2` token in the private preferences file "qq_weibo_token".
 * `saveOAuth` Java-serializes the object, Base64-encodes it under "oAuth", and records an absolute
 * expiry time in milliseconds under "expiresIn". `readOAuth` reverses that encoding,
 * `isSessionValid` compares the stored expiry with the current time, and `clear` empties the file.
 */
package com.drateto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class QQAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "qq_weibo_token";

	public static boolean isSessionValid(Context context,OAuthV2 oAuth) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as 0, so the session is invalid until a token has been saved.
		long expiresIn = pref.getLong("expiresIn", 0);
		
		// The stored expiry is checked together with the passed-in object, not with the token held
		// in preferences.
		return oAuth != null && System.currentTimeMillis() < expiresIn;
	}
	
	public static void saveOAuth(Context context,OAuthV2 oAuthV2)
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(oAuthV2); 
		    // Base64 DEFAULT output may contain line breaks, which decoding with DEFAULT in
		    // readOAuth accepts.
		    String oAuth_Base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("oAuth", oAuth_Base64);  
			// The expiry value is treated as seconds and converted to milliseconds; for example,
			// "7200" stores now + 7,200,000.
			editor.putLong("expiresIn", System.currentTimeMillis() + Long.parseLong(oAuthV2.getExpiresIn()) * 1000);
			// commit writes synchronously, so the token is on disk before this method returns.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	public static OAuthV2 readOAuth(Context context)
	{
		OAuthV2 oAuth=null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String oAuthBase64 = pref.getString("oAuth",null);
		if(oAuthBase64 != null){
			byte[] base64Bytes = Base64.decode(oAuthBase64.getBytes(), Base64.DEFAULT);  
		      ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		      ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				// Any failure leaves oAuth null, so an unreadable token looks the same to callers
				// as no token at all.
				oAuth = (OAuthV2) ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return oAuth;
	}
	
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Clearing removes "expiresIn" as well, so isSessionValid returns false afterwards.
		editor.clear();
		editor.commit();
	}
}
