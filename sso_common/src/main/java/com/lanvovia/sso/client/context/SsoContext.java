/*
 * Process-wide singleton holding the cookies that the SSO server has announced as logged out. The
 * set comes from ConcurrentHashMap, which allows calls from several request threads but cannot
 * hold null, so contains and remove return false for null.
 */
package com.lanvovia.sso.client.context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 保存SSO服务端通知已退出的cookie
 */
public class SsoContext {

	private static final SsoContext ssoContext = new SsoContext();

	private final Set<String> logOutCookies = ConcurrentHashMap.newKeySet();

	private SsoContext() {
	}

	public static SsoContext getInstance() {
		return ssoContext;
	}

	/**
	 * 退出通知时调用
	 */
	public void add(String cookie) {
		logOutCookies.add(cookie);
	}

	public boolean contains(String cookie) {
		return cookie != null && logOutCookies.contains(cookie);
	}

	public boolean remove(String cookie) {
		return cookie != null && logOutCookies.remove(cookie);
	}
}
