/*
 * Holds one GET request's query text, callback, address choice and login flag.
 */
package com.drateto.network;

public class MyPackage
{
	public String telegram;
	public ICallback callback;
	public int connectType;
	public boolean isLogin;
}
