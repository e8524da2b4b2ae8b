/*
 * Sends one form POST described by a PostPackage to the service address shared with HttpV2 and
 * reports the outcome to its callback. run() turns each entry of kv into a name/value pair and
 * sends the pairs as a UTF-8 form body on the client from DratetoHttpClient.getInstance(). It then
 * passes the body of a 200 response, or a ConnectStatusCode and message, to the callback. No
 * session cookie is added.
 */
package com.drateto.network;

import android.os.Process;

import com.drateto.util.DratetoLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpV3 implements Runnable
{	
	private PostPackage postPackage;
	
	public HttpV3(PostPackage postPackage)
	{
		this.postPackage = postPackage;
	}
	
	@Override
	public void run()
	{
		String telegram = postPackage.telegram;
		// kv must not be null: kv.keys() runs before the try, so a null map throws and no callback
		// is made.
		Hashtable<String, String> kv = postPackage.kv;
		ICallback callback = postPackage.callback;
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// http post 请求
		HttpPost httppost = new HttpPost(HttpV2.serverIP + telegram);
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		Enumeration <String> keys = kv.keys();
		// Hashtable enumeration order is unspecified, so the form fields may be sent in any order;
		// a Hashtable holds no null keys or values.
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			String value = kv.get(key);
			
			nvps.add(new BasicNameValuePair(key, value));
		}
		
		HttpClient httpClient = null;
		try
		{
			httpClient = DratetoHttpClient.getInstance();

			// Logs the pair list rather than the encoded body, for example [user=a, id=1].
			DratetoLog.d(DratetoLog.TELEGRAM_LOG, "url==" + HttpV2.serverIP + nvps);
			
			// The values are sent as UTF-8. An encoding failure is an IOException and is reported
			// as IOEXCEPTION.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(httppost);
			// Any status other than 200, for example 500, reaches exception() with the response's
			// status line.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String responseText = EntityUtils.toString(response.getEntity());
				DratetoLog.d(DratetoLog.TELEGRAM_LOG, "data==" + responseText );
				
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
			callback.exception(ConnectStatusCode.IOEXCEPTION, "连线失败！");
		}
		catch (KeyManagementException e) 
		{
			// Key and certificate failures can only come from getInstance() and report IOEXCEPTION
			// with their own message.
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		}
		catch (KeyStoreException e) 
		{
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		} 
		catch (CertificateException e) 
		{
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		} 
		catch (UnrecoverableKeyException e) 
		{
			callback.exception(ConnectStatusCode.IOEXCEPTION, "SSL连线失败！");
		}        
		finally
		{
			// httpClient stays null when getInstance() fails
			if (httpClient != null)
			{
				// Closes the connection manager's connections when the request ends, on any path
				// that obtained a client.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
