/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 */
package com.weibo.sdk.android;

/** A refused request; the message is the service's JSON error body ({"error": ...}). */
public class WeiboException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeiboException(String message)
	{
		super(message);
	}
}
