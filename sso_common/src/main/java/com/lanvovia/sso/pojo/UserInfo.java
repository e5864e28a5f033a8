/*
 * User data parsed from an SSO answer made of key:value lines; parse fills every field from
 * SsoParser's map, and only the result code and password have setters.
 */
package com.lanvovia.sso.pojo;

import com.lanvovia.sso.utils.SsoParser;

import java.util.Map;

/**
 * SSO用户信息
 */
public class UserInfo {

	private String resCode;

	private String userPhone;

	private String loginType;

	private String cookie;

	private String password;

	/**
	 * 解析SSO返回的用户信息，每行一个key:value
	 */
	public static UserInfo parse(String str) {
		// No map from SsoParser means null here. A key missing from the text leaves its field
		// null, and a non-String value would throw ClassCastException.
		Map<String, Object> map = SsoParser.parserStringToMap(str);
		if (map == null) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.resCode = (String) map.get("resCode");
		userInfo.userPhone = (String) map.get("userPhone");
		userInfo.loginType = (String) map.get("loginType");
		userInfo.cookie = (String) map.get("cookie");
		userInfo.password = (String) map.get("password");
		return userInfo;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getCookie() {
		return cookie;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
