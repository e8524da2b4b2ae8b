/*
 * Holds one POST request's query text, form fields and result callback.
 */
package com.drateto.network;

import java.util.Hashtable;

public class PostPackage
{
	public String telegram;
	public Hashtable<String, String> kv;
	public ICallback callback;
}
