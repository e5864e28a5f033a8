/*
 * Logs a user in against a remote SSO service by POSTing form parameters and turning the reply
 * into a UserInfo. Both login methods read optional settings from request attributes and sign the
 * request with an MD5 of the userId, channel and password. They check the channel with
 * validChannel and then send. If sending fails, only two configured channels retry on a backup
 * path. A successful reply replaces the empty UserInfo, and its cookie is written to the response.
 * One shared instance is reached through getInstance.
 */
package com.lanvovia.sso.client;

import com.lanvovia.sso.client.base.BaseClient;
import com.lanvovia.sso.client.exception.SsoException;
import com.lanvovia.sso.pojo.SsoResult;
import com.lanvovia.sso.pojo.UserInfo;
import com.lanvovia.sso.utils.MD5;
import com.lanvovia.sso.utils.Sendhttp;
import com.lanvovia.sso.utils.SsoParams;
import com.lanvovia.sso.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoClient extends BaseClient {
	/**
	 * The constructor is private, so this eagerly built instance is the one handed out by
	 * getInstance.
	 */
	private static final SsoClient ssoClient = new SsoClient();
	private static Logger log = LoggerFactory.getLogger(SsoClient.class);

	private SsoClient() {
	}

	public static SsoClient getInstance() {
		return ssoClient;
	}

	/**
	 * Accepts loginType 0, 1, 2 or 4 and reports most failures through the returned resCode. It
	 * throws SsoException only when the channel check fails or the backup request fails.
	 */
	public UserInfo login(String userId, String password, int loginType, HttpServletRequest request,
			HttpServletResponse response) throws SsoException {

		// These attributes are optional and are set by the caller on the request beforehand; any
		// that is missing stays null, and its parameter is left out of the POST.
		String cId = (String) request.getAttribute("cId");
		String cpw = (String) request.getAttribute("cpw");
		String areacode = (String) request.getAttribute("areacode");
		String logonWay = (String) request.getAttribute("logonWay");
		String passLevel = (String) request.getAttribute("passLevel");
		String loginUserName = (String) request.getAttribute("loginUserName");
		String isAutoLogin = (String) request.getAttribute("isAutoLogin");
		String userClientIp = (String) request.getAttribute("userClientIp");
		String sid = (String) request.getAttribute("sid");

		String channel = SSO_CHANNEL;
		
		// Channel "01800" forces logonWay "2"; otherwise a non-empty configured SSO_LOGONWAY wins.
		// The request attribute survives only when neither applies.
		if("01800".equals(SSO_CHANNEL)){
			logonWay = "2";
		}else if(!StringUtil.isNull(SSO_LOGONWAY)){
			logonWay = SSO_LOGONWAY;
		}
		
		// For example, userId "u1", channel "c" and password "p" give the MD5 of "u1cp".
		String sign = new MD5().getMD5ofStr(userId + SSO_CHANNEL + SSO_PASSWORD);
		// cId and cpw must both be non-empty; the channel sent then becomes cId, so the server
		// checks the sign against that same pair.
		if (!StringUtil.isNull(cId) && !StringUtil.isNull(cpw)) {
			channel = cId;
			sign = new MD5().getMD5ofStr(userId + cId + cpw);
		}

		UserInfo userInfo = new UserInfo();
		// Runs before the input checks, so a failing channel throws even when the credentials are
		// blank.
		SsoResult ssoResult = validChannel();// 验证渠道

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		// A whitespace-only userId or password returns USER_REQ_NULL without contacting the
		// server.
		if (userId == null || "".equals(userId.trim()) || password == null || "".equals(password.trim())) {
			userInfo.setResCode(SsoParams.ResultCode.USER_REQ_NULL);
			return userInfo;
		}

		switch (loginType) {
			case 0 :
			case 1 :
			case 2 :
			case 4 :
				String res = null;
				String path = getRealPath(SSO_LOGIN_URL);
				// Declared outside the try so the backup retry reuses the same filled map.
				Map<String, Object> params = new HashMap<>();
				try {
					params.put("userId", userId);
					params.put("passwd", password);
					params.put("lt", loginType + "");
					params.put("channel", channel);
					params.put("sign", sign);
					// Unlike the other optional values, areacode is not trimmed, so a
					// whitespace-only value is still sent.
					if (areacode != null && !"".equals(areacode)) {
						params.put("areacode", areacode);
					}
					if(logonWay != null && !"".equals(logonWay.trim())){//登陆方式参数
						params.put("logonWay", logonWay);
					}
					if(passLevel != null && !"".equals(passLevel.trim())){//渠道登陆的级别
						params.put("passLevel", passLevel);
					}
					if(loginUserName != null && !"".equals(loginUserName.trim())){//渠道登陆的用户名
						params.put("loginUserName", loginUserName);
					}
					if(isAutoLogin != null && !"".equals(isAutoLogin.trim())){//是否自动登陆
						params.put("isAutoLogin", isAutoLogin);
					}
					if(userClientIp != null && !"".equals(userClientIp.trim())){//客户端ip
						params.put("userClientIp", userClientIp);
					}
					if(sid != null && !"".equals(sid.trim())){//客户端sid
						params.put("sid", sid);
					}
					res = Sendhttp.sendPost(path, params);
				} catch (Exception e) {
					// Only channels "00300" and "00100" retry on the backup path, and a second
					// failure escapes as SsoException; any other channel returns FAILED.
					if ("00300".equals(SSO_CHANNEL) || "00100".equals(SSO_CHANNEL)) {
						path = getRealBakPath(SSO_LOGIN_URL);
						try {
							res = Sendhttp.sendPost(path, params);
						} catch (Exception exp) {
							throw new SsoException("请求" + path + "异常!", exp);
						}

					} else {
						userInfo.setResCode(SsoParams.ResultCode.FAILED);
						e.printStackTrace();
						return userInfo;
					}
				}
				try {

					// A null reply or a parse exception gives FAILED. A failed reply copies the
					// server's code. A success without user info leaves the blank UserInfo as
					// returned.
					ssoResult = parserResponseStr(res);

					if (ssoResult == null) {
						userInfo.setResCode(SsoParams.ResultCode.FAILED);
					} else if (!ssoResult.isSuccess()) {
						userInfo.setResCode(ssoResult.getResCode());
					} else if (ssoResult.getUserInfo() != null) {
						// The caller receives this parsed object rather than the local one.
						userInfo = ssoResult.getUserInfo();
						setSsoCookie(response, request, userInfo.getCookie());
						//登陆类型为1或2时设置CmWebtokenid cookie
						if("1".equals(userInfo.getLoginType())||"2".equals(userInfo.getLoginType()))
						{
							// The check uses the login type the server reports, not the requested
							// loginType; the cookie value is the user's phone followed by ",js".
							String CmWebtokenid = userInfo.getUserPhone()+ ",js";
							Cookie cookie = new Cookie("CmWebtokenid",CmWebtokenid);
							cookie.setDomain("portal.example");
					   		cookie.setPath("/");
					        //P3P头，允许第三方cookie
							response.addHeader("P3P","CP=CAO PSA OUR");
							
							response.addCookie(cookie);							
						}
						
					}
				} catch (Exception e) {
					userInfo.setResCode(SsoParams.ResultCode.FAILED);
					e.printStackTrace();
				}
				break;
			default :
				// Any other loginType is rejected before a request is built.
				userInfo.setResCode(SsoParams.ResultCode.LOGIN_TYPE_ERROR);
				return userInfo;
		}
		return userInfo;
	}

	/**
	 * Follows the same flow as login for loginType 7 or 8 against SSO_GLOGIN_URL. It skips the
	 * logonWay override, sends no passLevel, isAutoLogin or sid, and sets no CmWebtokenid cookie.
	 */
	public UserInfo glogin(String userId, String password, int loginType, HttpServletRequest request,
			HttpServletResponse response) throws SsoException {
		String cId = (String) request.getAttribute("cId");
		String cpw = (String) request.getAttribute("cpw");
		String areacode = (String) request.getAttribute("areacode");
		String logonWay = (String) request.getAttribute("logonWay");
		String loginUserName = (String) request.getAttribute("loginUserName");
		String userClientIp = (String) request.getAttribute("userClientIp");

		String channel = SSO_CHANNEL;
		// Signed in the same way as login, with cId and cpw overriding when both are present.
		String sign = new MD5().getMD5ofStr(userId + SSO_CHANNEL + SSO_PASSWORD);
		if (!StringUtil.isNull(cId) && !StringUtil.isNull(cpw)) {
			channel = cId;
			sign = new MD5().getMD5ofStr(userId + cId + cpw);
		}

		UserInfo userInfo = new UserInfo();
		SsoResult ssoResult = validChannel();// 验证渠道

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		if (userId == null || "".equals(userId.trim()) || password == null || "".equals(password.trim())) {
			userInfo.setResCode(SsoParams.ResultCode.USER_REQ_NULL);
			return userInfo;
		}
		log.debug("loginType=========" + loginType);
		switch (loginType) {
			case 7:
			case 8:
				String res = null;
				String path = getRealPath(SSO_GLOGIN_URL);
				Map<String, Object> params = new HashMap<>();
				try {
					params.put("userId", userId);
					params.put("passwd", password);
					params.put("lt", loginType + "");
					params.put("channel", channel);
					params.put("sign", sign);
					if (areacode != null && !"".equals(areacode)) {
						params.put("areacode", areacode);
					}
					if(logonWay != null && !"".equals(logonWay.trim())){//登陆方式参数
						params.put("logonWay", logonWay);
					}
					if(loginUserName != null && !"".equals(loginUserName.trim())){//渠道登陆的用户名
						params.put("loginUserName", loginUserName);
					}
					if(userClientIp != null && !"".equals(userClientIp.trim())){//客户端ip
						params.put("userClientIp", userClientIp);
					}
					res = Sendhttp.sendPost(path, params);
				} catch (Exception e) {
					// Same backup rule as login, using the backup path for SSO_GLOGIN_URL.
					if ("00300".equals(SSO_CHANNEL) || "00100".equals(SSO_CHANNEL)) {
						path = getRealBakPath(SSO_GLOGIN_URL);
						try {
							res = Sendhttp.sendPost(path, params);
						} catch (Exception exp) {
							throw new SsoException("请求" + path + "异常!", exp);
						}

					} else {
						userInfo.setResCode(SsoParams.ResultCode.FAILED);
						e.printStackTrace();
						return userInfo;
					}
				}
				try {

					ssoResult = parserResponseStr(res);

					if (ssoResult == null) {
						userInfo.setResCode(SsoParams.ResultCode.FAILED);
					} else if (!ssoResult.isSuccess()) {
						userInfo.setResCode(ssoResult.getResCode());
					} else if (ssoResult.getUserInfo() != null) {
						userInfo = ssoResult.getUserInfo();
						// Only the SSO cookie from the reply is written here.
						setSsoCookie(response, request, userInfo.getCookie());
					}
				} catch (Exception e) {
					userInfo.setResCode(SsoParams.ResultCode.FAILED);
					e.printStackTrace();
				}
				break;
			default :
				userInfo.setResCode(SsoParams.ResultCode.LOGIN_TYPE_ERROR);
				return userInfo;
		}
		return userInfo;
	}
}
