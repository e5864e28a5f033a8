/*
 * Runs the 001_sso SsoClient end to end against the SsoServerStub that StubTestBase starts on a
 * free port, using the cookie names hncmjsSSOCookie, hncmtokenid and CmWebtokenid. Most tests log
 * in first to get a live session cookie. They then check user lookup, activation, logout, SMS
 * login and the server logout notice held in SsoContext. The client's settings come from the
 * static initSsoClient, so init() restores channel 00200 before every test, undoing tests that
 * switch to another channel, a missing channel or an unreachable base.
 */
package com.lanvovia.sso.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvovia.sso.client.SsoClient;
import com.lanvovia.sso.client.context.SsoContext;
import com.lanvovia.sso.client.exception.SsoException;
import com.lanvovia.sso.pojo.SsoResult;
import com.lanvovia.sso.pojo.UserInfo;
import com.lanvovia.sso.utils.SsoParams;


import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 001_sso的各项功能，对接stubs中的SSO服务端替身
 */
public class SsoClientTest extends StubTestBase {


	/**
	 * One client object serves every test, and the tests rely on initSsoClient changing what this
	 * instance uses.
	 */
	private final SsoClient client = SsoClient.getInstance();

	@Before
	public void init() {
		// The channel and password must match a channel entry in the stub's properties, or the
		// stub answers -9300 to every call.
		SsoClient.initSsoClient(base, "00200", "ch00200pass", "");
	}

	/**
	 * Logs in with the given login type and returns the sc the stub issued, giving a live session
	 * for lookup, activation and logout tests.
	 */
	private String liveCookie(int type) throws SsoException {
		return client.login(USER, PASSWORD, type).getCookie();
	}

	@Test
	public void loginSendsDesOrPlainPasswordAndSetsCookies() throws Exception {
		// The stub echoes the login type it receives as loginType, so "0" here and "3" below show
		// which type reached it.
		UserInfo des = client.login(USER, PASSWORD, 0);
		assertEquals("0000", des.getResCode());
		assertEquals(USER, des.getUserPhone());
		assertEquals("0", des.getLoginType());
		// validUser on the fresh cookie must find the session this login just opened.
		assertEquals(USER, client.validUser(des.getCookie()).getUserPhone());

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The overload taking a request and response must also write the session cookie into the
		// response under both cookie names.
		UserInfo plain = client.login(USER, PASSWORD, 3, new MockHttpServletRequest(), response);
		assertEquals("3", plain.getLoginType());
		assertEquals(plain.getCookie(), response.getCookie("hncmjsSSOCookie").getValue());
		assertEquals(plain.getCookie(), response.getCookie("hncmtokenid").getValue());
		// 1209600 seconds is 60*60*24*14, that is 14 days.
		assertEquals(1209600, response.getCookie("hncmtokenid").getMaxAge());
	}

	@Test
	public void loginErrors() throws Exception {
		// The test expects -1000 for a blank user or a whitespace-only password and -999 for login
		// type 5; a wrong password reaches the stub's logon, which answers -1020.
		assertEquals("-1000", client.login("", PASSWORD, 0).getResCode());
		assertEquals("-1000", client.login(USER, " ", 3).getResCode());
		assertEquals("-999", client.login(USER, PASSWORD, 5).getResCode());
		assertEquals("-1020", client.login(USER, "wrong", 1).getResCode());
		// Nothing listens on deadBase(), so the HTTP call itself fails, and the test expects that
		// to come back as -900 rather than as an exception.
		SsoClient.initSsoClient(deadBase(), "00200", "ch00200pass", "");
		assertEquals("-900", client.login(USER, PASSWORD, 3).getResCode());
	}

