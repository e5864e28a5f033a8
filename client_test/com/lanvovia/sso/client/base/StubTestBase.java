/*
 * Base for both SsoClientTest classes. It starts one SsoServerStub per test class on a free
 * loopback port with the bundled properties, exposes its /jssso/ base URL and stops it after the
 * class. Helpers build requests with a Cookie header, find the last cookie of a name in a
 * response, give a base URL nothing listens on, and capture an SMS code from the stub's console
 * output.
 */
package com.lanvovia.sso.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvovia.sso.stub.SsoServerStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 001_sso和002_sso测试共用：在空闲端口启动stubs中的SSO服务端替身
 */
public abstract class StubTestBase {

	/**
	 * The login tests expect the stub's properties to accept this user and password.
	 */
	protected static final String USER = "13800000001";
	protected static final String PASSWORD = "abc123";

	private static SsoServerStub stub;
	protected static String base;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new SsoServerStub(0, null);
		base = "http://127.0.0.1:" + stub.getPort() + "/jssso/";
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	/** 一个无人监听的地址 */
	protected static String deadBase() throws Exception {
		// Binds a free port and releases it when the try ends, so the URL points at a port with no
		// listener unless something else takes it meanwhile.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/jssso/";
		}
	}

	protected static MockHttpServletRequest requestWith(String cookieHeader) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("Cookie", cookieHeader);
		return request;
	}

	protected static Cookie last(MockHttpServletResponse response, String name) {
		// Keeps the last match because a response can add the same name several times; null when
		// no cookie has that name.
		Cookie found = null;
		for (Cookie cookie : response.getCookies()) {
			if (name.equals(cookie.getName())) {
				found = cookie;
			}
		}
		return found;
	}

	/** 发送短信，返回替身打印出的验证码 */
	protected static String smsCodeSentBy(Callable<?> send, Object answer) throws Exception {
		// System.out is swapped for a buffer only while send runs and is restored in finally. The
		// stub prints "SMS to <number>: <code>", which the pattern matches on USER.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals(answer, send.call());
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile(USER + ": (\\d+)").matcher(printed.toString());
		assertTrue(code.find());
		return code.group(1);
	}
}
