/*
 * Runs the 002_sso SsoClient and SsoThinClient against the SsoServerStub started by StubTestBase,
 * with the cookie names cmjsSSOCookie, cmtokenid and CmWebtokenid. The tests call initSsoClient
 * with three to six arguments, and the six-argument form takes a flag, a second base and a type
 * string. Each call reconfigures the shared client, so init() restores channel 00200 before every
 * test. initOptionsShapeTheRequests starts its own HttpServer, which records each request path and
 * body and answers 200, to see what those options make the client send.
 */
package com.lanvovia.sso.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvovia.sso.client.SsoClient;
import com.lanvovia.sso.client.SsoThinClient;
import com.lanvovia.sso.client.context.SsoContext;
import com.lanvovia.sso.pojo.SsoResult;
import com.lanvovia.sso.pojo.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 002_sso的各项功能，对接stubs中的SSO服务端替身
 */
public class SsoClientTest extends StubTestBase {

	/**
	 * Must match a channel entry in the stub's properties, or the stub refuses every call with
	 * -9300.
	 */
	private static final String CHANNEL = "00200";
	private static final String CHANNEL_PASSWORD = "ch00200pass";

	private final SsoClient client = SsoClient.getInstance();

	@Before
	public void init() {
		SsoClient.initSsoClient(base, CHANNEL, CHANNEL_PASSWORD, false, base, "");
	}

	/**
	 * Logs in with throwaway request and response objects; the returned UserInfo carries the
	 * result code and the sc.
	 */
	private UserInfo login(int loginType) throws Exception {
		return client.login(USER, PASSWORD, loginType, new MockHttpServletRequest(), new MockHttpServletResponse());
	}