	@Test
	public void getUserForLiveAndDeadCookie() throws Exception {
		// After one login the session is found by the hncmtokenid and hncmjsSSOCookie request
		// cookies, by the raw sc, and by sc plus a client address; the request form also writes
		// CmWebtokenid as the phone number followed by ",js".
		String sc = liveCookie(1);
		MockHttpServletResponse response = new MockHttpServletResponse();
		SsoResult result = client.getUser(requestWith("hncmtokenid=" + sc), response);
		assertEquals(USER, result.getUserInfo().getUserPhone());
		assertEquals(USER + ",js", response.getCookie("CmWebtokenid").getValue());
		assertEquals(USER, client.getUser(sc, response).getUserInfo().getUserPhone());
		assertEquals(USER, client.getUser(sc, "127.0.0.1", response).getUserInfo().getUserPhone());
		assertEquals(USER, client.validUser(requestWith("hncmjsSSOCookie=" + sc)).getUserPhone());

		// Logout removes the session in the stub, so the next valid call gets -1040 from it, and
		// validUser then gives null rather than a failed result.
		client.logout(sc, "logout");
		result = client.getUser(requestWith("hncmtokenid=" + sc), new MockHttpServletResponse());
		assertFalse(result.isSuccess());
		assertEquals("-1040", result.getResCode());
		assertNull(client.validUser(sc));
	}

	@Test
	public void getUserFallsOverToBackupForChannel00100() throws Exception {
		// The login is made while the primary base works; then the primary is swapped for a dead
		// address and sso.path.bak points at the stub, and getUser for channel 00100 must still
		// succeed through it.
		SsoClient.initSsoClient(base, "00100", "ch00100pass", "");
		String sc = liveCookie(3);
		SsoClient.initSsoClient(deadBase(), "00100", "ch00100pass", "");
		System.setProperty("sso.path.bak", base);
		try {
			SsoResult result = client.getUser(requestWith("hncmtokenid=" + sc), new MockHttpServletResponse());
			assertEquals(USER, result.getUserInfo().getUserPhone());
		} finally {
			// Cleared in finally so later tests never see a backup address.
			System.clearProperty("sso.path.bak");
		}
	}

	@Test
	public void activation() throws Exception {
		String sc = liveCookie(3);
		// activateRequest is true while the session exists; active returns the stub's answer,
		// "200" for a live sc and "-1040" once logout has removed it.
		assertTrue(client.activateRequest(requestWith("hncmtokenid=" + sc)));
		assertEquals("200", client.active(sc));
		client.logout(sc, "logout");
		assertFalse(client.activateRequest(requestWith("hncmtokenid=" + sc)));
		assertEquals("-1040", client.active(requestWith("hncmjsSSOCookie=" + sc)));
	}

	@Test
	public void logoutClearsCookiesAndEndsSession() throws Exception {
		String sc = liveCookie(3);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A response may set one cookie name several times, so last() checks the final entry; max
		// age 0 expires each of the three cookies.
		assertTrue(client.logout(requestWith("hncmtokenid=" + sc), response));
		for (String name : new String[] {"hncmjsSSOCookie", "hncmtokenid", "CmWebtokenid"}) {
			assertEquals(name, 0, last(response, name).getMaxAge());
		}
		assertNull(client.validUser(sc));
		assertTrue(client.logout(liveCookie(3), "logout"));
		// Without any SSO cookie on the request, logout returns false.
		assertFalse(client.logout(new MockHttpServletRequest(), new MockHttpServletResponse()));
	}

	@Test
	public void smsCodeLogsIn() throws Exception {
		// smsCodeSentBy captures the code the stub prints; sendSMS must return true, and the code
		// then serves as the password for login type 2, which the stub checks against its stored
		// SMS code.
		String code = smsCodeSentBy(() -> client.sendSMS(USER, "1"), true);
		UserInfo user = client.login(USER, code, 2);
		assertEquals("0000", user.getResCode());
		assertEquals("2", user.getLoginType());
	}

