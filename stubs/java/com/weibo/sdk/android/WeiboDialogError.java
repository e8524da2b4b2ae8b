/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 */
package com.weibo.sdk.android;

/** The sign-in page could not be shown or answered with an error. */
public class WeiboDialogError extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message)
	{
		super(message);
	}
}
