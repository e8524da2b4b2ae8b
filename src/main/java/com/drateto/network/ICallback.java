/*
 * Receives the outcome of one request: the response body or a failure code.
 */
package com.drateto.network;

public interface ICallback
{
	public void callback(String responseText);
	public void exception(ConnectStatusCode statusCode, String message);
}