	@Test
	public void logOutNoticeFromServer() throws Exception {
		// validCookie gives 0 until the cookie is recorded in SsoContext, as a server logout
		// notice would record it, and -1 afterwards. delLogOutCookie then clears the response
		// cookie, after which validCookie is back to 0.
		MockHttpServletRequest request = requestWith("hncmtokenid=noticed-sc");
		assertEquals(0, client.validCookie(request));
		SsoContext.getInstance().add("noticed-sc");
		assertEquals(-1, client.validCookie(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertTrue(client.delLogOutCookie(request, response));
		assertNull(response.getCookie("hncmtokenid").getValue());
		assertEquals(0, client.validCookie(request));
		assertEquals(0, client.validCookie(new MockHttpServletRequest()));
		assertFalse(client.delLogOutCookie(new MockHttpServletRequest(), new MockHttpServletResponse()));
	}

	@Test
	public void cookieReadsAndWrites() {
		// The header holds a cookie whose name only starts with hncmjsSSOCookie, a quoted value
		// and an empty value. getCookieValue must match the exact name and drop the quotes, and
		// the empty hncmtokenid reads as "".
		MockHttpServletRequest request = requestWith("hncmjsSSOCookie2=x; hncmjsSSOCookie=\"abc\"; hncmtokenid=");
		assertEquals("abc", BaseClient.getCookieValue(request, "hncmjsSSOCookie"));
		assertNull(BaseClient.getCookieValue(request, "CmWebtokenid"));
		assertEquals("", client.getCMSsoCookie(request));
		assertEquals("abc", client.getCookie(request));
		assertEquals("t", client.getSsoCookie(requestWith("hncmtokenid=t")));

		MockHttpServletResponse response = new MockHttpServletResponse();
		client.setSsoCookie(response, request, "v");
		// setSsoCookie is expected to give the cookie the sso-portal.example domain, while
		// setSsoCookieForMyDomain leaves the domain unset.
		assertEquals("sso-portal.example", response.getCookie("hncmjsSSOCookie").getDomain());
		assertEquals("v", response.getCookie("hncmtokenid").getValue());
		response = new MockHttpServletResponse();
		client.setSsoCookieForMyDomain(response, request, "v");
		assertNull(response.getCookie("hncmtokenid").getDomain());
		assertEquals("v", response.getCookie("hncmjsSSOCookie").getValue());
	}

	@Test
	public void callsNeedChannelAndItsPassword() throws Exception {
		// A null channel or an empty channel password makes the call throw SsoException with these
		// messages instead of returning a result code.
		SsoClient.initSsoClient(base, null, "ch00200pass", "");
		try {
			client.login(USER, PASSWORD, 3);
			fail();
		} catch (SsoException e) {
			assertEquals("渠道信息为空", e.getMessage());
		}
		SsoClient.initSsoClient(base, "00200", "", "");
		try {
			client.getUser("sc", new MockHttpServletResponse());
			fail();
		} catch (SsoException e) {
			assertEquals("渠道密码为空", e.getMessage());
		}
	}

	@Test
	public void resMessageForKnownUnknownAndNullCodes() {
		assertEquals("COOKIE无效", SsoParams.getResMessage("-1040"));
		// A code without a message, and null, both give an empty string.
		assertEquals("", SsoParams.getResMessage("-1050"));
		assertEquals("", SsoParams.getResMessage(null));
	}

	@Test
	public void parserResponseForValidBranches() throws Exception {
		// Blank text gives null, "200" gives success, another bare code gives a failure without
		// user, and key:value lines give a parsed UserInfo.
		assertNull(client.parserResponseForValid(" "));
		SsoResult ok = client.parserResponseForValid("200");
		assertTrue(ok.isSuccess());
		assertEquals("200", ok.getResCode());
		SsoResult code = client.parserResponseForValid("-1040");
		assertFalse(code.isSuccess());
		assertNull(code.getUserInfo());
		SsoResult user = client.parserResponseForValid("resCode:0000\nuserPhone:" + USER + "\nloginType:1");
		assertTrue(user.isSuccess());
		assertEquals("0000", user.getResCode());
		assertEquals("1", user.getUserInfo().getLoginType());
	}
}
