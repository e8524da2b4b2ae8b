/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo), not the real SDK. Written from the
 * app's callers (QuestionContent, QQWeibo, QQAccessTokenKeeper, Utility); no network.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * The sign-in state passed to and back from OAuthV2AuthorizeWebView. Status 0 means
 * authorized (an access token and its lifetime in seconds are set); 1 means not authorized.
 */
public class OAuthV2 implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String redirectUri;
	private String clientId;
	private String clientSecret;
	private String accessToken;
	private String expiresIn;
	private int status = 1;

	public OAuthV2(String redirectUri)
	{
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri()
	{
		return redirectUri;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret)
	{
		this.clientSecret = clientSecret;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	/** Lifetime of the access token in seconds, as text. */
	public String getExpiresIn()
	{
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn)
	{
		this.expiresIn = expiresIn;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
