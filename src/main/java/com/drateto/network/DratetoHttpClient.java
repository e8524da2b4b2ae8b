/*
 * Builds a fresh Apache HttpClient for each call, with plain http on port 80 and https on port
 * 443. Both schemes share one set of connection and read timeouts. The client is backed by a
 * thread-safe pooled connection manager.
 */
package com.drateto.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HttpClient of one request (HttpV2, HttpV3): http and https, with the timeouts of
 * Http. Every call gives a new client; the caller shuts its connection manager down.
 */
public class DratetoHttpClient
{
	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 s. The connect timeout bounds the TCP
	 * handshake, and the read timeout (the socket's SO_TIMEOUT) bounds each wait for data.
	 */
	private static final int connectTimeout = 30000;
	private static final int readTimeout = 30000;

	public static HttpClient getInstance() throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);

		// A null trust store means the platform's trusted certificates.
		SchemeRegistry registry = new SchemeRegistry();
		// The registry maps the URL scheme to a socket factory and a default port, which is used
		// when a URL gives no port.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The KeyStore cast picks the trust-store constructor overload, because a bare null would
		// be ambiguous between the overloads.
		registry.register(new Scheme("https", new SSLSocketFactory((KeyStore) null), 443));

		// The same params object goes to both the connection manager and the client, so both see
		// the timeouts set above.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