	@Test
	public void loginWithRequestChannelSetsCookies() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Channel, channel password and auto-login flag are taken here from the request attributes
		// cId, cpw and isAutoLogin, so channel 00500 must also be known to the stub.
		request.setAttribute("cId", "00500");
		request.setAttribute("cpw", "ch00500pass");
		request.setAttribute("isAutoLogin", "true");
		MockHttpServletResponse response = new MockHttpServletResponse();
		UserInfo user = client.login(USER, PASSWORD, 1, request, response);
		assertEquals("0000", user.getResCode());
		assertEquals(USER, user.getUserPhone());
		assertEquals("1", user.getLoginType());
		assertEquals(user.getCookie(), response.getCookie("cmjsSSOCookie").getValue());
		assertEquals(user.getCookie(), response.getCookie("cmtokenid").getValue());
		// 60*60*24*14 = 1209600 seconds, 14 days.
		assertEquals(60 * 60 * 24 * 14, response.getCookie("cmtokenid").getMaxAge());
		assertEquals(USER + ",js", response.getCookie("CmWebtokenid").getValue());
		// Login type 4 is also accepted and echoed back by the stub.
		assertEquals("4", login(4).getLoginType());
	}

	@Test
	public void loginErrors() throws Exception {
		// An empty password gives -1000; type 3, valid in 001_sso, gives -999 here; the stub
		// rejects a wrong password with -1020; and an unreachable base gives -900.
		assertEquals("-1000", client.login(USER, "", 0, new MockHttpServletRequest(), new MockHttpServletResponse()).getResCode());
		assertEquals("-999", login(3).getResCode());
		assertEquals("-1020", client.login(USER, "wrong", 0, new MockHttpServletRequest(), new MockHttpServletResponse()).getResCode());
		SsoClient.initSsoClient(deadBase(), CHANNEL, CHANNEL_PASSWORD);
		assertEquals("-900", login(0).getResCode());
	}

	@Test
	public void groupLogin() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Group login accepts types 7 and 8 but returns -999 for 0; the stub's grouplogon checks
		// the password as logon does.
		UserInfo user = client.glogin(USER, PASSWORD, 7, new MockHttpServletRequest(), response);
		assertEquals("7", user.getLoginType());
		assertEquals(user.getCookie(), response.getCookie("cmtokenid").getValue());
		assertEquals("-1020", client.glogin(USER, "wrong", 8, new MockHttpServletRequest(), response).getResCode());
		assertEquals("-999", client.glogin(USER, PASSWORD, 0, new MockHttpServletRequest(), response).getResCode());
	}

	@Test
	public void getUserBlanksPasswordOutsideTrustedChannels() throws Exception {
		String sc = login(1).getCookie();
		// The session is opened under channel 00200 but read under 00500, where the password comes
		// back as "". Under 00200, restored by init(), the stub's password is kept.
		SsoClient.initSsoClient(base, "00500", "ch00500pass");
		MockHttpServletResponse response = new MockHttpServletResponse();
		SsoResult result = client.getUser(requestWith("cmjsSSOCookie=" + sc + "; cmtokenid=" + sc), response);
		assertEquals(USER, result.getUserInfo().getUserPhone());
		assertEquals("", result.getUserInfo().getPassword());
		assertEquals(USER + ",js", response.getCookie("CmWebtokenid").getValue());

		init();
		assertEquals(PASSWORD, client.getUser(sc, response).getUserInfo().getPassword());
		assertEquals(USER, client.getUser(sc, "127.0.0.1", response).getUserInfo().getUserPhone());
		response = new MockHttpServletResponse();
		// With only cmtokenid on the request, getUser sends CmWebtokenid with max age 0. The
		// earlier request carried both cookies and got the phone number instead.
		client.getUser(requestWith("cmtokenid=" + sc), response);
		assertEquals(0, last(response, "CmWebtokenid").getMaxAge());

		client.logout(requestWith("cmtokenid=" + sc), new MockHttpServletResponse());
		result = client.getUser(sc, new MockHttpServletResponse());
		assertFalse(result.isSuccess());
		assertEquals("-1040", result.getResCode());
	}

	@Test
	public void channel00100FallsOverToBackup() throws Exception {
		// Only the primary base is dead; with sso.path.bak set, login, getUser and glogin for
		// channel 00100 all reach the stub through the backup.
		SsoClient.initSsoClient(deadBase(), "00100", "ch00100pass");
		System.setProperty("sso.path.bak", base);
		try {
			String sc = login(0).getCookie();
			assertEquals(USER, client.getUser(requestWith("cmtokenid=" + sc), new MockHttpServletResponse())
					.getUserInfo().getUserPhone());
			assertEquals("7", client.glogin(USER, PASSWORD, 7, new MockHttpServletRequest(),
					new MockHttpServletResponse()).getLoginType());
		} finally {
			System.clearProperty("sso.path.bak");
		}
	}

	@Test
	public void activateRequest() throws Exception {
		assertTrue(client.activateRequest(requestWith("cmtokenid=" + login(0).getCookie())));
		// A request without any SSO cookie gives false.
		assertFalse(client.activateRequest(new MockHttpServletRequest()));
	}

	@Test
	public void logoutClearsCookiesAndEndsSession() throws Exception {
		String sc = login(0).getCookie();
		MockHttpServletResponse response = new MockHttpServletResponse();
		// cmjsSSOCookie alone is enough to end the stub session, and all three cookies are expired
		// through their last Set-Cookie entry.
		assertTrue(client.logout(requestWith("cmjsSSOCookie=" + sc), response));
		for (String name : new String[] {"cmjsSSOCookie", "cmtokenid", "CmWebtokenid"}) {
			assertEquals(name, 0, last(response, name).getMaxAge());
		}
		assertEquals("-1040", client.getUser(sc, response).getResCode());
		assertFalse(client.logout(new MockHttpServletRequest(), new MockHttpServletResponse()));
	}

	@Test
	public void smsCodeLogsIn() throws Exception {
		// Here sendSMS returns the stub's "200" text rather than a boolean; the printed code then
		// logs in as type 2 and also sets CmWebtokenid.
		String code = smsCodeSentBy(() -> client.sendSMS(USER, "1"), "200");
		MockHttpServletResponse response = new MockHttpServletResponse();
		UserInfo user = client.login(USER, code, 2, new MockHttpServletRequest(), response);
		assertEquals("2", user.getLoginType());
		assertEquals(USER + ",js", response.getCookie("CmWebtokenid").getValue());
	}

	@Test
	public void logOutNoticeFromServer() throws Exception {
		// Same notice flow as in 001_sso, keyed by cmjsSSOCookie.
		MockHttpServletRequest request = requestWith("cmjsSSOCookie=noticed-sc");
		assertEquals(0, client.validCookie(request));
		SsoContext.getInstance().add("noticed-sc");
		assertEquals(-1, client.validCookie(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertTrue(client.delLogOutCookie(request, response));
		assertNull(response.getCookie("cmjsSSOCookie").getValue());
		assertEquals(0, client.validCookie(request));
		assertFalse(client.delLogOutCookie(new MockHttpServletRequest(), response));
	}

	@Test
	public void initOptionsShapeTheRequests() throws Exception {
		// The handler runs on the HTTP server's thread while the test reads the list, hence a
		// concurrent list.
		List<String> seen = new CopyOnWriteArrayList<String>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", exchange -> {
			// Records each request as path?body; the \A delimiter makes Scanner read the whole
			// body at once. The answer is the 3 bytes of "200", matching the declared length.
			seen.add(exchange.getRequestURI().getPath() + "?" + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("200".getBytes("UTF-8"));
			exchange.close();
		});
		recorder.start();
		try {
			String recorderBase = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/jssso/";
			// With the flag true and type "2", the valid call must go to dzqd/valid with type=2
			// and the login to dzqd/logon with logonWay=2, recorded in that order.
			SsoClient.initSsoClient(recorderBase, CHANNEL, CHANNEL_PASSWORD, true, base, "2");
			client.getUser("sc1", new MockHttpServletResponse());
			login(0);
			assertTrue(seen.get(0), seen.get(0).startsWith("/jssso/dzqd/valid?") && seen.get(0).contains("type=2"));
			assertTrue(seen.get(1), seen.get(1).startsWith("/jssso/dzqd/logon?") && seen.get(1).contains("logonWay=2"));
		} finally {
			recorder.stop(0);
		}
		// The fourth argument is a cookie domain: "localhost" leaves the domain unset, while
		// "sso.customer.example" with false gives "customer.example", the host without its first
		// label.
		SsoClient.initSsoClient(base, CHANNEL, CHANNEL_PASSWORD, "localhost");
		MockHttpServletResponse response = new MockHttpServletResponse();
		client.setSsoCookie(response, new MockHttpServletRequest(), "v");
		assertNull(response.getCookie("cmtokenid").getDomain());
		SsoClient.initSsoClient(base, CHANNEL, CHANNEL_PASSWORD, "sso.customer.example", false);
		response = new MockHttpServletResponse();
		client.setSsoCookie(response, new MockHttpServletRequest(), "v");
		assertEquals("customer.example", response.getCookie("cmtokenid").getDomain());
	}

	@Test
	public void thinClientDoesTheBaseCalls() throws Exception {
		// The thin client must serve getUser, activateRequest, sendSMS and logout for a session
		// that the full client opened.
		SsoThinClient thin = SsoThinClient.getInstance();
		MockHttpServletRequest request = requestWith("cmtokenid=" + login(0).getCookie());
		assertEquals(USER, thin.getUser(request, new MockHttpServletResponse()).getUserInfo().getUserPhone());
		assertTrue(thin.activateRequest(request));
		assertEquals("200", thin.sendSMS(USER, "1"));
		assertTrue(thin.logout(request, new MockHttpServletResponse()));
	}

	@Test
	public void parserResponseStrBranches() throws Exception {
		// Empty text gives null, "200" success, another bare code a failure that keeps the code,
		// and key:value lines a parsed user; under channel 00100 the parsed password is blanked to
		// "".
		assertNull(client.parserResponseStr(""));
		assertTrue(client.parserResponseStr("200").isSuccess());
		SsoResult code = client.parserResponseStr("-920");
		assertFalse(code.isSuccess());
		assertEquals("-920", code.getResCode());
		String text = "resCode:0000\nuserPhone:" + USER + "\npassword:" + PASSWORD;
		SsoResult user = client.parserResponseStr(text);
		assertTrue(user.isSuccess());
		assertEquals("0000", user.getResCode());
		assertEquals(PASSWORD, user.getUserInfo().getPassword());
		SsoClient.initSsoClient(base, "00100", "ch00100pass");
		assertEquals("", client.parserResponseStr(text).getUserInfo().getPassword());
	}
}
