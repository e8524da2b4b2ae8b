/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo), not the real SDK. Written from the
 * app's callers (QuestionContent, QQWeibo, QQAccessTokenKeeper, Utility); no network.
 * Shows no web page: it answers at once from the OAuthV2 it is given in the extra "oauth" and
 * finishes with result code 2 and that OAuthV2 in "oauth", authorized when it names an app key.
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity
{
	/** The result code of a finished sign-in, whatever its outcome (see OAuthV2.getStatus). */
	public static final int RESULT_CODE = 2;

	/** Lifetime of a granted token, in seconds. */
	private static final long TOKEN_LIFETIME = 7 * 24 * 60 * 60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		setContentView(text);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oAuth == null)
		{
			text.setText("Tencent Weibo: nothing to sign in");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (TextUtils.isEmpty(oAuth.getClientId()))
		{
			oAuth.setStatus(1);
			text.setText("Tencent Weibo: sign-in refused, no app key");
		}
		else
		{
			oAuth.setAccessToken(oAuth.getClientId() + "." + Integer.toHexString(String.valueOf(oAuth.getRedirectUri()).hashCode())
					+ "." + Long.toHexString(System.currentTimeMillis()));
			oAuth.setExpiresIn(Long.toString(TOKEN_LIFETIME));
			oAuth.setStatus(0);
			text.setText("Tencent Weibo: signed in");
		}
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
