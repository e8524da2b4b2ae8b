/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/** The outcome of an API request. */
public interface RequestListener
{
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
