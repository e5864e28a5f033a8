/*
 * Sends a map of parameters as a UTF-8 form-encoded POST through HttpURLConnection and returns the
 * response text with surrounding whitespace trimmed. Connection failures and HTTP statuses of 400
 * and above surface as IOException.
 */
package com.lanvovia.sso.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 发送HTTP请求
 */
public class Sendhttp {

	/**
	 * 以表单方式POST参数（UTF-8），返回去掉首尾空白的应答；连接失败或状态码400以上时抛出异常
	 */
	public static String sendPost(String url, Map<String, ?> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// A null value is sent as empty, so {a=1, b=null} becomes "a=1&b="; pairs follow the map's
		// iteration order.
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			Object value = entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// getResponseCode completes the exchange. Statuses of 400 and above throw before
			// reading, as getInputStream would also throw for them.
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + ": " + url);
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					text.write(buf, 0, n);
				}
			}
			return new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
		} finally {
			// Runs on success and on every exception alike.
			conn.disconnect();
		}
	}
}
