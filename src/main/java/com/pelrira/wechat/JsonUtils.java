/*
 * Fetches a URL with a plain HttpURLConnection GET and parses the whole response body as one JSON
 * object.
 */
package com.pelrira.wechat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/** HTTPS GET, 返回的json */
	public static JSONObject initSSLWithHttpClinet(String url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both the connect and the read give up after 10 seconds with a SocketTimeoutException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// An error status (400 and up) makes getInputStream throw IOException; the finally
			// block disconnects in every case.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			is.close();
			// The body is always decoded as UTF-8, whatever the headers say; a body that is not a
			// JSON object throws JSONException.
			return new JSONObject(bos.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
