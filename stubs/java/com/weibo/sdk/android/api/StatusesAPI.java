/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 * Posting answers from the text and token it is given.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI
{
	private static final AtomicLong lastId = new AtomicLong();

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken)
	{
		this.accessToken = accessToken;
	}

	/** Posts content at lat/lon; the reply echoes the new status, or onError gives {"error": ...}. */
	public void update(String content, String lat, String lon, RequestListener listener)
	{
		// The listener is called at once on the caller's thread, before update returns, unlike the
		// Sina SDK, which runs the request on a background thread and calls the listener there.
		try
		{
			if (accessToken == null || !accessToken.isSessionValid())
			{
				listener.onError(new WeiboException(error("invalid_access_token")));
			}
			else if (content == null || content.trim().length() == 0)
			{
				listener.onError(new WeiboException(error("content is empty")));
			}
			else if (content.length() > 140)
			{
				listener.onError(new WeiboException(error("text too long, please input text less than 140 characters!")));
			}
			else
			{
				JSONObject status = new JSONObject();
				status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
				status.put("id", Long.toString(lastId.incrementAndGet()));
				status.put("text", content);
				status.put("lat", lat);
				status.put("lon", lon);
				listener.onComplete(status.toString());
			}
		}
		catch (JSONException e)
		{
			listener.onError(new WeiboException(e.getMessage()));
		}
	}

	private static String error(String message) throws JSONException
	{
		return new JSONObject().put("error", message).toString();
	}
}
