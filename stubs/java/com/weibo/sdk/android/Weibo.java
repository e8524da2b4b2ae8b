/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 * Sign-in shows no page: it answers at once from the app key and redirect address it is given.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class Weibo
{
	/** Lifetime of a granted token, in seconds. */
	private static final long TOKEN_LIFETIME = 24 * 60 * 60;

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	private Weibo()
	{
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl)
	{
		if (instance == null)
		{
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/** Grants a token for the app key, or refuses through onWeiboException when there is none. */
	public void authorize(Context context, WeiboAuthListener listener)
	{
		if (TextUtils.isEmpty(appKey))
		{
			listener.onWeiboException(new WeiboException("{\"error\":\"invalid_client\",\"error_description\":\"no app key\"}"));
			return;
		}
		if (TextUtils.isEmpty(redirectUrl))
		{
			listener.onError(new WeiboDialogError("no redirect address"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "." + Integer.toHexString(redirectUrl.hashCode()) + "."
				+ Long.toHexString(System.currentTimeMillis()));
		values.putString("expires_in", Long.toString(TOKEN_LIFETIME));
		listener.onComplete(values);
	}
}
