/*
 * Creates a new Apache DefaultHttpClient on each call with the given connection timeout and read
 * timeout; no state is kept between calls.
 */
package com.oblarel.wangyi.utility;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyHttpClient {

	/** 带连接超时和读取超时（毫秒）的 HttpClient */
	public HttpClient getHttpClient(int connectTimeout, int readTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		// The socket timeout limits each wait for incoming data, not the total time of a request.
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		return new DefaultHttpClient(params);
	}
}
