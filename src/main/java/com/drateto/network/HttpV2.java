/*
 * Sends one GET request described by a MyPackage and keeps the login session between requests
 * through AppInfo.jsessionID. run() picks the service or download address from connectType, adds
 * the stored session cookie unless the request is a login, and executes it on the client from
 * DratetoHttpClient.getInstance(). On a 200 response a login saves the new session id before the
 * body goes to the callback. Failures reach exception() with a ConnectStatusCode, and every key or
 * certificate error reports IOEXCEPTION.
 */
package com.drateto.network;

import android.os.Process;

import com.drateto.util.AppInfo;
import com.drateto.util.DratetoLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

public class HttpV2 implements Runnable
{
	/**
	 * Read once when the class loads, from a system property with a built-in default; HttpV3 posts
	 * to this same address.
	 */
	public static final String serverIP = System.getProperty("zenbetra.server", "https://m.app.example") + "/IRSSE/Service.ashx?";
	private static final String downloadServerIP = System.getProperty("zenbetra.server", "https://m.app.example") + "/download/version.ashx?";
	
	private MyPackage myPackage;
	
	public HttpV2(MyPackage myPackage)
	{
		this.myPackage = myPackage;
	}
	
	@Override
	public void run()
	{
		String telegram = myPackage.telegram;
		ICallback callback = myPackage.callback;
		int connectType = myPackage.connectType;
		boolean isLogin = myPackage.isLogin;
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// http get 请求

		String sessionID = AppInfo.getInstance().jsessionID;
		
		HttpGet get = null;
		// 0 selects the service address; any other value, such as 1, selects the download address.
		if(connectType == 0 ){
			get = new HttpGet(serverIP + telegram); 
			DratetoLog.d(DratetoLog.TELEGRAM_LOG, "url==" + serverIP + telegram);
		} else {
			get = new HttpGet(downloadServerIP + telegram); 
			DratetoLog.d(DratetoLog.TELEGRAM_LOG, "url==" + downloadServerIP + telegram);
		}
		
		// A login never sends the stored id, and a null or empty id adds no Cookie header.
		if(!isLogin  && sessionID != null && sessionID.length() > 0){
			get.setHeader("Cookie","JSESSIONID" + "=" + sessionID);
		}
		
		HttpClient httpClient = null;
		try
		{
			// The key, store and certificate exceptions caught below can only come from this call,
			// since execute() does not declare them.
			httpClient = DratetoHttpClient.getInstance();
			
			HttpResponse response = httpClient.execute(get);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				if(isLogin){
					// A successful login saves the text between "JSESSIONID=" and the next ";" (or the
					// end of the header) for later requests. For example, "JSESSIONID=abc123; Path=/"
					// saves "abc123". A header without "JSESSIONID=" saves nothing.
					Header header = response.getFirstHeader("Set-Cookie");
					if(header != null && header.getValue().contains("JSESSIONID=")){
						String setCookie = header.getValue();
						int startIndex = setCookie.indexOf("JSESSIONID=") + "JSESSIONID=".length();
						int endIndex = setCookie.indexOf(";", startIndex);
						AppInfo.getInstance().jsessionID = setCookie.substring(startIndex, endIndex < 0 ? setCookie.length() : endIndex);
					}
				}
				
				// The session id is saved before the callback runs, so a request started from the
				// callback carries the new cookie.
				String responseText = EntityUtils.toString(response.getEntity());   
				DratetoLog.d(DratetoLog.TELEGRAM_LOG, "data==" +responseText );
				callback.callback(responseText);
			}
			else
			{
				// A login that gets a non-200 response keeps the old session id.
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
			callback.exception(ConnectStatusCode.IOEXCEPTION, "连线失败！");
		} 
		catch (KeyManagementException e) 
		{
			// Key and certificate errors share IOEXCEPTION with plain I/O failures; only the
			// message tells them apart.
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		}
		catch (KeyStoreException e) {
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		} catch (NoSuchAlgorithmException e) {
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		} catch (CertificateException e) {
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		} catch (UnrecoverableKeyException e) {
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		}        
		finally
		{
			// httpClient stays null when getInstance() fails
			if (httpClient != null)
			{
				// Closes the connection manager's connections once the request ends, whether it
				// succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
