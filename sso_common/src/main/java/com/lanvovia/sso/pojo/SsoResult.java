/*
 * Result of an SSO call: a success flag, the result code and the parsed user; the user stays null
 * when the answer is a bare code.
 */
package com.lanvovia.sso.pojo;

/**
 * SSO请求结果
 */
public class SsoResult {

	private boolean success;

	private String resCode;

	private UserInfo userInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
