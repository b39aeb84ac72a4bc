/*
 * Performs plain HTTP GETs with 10-second connect and read timeouts and returns the body as bytes
 * or as UTF-8 text. The two string entry points behave the same: both go through get, which turns
 * any exception and any status other than 200 into null.
 */
package com.oblarel.wangyi.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDataUtils {
	private static final int TIMEOUT = 10000;

	/** GET 接口数据，失败或状态码不是 200 时返回 null */
	public static String getJsonData(String url) {
		return get(url);
	}

	public static String httpUrlConnection(String url) {
		return get(url);
	}

	private static String get(String url) {
		try {
			byte[] data = getBytes(url);
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET 的原始数据，状态码不是 200 时返回 null */
	public static byte[] getBytes(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// The connection is released in finally, whether the read succeeds or throws.
			conn.disconnect();
		}
	}
}
