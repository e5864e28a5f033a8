/*
 * Checked exception for SSO client errors such as a missing channel, optionally wrapping a cause.
 */
package com.lanvovia.sso.client.exception;

/**
 * SSO客户端异常
 */
public class SsoException extends Exception {

	private static final long serialVersionUID = 1L;

	public SsoException(String message) {
		super(message);
	}

	public SsoException(String message, Throwable cause) {
		super(message, cause);
	}
}
