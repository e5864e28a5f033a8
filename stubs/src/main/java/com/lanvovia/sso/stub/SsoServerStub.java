package com.lanvovia.sso.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * A stand-in for the SSO server, NOT the real one: the real server is a sign-in service that can't
 * be had here. It answers the calls of ../shared/sso-protocol.md from its channels and users (a
 * properties file) and the sessions and SMS codes it issued, all in memory, so that the client's
 * code can run.
 */
public class SsoServerStub {

	private final Properties data = new Properties();
	/** sc -> {userId, lt} */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	/** mobile number -> last SMS code */
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;

	/**
	 * Starts on the port (0 for a free one) with the properties file (null for the shipped one).
	 */
	public SsoServerStub(int port, String propertiesFile) throws IOException {
		try (InputStream in = propertiesFile == null ? SsoServerStub.class.getResourceAsStream("/sso-stub.properties")
				: new FileInputStream(propertiesFile)) {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
		byte[] bytes = (answer == null ? "no such endpoint" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String endpoint, Map<String, String> p) {
		String signed;
		switch (endpoint) {
			case "logon":
			case "grouplogon":
			case "mobilelogon":
				signed = p.get("userId");
				break;
			case "valid":
			case "activate":
			case "logout":
				signed = p.get("sc");
				break;
			case "sendSms":
				signed = p.get("msisdn") + p.get("type");
				break;
			case "smssend":
				signed = p.get("msisdn");
				break;
			default:
				return null;
		}
		String channel = p.get("channel");
		String channelPassword = data.getProperty("channel." + channel);
		String sign = p.get("sign");
		String code = channelPassword == null ? "-9300"
				: sign == null || sign.isEmpty() ? "-910"
				: !md5(signed + channel + channelPassword).equalsIgnoreCase(sign) ? "-920" : null;
		if ("mobilelogon".equals(endpoint)) {
			String result = code != null ? code : logon(p, channelPassword, true);
			return result.startsWith("-") ? "{\"success\":false,\"resCode\":\"" + result + "\"}"
					: "{\"success\":true,\"resCode\":\"0000\",\"userinfo\":\""
							+ result.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
		}
		if (code != null) {
			return code;
		}
		String sc = p.get("sc");
		switch (endpoint) {
			case "valid":
			case "activate":
			case "logout":
				String[] session = "logout".equals(endpoint) ? sessions.remove(sc) : sessions.get(sc);
				if (session == null) {
					return "-1040";
				}
				return "valid".equals(endpoint) ? userText(session[0], session[1], sc) : "200";
			case "sendSms":
			case "smssend":
				String msisdn = p.get("msisdn");
				String sms = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(msisdn, sms);
				System.out.println("SMS to " + msisdn + ": " + sms);
				return "200";
			default:
				return logon(p, channelPassword, false);
		}
	}

	/**
	 * Checks user and password (DES for mobilelogon lt 0 and 1, the SMS code for lt 2) and opens a
	 * session with a fresh sc.
	 */
	private String logon(Map<String, String> p, String channelPassword, boolean mobile) {
		String userId = p.get("userId");
		String lt = p.get("lt");
		String password = data.getProperty("user." + userId);
		if (password == null) {
			return "-1010";
		}
		String given = p.get("passwd");
		if (mobile && ("0".equals(lt) || "1".equals(lt))) {
			given = desDecrypt(given, channelPassword);
		}
		String expected = "2".equals(lt) ? smsCodes.get(userId) : password;
		if (expected == null || !expected.equals(given)) {
			return "-1020";
		}
		String sc = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sc, new String[] {userId, lt});
		return userText(userId, lt, sc);
	}

	private String userText(String userId, String lt, String sc) {
		return "resCode:0000\nuserPhone:" + userId + "\nloginType:" + lt + "\ncookie:" + sc
				+ "\npassword:" + data.getProperty("user." + userId);
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** null when the text is no DES of this key */
	private static String desDecrypt(String base64, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Arguments: [port, 7088 by default] [properties file, the shipped one by default].
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7088;
		SsoServerStub stub = new SsoServerStub(port, args.length > 1 ? args[1] : null);
		System.out.println("SSO stand-in (not the real SSO server) on http://127.0.0.1:" + stub.getPort() + "/jssso/");
	}
}
