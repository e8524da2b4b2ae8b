/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), not the real SDK. Written from the
 * app's callers (QuestionContent, SinaWeibo, SinaAccessTokenKeeper); no network.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/** The outcome of Weibo.authorize. */
public interface WeiboAuthListener
{
	/** values holds "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
