/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

/** A token and its absolute expiry time in milliseconds. */
public class Oauth2AccessToken
{
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken()
	{
	}

	/** expiresIn is in seconds from now; a missing or unreadable value leaves it expired. */
	public Oauth2AccessToken(String token, String expiresIn)
	{
		setToken(token);
		try
		{
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
		catch (NumberFormatException e)
		{
			expiresTime = 0;
		}
	}

	/** Valid while it has a token and has not expired. */
	public boolean isSessionValid()
	{
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token == null ? "" : token;
	}

	public long getExpiresTime()
	{
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime)
	{
		this.expiresTime = expiresTime;
	}
}
