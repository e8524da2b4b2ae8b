/*
 * Sends one GET request per write() on a new thread and reports the outcome to the caller's
 * ICallback. write() copies a MyPackage's query text and callback into a fresh Http and starts it.
 * run() appends the text to a fixed base address and passes either the body of a 200 response, or
 * a ConnectStatusCode with a message, to the callback.
 */
package com.drateto.network;

import android.os.Process;

import com.drateto.util.DratetoLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class Http implements Runnable
{
	/**
	 * Both limits are in milliseconds: 30000 gives 30 seconds to connect and 30 seconds without
	 * data while reading.
	 */
	private static final int connectTimeout = 30000 * 1;
	private static final int readTimeout = 30000 * 1;

	private static final String serverIP = "http://10.10.12.56:8068/IRSSE/Service.ashx?";

	private String telegram;
	private ICallback callback;

	public void write(MyPackage myPackage)
	{
		// run() reads both fields, so they are set before the thread starts, on an instance of
		// its own so that a later write() cannot change them.
		Http http = new Http();
		http.telegram = myPackage.telegram;
		http.callback = myPackage.callback;
		
		new Thread(http).start(); 
	}

	@Override
	public void run()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// http get 请求
		HttpGet get = new HttpGet(serverIP + telegram); 
		DratetoLog.d(DratetoLog.TELEGRAM_LOG, "url==" + serverIP + telegram);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		httpClient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, readTimeout);
		try
		{
			HttpResponse response = httpClient.execute(get);
			// Only 200 counts as success; a 404, for example, reaches exception() with a status
			// line such as "HTTP/1.1 404 Not Found".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String responseText = EntityUtils.toString(response.getEntity());   
				callback.callback(responseText);
			}
			else
			{
				callback.exception(ConnectStatusCode.HTTP_FAIL_CODE, response.getStatusLine().toString());
			}	
		}
		catch (ClientProtocolException e) //装置端通信协定错误！	
		{
			callback.exception(ConnectStatusCode.PROTOCOL_EXCEPTION, "装置端通信协定错误！");
		}  
		catch (ParseException e) //部析通信协定错误！  
		{
			callback.exception(ConnectStatusCode.PARSE_EXCEPTION, "部析通信协定错误！");
		}  
		catch (ConnectTimeoutException e) //连线超时
		{
			callback.exception(ConnectStatusCode.CONNECT_TIMEOUT, "连线超时！");
		} 
		catch (SocketTimeoutException e) //连线超时
		{
			callback.exception(ConnectStatusCode.SOCKET_TIMEOUT, "连线超时！");
		} 
		catch (IOException e) //连线失败！
		{
			// Catches the IOExceptions not matched above; the timeout and protocol exceptions are
			// subclasses of IOException, so their catches must stay before this one.
			callback.exception(ConnectStatusCode.IOEXCEPTION, "连线失败！");
		}        
		finally
		{
			// Runs on every path, so the request's connection is released even when the body was
			// never read.
			get.abort();
		}
	}
}
