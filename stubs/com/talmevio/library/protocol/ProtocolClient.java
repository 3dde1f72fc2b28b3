package com.talmevio.library.protocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Stand-in for the maker's SDK library's protocol client: a form POST of the params plus "sign"
 * (MD5 of "k1=v1&k2=v2..." sorted by key, followed by the secret key); the reply is JSON.
 * The system property "protocol.server" replaces the URL's scheme, host and port.
 */
public class ProtocolClient {
	private TreeMap<String, String> mParams = new TreeMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value == null ? "" : value);
	}

	public static String sign(Map<String, String> params, String secretKey) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + secretKey).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject synRequest(String url) throws ProtocolErrorException {
		try {
			StringBuilder body = new StringBuilder("sign=" + sign(mParams, ProtocolUtils.getInstance().getSecretKey()));
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			String server = System.getProperty("protocol.server");
			if (server != null) url = server + new URL(url).getFile();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) throw new ProtocolErrorException("HTTP " + conn.getResponseCode(), null);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (ProtocolErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new ProtocolErrorException(url, e);
		}
	}
}
