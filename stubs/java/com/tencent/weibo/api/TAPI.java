/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo), not the real SDK. Written from the
 * app's callers (QuestionContent, QQWeibo, QQAccessTokenKeeper, Utility); no network.
 * Posting answers from the text and sign-in it is given, in the JSON reply the callers read
 * (ret, errcode, msg, seqid, data.id, data.time).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class TAPI
{
	private static final AtomicLong lastId = new AtomicLong();

	private boolean shutdown;

	/** oauthVersion names the sign-in scheme; the callers pass "2.a" (OAuth 2, all this knows). */
	public TAPI(String oauthVersion)
	{
	}

	/** Posts content; format must be "json". */
	public String add(OAuthV2 oAuth, String format, String content, String clientIp) throws Exception
	{
		return post(oAuth, format, content, clientIp);
	}

	/** Posts content as add does; picPath is not read. */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientIp, String picPath)
			throws Exception
	{
		return post(oAuth, format, content, clientIp);
	}

	public void shutdownConnection()
	{
		shutdown = true;
	}

	private String post(OAuthV2 oAuth, String format, String content, String clientIp)
			throws JSONException
	{
		if (shutdown)
		{
			throw new IllegalStateException("connection shut down");
		}
		if (!"json".equalsIgnoreCase(format))
		{
			throw new IllegalArgumentException("unsupported format " + format);
		}
		// seqid and data.id come from one counter shared by all instances of this stub; the real
		// SDK returns the reply the Weibo service sends.
		long seqId = lastId.incrementAndGet();
		JSONObject reply = new JSONObject();
		reply.put("seqid", Long.toString(seqId));
		if (oAuth == null || oAuth.getStatus() != 0 || oAuth.getAccessToken() == null)
		{
			return fail(reply, 3, "check sign error");
		}
		if (content == null || content.trim().length() == 0)
		{
			return fail(reply, 1, "content is empty");
		}
		if (content.length() > 140)
		{
			return fail(reply, 1, "content is too long");
		}
		reply.put("ret", "0");
		reply.put("errcode", "0");
		reply.put("msg", "ok");
		JSONObject data = new JSONObject();
		data.put("id", Long.toString(seqId));
		data.put("time", Long.toString(System.currentTimeMillis() / 1000));
		data.put("text", content);
		data.put("from_ip", clientIp == null ? "" : clientIp);
		reply.put("data", data);
		return reply.toString();
	}

	private static String fail(JSONObject reply, int ret, String msg) throws JSONException
	{
		reply.put("ret", Integer.toString(ret));
		reply.put("errcode", Integer.toString(ret));
		reply.put("msg", msg);
		reply.put("data", JSONObject.NULL);
		return reply.toString();
	}
}
