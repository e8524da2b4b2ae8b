/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo), not the real SDK. Written from the
 * app's callers (QuestionContent, QQWeibo, QQAccessTokenKeeper, Utility); no network.
 */
package com.tencent.weibo.oauthv2;

/** Holds the shared HTTP client of the sign-in requests. */
public class OAuthV2Client
{
	private static final QHttpClient client = new QHttpClient();

	public static QHttpClient getQHttpClient()
	{
		return client;
	}

	/** The stand-in opens no connections, so there is nothing to close. */
	public static class QHttpClient
	{
		public void shutdownConnection()
		{
		}
	}
}
