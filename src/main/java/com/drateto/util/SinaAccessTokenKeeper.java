/*
 * Saves, restores and wipes one OAuth2 token in a private SharedPreferences file. The file holds
 * two keys, "token" and "expiresTime". readAccessToken rebuilds a token object from whatever was
 * last written with keepAccessToken.
 */
package com.drateto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo token and its absolute expiry time (ms) in private preferences, beside
 * QQAccessTokenKeeper's.
 */
public class SinaAccessTokenKeeper {
	/**
	 * All three methods open the same file, so a change to this name makes any earlier saved token
	 * unreadable.
	 */
	private static final String PREFERENCES_NAME = "sina_weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously and returns whether the write succeeded, and that result is
		// ignored here.
		editor.commit();
	}

	/** Never null: with nothing kept, the token is empty and not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		token.setToken(pref.getString("token", ""));
		// The defaults of an empty string and expiry 0 apply when nothing has been kept or after
		// clear.
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// This removes every key in the file, both the token and its expiry.
		editor.clear();
		editor.commit();
	}
}
