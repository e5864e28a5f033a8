/*
 * Abstract base for single sign-on clients that keeps server addresses, channel credentials and
 * endpoint names in static fields and uses them to call the SSO server over HTTP POST. The
 * initSsoClient overloads overwrite those statics, so every instance and subclass shares one
 * configuration, and it must be set before the first request. The server-call methods check the
 * channel first with validChannel (sendSMS skips this check). Token-based calls read the session
 * token from the raw Cookie header, sign it as MD5 of token, channel and password, and post it
 * through Sendhttp. Replies come back as plain strings that parserResponseStr turns into an
 * SsoResult with an optional UserInfo. Logout and cookie-removal paths then write expiring cookies
 * onto the response.
 */
package com.lanvovia.sso.client.base;

import com.lanvovia.sso.client.context.SsoContext;
import com.lanvovia.sso.client.exception.SsoException;
import com.lanvovia.sso.pojo.SsoResult;
import com.lanvovia.sso.pojo.UserInfo;
import com.lanvovia.sso.utils.MD5;
import com.lanvovia.sso.utils.Sendhttp;
import com.lanvovia.sso.utils.SsoParams;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseClient {

	/**
	 * Base URL that getRealPath joins endpoint names onto; every initSsoClient overload replaces
	 * it.
	 */
	protected static String SSO_PATH = "http://192.168.94.219:7088/jssso/";

	/**
	 * Fallback base for getRealPath's backup twin; it is used only when the system property
	 * sso.path.bak is unset, and no initializer changes it.
	 */
	private static String SSO_PATH_BAK = "http://192.168.94.165:8080/jssso/";

	/**
	 * Base that getOauthPath joins onto, used by sendSMS; only the overloads taking oauthPath
	 * replace it.
	 */
	protected static String OAUTH_PATH = "http://192.168.94.219:7099/jsauth/";

	/**
	 * Null until initSsoClient runs, which makes validChannel fail; its value also decides the
	 * backup retry in getUser and whether parserResponseStr blanks the password.
	 */
	protected static String SSO_CHANNEL;

	/**
	 * Shared secret appended after the token and channel before hashing; it is never sent as a
	 * parameter itself.
	 */
	protected static String SSO_PASSWORD;

	/**
	 * setSsoCookie only puts its cookies on the shared parent domain when this value contains that
	 * domain name.
	 */
	protected static String SSO_URL = "sso.customer.example";

	/**
	 * Sent as the "type" parameter in cookie checks; it stays empty unless the six-argument
	 * overload sets it.
	 */
	protected static String SSO_LOGONWAY = "";

	/**
	 * Endpoint names relative to SSO_PATH; the isDZQD overloads prefix this and three others with
	 * "dzqd/", while SMS_SEND and SSO_GLOGIN_URL are never changed.
	 */
	protected static String CHECK_COOKIE_URL = "valid";

	protected static String SMS_SEND = "smssend";

	protected static String ACTIVATE_REQUEST_URL = "activate";

	protected static String SSO_LOGOUT_URL = "logout";

	protected static String SSO_LOGIN_URL = "logon";

	protected static String SSO_GLOGIN_URL = "grouplogon";
	
	
	/**
	 * No overload validates its arguments; a null or empty ssoPath makes the later getRealPath
	 * call fail on charAt.
	 */
	public static void initSsoClient(String ssoPath, String channel, String password, String ssoURL) {
		SSO_PATH = ssoPath;
		SSO_CHANNEL = channel;
		SSO_PASSWORD = password;
		SSO_URL  = ssoURL;
	}
	
	public static void initSsoClient(String ssoPath, String channel, String password) {
		SSO_PATH = ssoPath;
		SSO_CHANNEL = channel;
		SSO_PASSWORD = password;
	}

	/**
	 * Passing true switches the valid, activate, logout and logon endpoints to their dzqd
	 * variants; passing false leaves whatever is already set, so once switched they stay switched
	 * for the life of the class.
	 */
	public static void initSsoClient(String ssoPath, String channel, String password, String ssoURL,boolean isDZQD) {
		SSO_PATH = ssoPath;
		SSO_CHANNEL = channel;
		SSO_PASSWORD = password;
		SSO_URL  = ssoURL;
		if(isDZQD) {
			CHECK_COOKIE_URL = "dzqd/valid";
			ACTIVATE_REQUEST_URL = "dzqd/activate";
			SSO_LOGOUT_URL = "dzqd/logout";
			SSO_LOGIN_URL = "dzqd/logon";
		}
	}
	public static void initSsoClient(String ssoPath, String channel, String password, boolean isDZQD) {
		SSO_PATH = ssoPath;
		SSO_CHANNEL = channel;
		SSO_PASSWORD = password;
		if(isDZQD) {
			CHECK_COOKIE_URL = "dzqd/valid";
			ACTIVATE_REQUEST_URL = "dzqd/activate";
			SSO_LOGOUT_URL = "dzqd/logout";
			SSO_LOGIN_URL = "dzqd/logon";
		}
	}
	public static void initSsoClient(String ssoPath, String channel, String password, boolean isDZQD, String  oauthPath) {
		SSO_PATH = ssoPath;
		SSO_CHANNEL = channel;
		SSO_PASSWORD = password;
		OAUTH_PATH = oauthPath;
		if(isDZQD) {
			CHECK_COOKIE_URL = "dzqd/valid";
			ACTIVATE_REQUEST_URL = "dzqd/activate";
			SSO_LOGOUT_URL = "dzqd/logout";
			SSO_LOGIN_URL = "dzqd/logon";
		}
	}
	
	/**
	 * Only overload that sets SSO_LOGONWAY; the others keep its previous value.
	 */
	public static void initSsoClient(String ssoPath, String channel, String password, boolean isDZQD, String  oauthPath,String logonWay) {
		SSO_PATH = ssoPath;
		SSO_CHANNEL = channel;
		SSO_PASSWORD = password;
		OAUTH_PATH = oauthPath;
		SSO_LOGONWAY = logonWay;
		if(isDZQD) {
			CHECK_COOKIE_URL = "dzqd/valid";
			ACTIVATE_REQUEST_URL = "dzqd/activate";
			SSO_LOGOUT_URL = "dzqd/logout";
			SSO_LOGIN_URL = "dzqd/logon";
		}
	}

	/**
	 * 校验单点登录cookie，参数：sc、channel、type、sign=md5(sc+channel+password)
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws SsoException
	 */
	public SsoResult getUser(HttpServletRequest request,
			HttpServletResponse response) throws SsoException {

		UserInfo userInfo = null;

		// A missing channel or password is raised as an SsoException carrying the mapped message,
		// not returned as a failed result.
		SsoResult ssoResult = validChannel();

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		String cookie = getCookie(request);
		// The client IP is read from a request attribute and sent only when non-blank; it is not
		// covered by the sign hash.
		String userClientIp=(String) request.getAttribute("userClientIp");
		
		// Without a token no server call is made and the successful validChannel result is
		// returned with no user info.
		if (cookie != null && !"".equals(cookie.trim())) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sc", cookie);
			params.put("channel", SSO_CHANNEL);
			params.put("type", SSO_LOGONWAY);
			params.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL
					+ SSO_PASSWORD));
			
			if (userClientIp!=null&&!"".equals(userClientIp.trim())){
				params.put("userClientIp", userClientIp);
			}

			String res = null;
			String path = getRealPath(CHECK_COOKIE_URL);
			try {
				res = Sendhttp.sendPost(path, params);
			} catch (Exception e) {
				// Only channels 00300 and 00100 retry a failed post once against the backup
				// server; for any other channel the first failure is thrown at once.
				if ("00300".equals(SSO_CHANNEL)||"00100".equals(SSO_CHANNEL)) {
					 path = getRealBakPath(CHECK_COOKIE_URL);
					try {
						res = Sendhttp.sendPost(path, params);
					} catch (Exception ee) {
						throw new SsoException("请求" + path + "异常!", ee);
					}
				} else {
					throw new SsoException("请求" + path + "异常!", e);
				}
			}

			// A null or blank reply makes parserResponseStr return null, so this method can return
			// null and the guard below is required.
			ssoResult = parserResponseStr(res);

			if (ssoResult != null) {

				userInfo = ssoResult.getUserInfo();

				// For login type "1" a CmWebtokenid session cookie holding the user's phone plus
				// ",js" is written on the shared domain.
				if(userInfo != null && "1".equals(userInfo.getLoginType())){
					String CmWebtokenid = userInfo.getUserPhone() + ",js";
					Cookie webCookie = new Cookie("CmWebtokenid", CmWebtokenid);
					webCookie.setDomain("customer.example");
					webCookie.setPath("/");
					// The P3P compact-policy header is sent with each cookie for browsers that
					// honour it on framed pages.
					response.addHeader("P3P", "CP=CAO PSA OUR");  
					response .addCookie(webCookie);
				}
			}
		}
		
		// Runs whether or not a token was validated: when the request carries cmtokenid but no
		// cmjsSSOCookie, CmWebtokenid is expired with max age 0.
		String cmtokenidCookie = this.getCMSsoCookie(request);
		String cmjsCookie = this.getSsoCookie(request);
		if(!(cmjsCookie != null && !"".equals(cmjsCookie)) && cmtokenidCookie != null && !"".equals(cmtokenidCookie)){
			Cookie webCookie = new Cookie("CmWebtokenid", "");
			webCookie.setDomain("customer.example");
			webCookie.setPath("/");
			webCookie.setMaxAge(0);
			response.addHeader("P3P", "CP=CAO PSA OUR"); 
			response .addCookie(webCookie);
		}
		
		return ssoResult;
	}

	/**
	 * Takes the token directly, so it neither reads request cookies nor writes any cookie to the
	 * response.
	 */
	public SsoResult getUser(String cookie,
			HttpServletResponse response) throws SsoException {

		SsoResult ssoResult = validChannel();

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		// A blank token returns the successful channel check without contacting the server.
		if (cookie == null || "".equals(cookie.trim())) {
			return ssoResult;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sc", cookie);
		params.put("channel", SSO_CHANNEL);
		params.put("type", SSO_LOGONWAY);
		params.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL
				+ SSO_PASSWORD));
		

		String res = null;
		String path = getRealPath(CHECK_COOKIE_URL);
		try {
			res = Sendhttp.sendPost(path, params);
		} catch (Exception e) {
			if ("00300".equals(SSO_CHANNEL)||"00100".equals(SSO_CHANNEL)) {
				 path = getRealBakPath(CHECK_COOKIE_URL);
				try {
					res = Sendhttp.sendPost(path, params);
				} catch (Exception ee) {
					throw new SsoException("请求" + path + "异常!", ee);
				}
			} else {
				throw new SsoException("请求" + path + "异常!", e);
			}
		}

		ssoResult = parserResponseStr(res);
		return ssoResult;
	}

	/**
	 * Same flow as the two-argument variant, plus forwarding userClientIp when it is non-blank.
	 */
	public SsoResult getUser(String cookie,String userClientIp,
			HttpServletResponse response) throws SsoException {

		SsoResult ssoResult = validChannel();

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		if (cookie == null || "".equals(cookie.trim())) {
			return ssoResult;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sc", cookie);
		params.put("channel", SSO_CHANNEL);
		params.put("type", SSO_LOGONWAY);
		
		if (userClientIp!=null&&!"".equals(userClientIp.trim())){
			params.put("userClientIp", userClientIp);
		}
		
		params.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL
				+ SSO_PASSWORD));
		

		String res = null;
		String path = getRealPath(CHECK_COOKIE_URL);
		try {
			res = Sendhttp.sendPost(path, params);
		} catch (Exception e) {
			if ("00300".equals(SSO_CHANNEL)||"00100".equals(SSO_CHANNEL)) {
				 path = getRealBakPath(CHECK_COOKIE_URL);
				try {
					res = Sendhttp.sendPost(path, params);
				} catch (Exception ee) {
					throw new SsoException("请求" + path + "异常!", ee);
				}
			} else {
				throw new SsoException("请求" + path + "异常!", e);
			}
		}

		ssoResult = parserResponseStr(res);
		return ssoResult;
	}

	/**
	 * 发送短信
	 * 
	 * @param msisdn
	 * @param type
	 * @return 服务端返回结果
	 */
	public String sendSMS(String msisdn, String type) throws SsoException {

		String flag = "-1";

		// The sign hashes the phone number instead of a token, and the post goes to the OAuth base
		// rather than SSO_PATH.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msisdn", msisdn);
		params.put("type", type);
		params.put("channel", SSO_CHANNEL);
		params.put("sign", new MD5().getMD5ofStr(msisdn + SSO_CHANNEL
				+ SSO_PASSWORD));

		String path = this.getOauthPath(SMS_SEND);
		try {
			// The raw server reply is returned unparsed, and no backup server is tried.
			flag = Sendhttp.sendPost(path, params);
		} catch (Exception e) {
			throw new SsoException("请求" + path + "异常!", e);
		}

		return flag;
	}

	/**
	 * 存在单点登录cookie时发送激活请求
	 * 
	 * @param request
	 * @return
	 * @throws SsoException
	 */
	public boolean activateRequest(HttpServletRequest request)
			throws SsoException {

		boolean flag = false;

		SsoResult ssoResult = validChannel();

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		// No token means false without a server call.
		String cookie = getCookie(request);
		if (cookie == null || "".equals(cookie.trim())) {
			return flag;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sc", cookie);
		params.put("channel", SSO_CHANNEL);
		params.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL
				+ SSO_PASSWORD));

		String res = null;
		String path = getRealPath(ACTIVATE_REQUEST_URL);
		try {
			res = Sendhttp.sendPost(path, params);
		} catch (Exception e) {
			// Activation has no backup-server retry, unlike the cookie check.
			throw new SsoException("请求" + path + "异常!", e);
		}

		ssoResult = parserResponseStr(res);

		// A null parse result, from an empty reply, counts as not activated.
		flag = (ssoResult != null && ssoResult.isSuccess());

		return flag;
	}

	/**
	 * 退出登录，成功后清除相关cookie
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws SsoException
	 */
	public boolean logout(HttpServletRequest request,
			HttpServletResponse response) throws SsoException {

		SsoResult ssoResult = validChannel();

		if (!ssoResult.isSuccess()) {
			throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
		}

		String cookie = getCookie(request);
		if (cookie == null || "".equals(cookie.trim())) {
			return false;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		
		// The optional "co" request parameter is forwarded, sent as an empty string when absent.
		params.put("co", request.getParameter("co")==null?"":request.getParameter("co"));
		params.put("sc", cookie);
		params.put("channel", SSO_CHANNEL);
		params.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL
				+ SSO_PASSWORD));

		String res = null;
		String path = getRealPath(SSO_LOGOUT_URL);
		boolean success = false;
		try {
			res = Sendhttp.sendPost(path, params);

			ssoResult = parserResponseStr(res);

			if (ssoResult != null) {

				success = ssoResult.isSuccess();
				
				// Cookies are cleared only when the server reports success; a failed logout leaves
				// the browser cookies in place.
				if (success) {
					// setSsoCookie with null writes both token cookies with a max age that depends
					// on isAutoLogin, so the explicit max-age-0 cookies below are what expire them
					// on the shared domain.
					this.setSsoCookie(response, request, null);
					
					//CM SSO
					Cookie webCookie = new Cookie("CmWebtokenid",null);
					webCookie.setDomain("customer.example");
					webCookie.setPath("/");
					webCookie.setMaxAge(0);
					response.addHeader("P3P", "CP=CAO PSA OUR");  
					response .addCookie(webCookie);
					
					//CM cmjsSSOCookie
					webCookie = new Cookie("cmjsSSOCookie",null);
					webCookie.setDomain("customer.example");
					webCookie.setPath("/");
					webCookie.setMaxAge(0);
					response.addHeader("P3P", "CP=CAO PSA OUR");  
					response .addCookie(webCookie);
					
					//CM cmtokenid
					webCookie = new Cookie("cmtokenid",null);
					webCookie.setDomain("customer.example");
					webCookie.setPath("/");
					webCookie.setMaxAge(0);
					response.addHeader("P3P", "CP=CAO PSA OUR");  
					response .addCookie(webCookie);
				}
			}
			
			return success;
			
		} catch (Exception e) {
			success = false;
			throw new SsoException("请求" + path + "异常!", e);
		}

	}

	/**
	 * 判断是否退出
	 * 
	 * @param request
	 * @return -1：退出，0：未退出
	 * @throws SsoException
	 */
	public int validCookie(HttpServletRequest request) throws SsoException {

		// Returns -1 when SsoContext holds the current token, which marks the session as logged
		// out elsewhere, and 0 otherwise.
		String cookie = getCookie(request);
		boolean exists = SsoContext.getInstance().contains(cookie);
		return exists ? -1 : 0;

	}

	/**
	 * 从上下文中删除当前用户的cookie，删除成功时清除浏览器cookie
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws SsoException
	 */
	public boolean delLogOutCookie(HttpServletRequest request,
			HttpServletResponse response) throws SsoException {

		String cookie = getCookie(request);
		// Browser cookies are reset only when the token was actually removed from the context.
		boolean removed = SsoContext.getInstance().remove(cookie);
		if (removed) {
			this.setSsoCookie(response, request, null);
		}

		return removed;

	}

	/**
	 * The channel is checked before the password, so with both missing the code is CHANNEL_NULL;
	 * on success resCode stays empty.
	 */
	protected SsoResult validChannel() {

		SsoResult ssoResult = new SsoResult();
		boolean success = false;
		String resCode = "";

		if (SSO_CHANNEL == null || "".equals(SSO_CHANNEL.trim())) {
			resCode = SsoParams.ResultCode.CHANNEL_NULL;
		} else {
			if (SSO_PASSWORD == null || "".equals(SSO_PASSWORD.trim())) {
				resCode = SsoParams.ResultCode.CHANNEL_PASSWORD_NULL;
			} else {
				success = true;
			}
		}

		ssoResult.setSuccess(success);
		ssoResult.setResCode(resCode);

		return ssoResult;
	}

	public String getSsoCookie(HttpServletRequest request) {
		return getCookieValue(request, "cmjsSSOCookie");
	}
	
	public String getCMSsoCookie(HttpServletRequest request) {
		return getCookieValue(request, "cmtokenid");
	}
	
	/**
	 * Parses the raw Cookie header: splits on ';', trims each entry, takes the first whose text
	 * starts with key plus '=', then strips one surrounding double quote; for example key
	 * cmtokenid in header a=1; cmtokenid="xyz" yields xyz, and a missing header or key yields
	 * null.
	 */
	public static String getCookieValue(HttpServletRequest request, String key) {
		String value = null;

		String cookieStr = request.getHeader("Cookie");
		if (cookieStr == null || cookieStr.equals("")) {
			return value;
		}

		String[] cookieArray = cookieStr.split(";");
		for (int i = 0; i < cookieArray.length; i++) {
			cookieArray[i] = cookieArray[i].trim();
			if (cookieArray[i].indexOf(key + "=") == 0) {
				value = cookieArray[i].substring(cookieArray[i].indexOf(key
						+ "=") + (key.length() + 1));
				if (value.startsWith("\""))
					value = value.substring(1, value.length());
				if (value.endsWith("\""))
					value = value.substring(0,
							value.length() - 1);
				break;
			}
		}

		return value;

	}
	
	public String getCookie(HttpServletRequest request) {
		// cmtokenid takes precedence, and cmjsSSOCookie is read only when cmtokenid is absent or
		// empty.
		String cookie=getCMSsoCookie(request);
		if(cookie==null||"".equals(cookie)){
			cookie=getSsoCookie(request);
 		}
		return cookie;
	}

	/**
	 * 自动登录时间是14天
	 * 
	 * @param response
	 * @param request
	 * @param value
	 */
	public void setSsoCookie(HttpServletResponse response,
			HttpServletRequest request, String value) {

		// Only the request attribute string "true" gives a persistent cookie of 60*60*24*14 =
		// 1,209,600 seconds; otherwise the cookie lasts for the browser session.
		String isAutoLogin = (String) request.getAttribute("isAutoLogin");

		Cookie cookie = new Cookie("cmjsSSOCookie", value);
		if(SSO_URL != null&&SSO_URL.indexOf("customer.example")>-1){
			cookie.setDomain("customer.example");
		}
		cookie.setPath("/");
		if ("true".equals(isAutoLogin)) {
			cookie.setMaxAge(60 * 60 * 24 * 14);
		}
		// A null response is tolerated: the cookies are built but not sent.
		if(response!=null){
			response.addHeader("P3P", "CP=CAO PSA OUR");  
			response.addCookie(cookie);
		}
		
		// The same value goes under both names so getCookie finds it whichever name is read.
		Cookie cookie2 = new Cookie("cmtokenid", value);
		if(SSO_URL != null&&SSO_URL.indexOf("customer.example")>-1){
			cookie2.setDomain("customer.example");
		}
		cookie2.setPath("/");
		if ("true".equals(isAutoLogin)) {
			cookie2.setMaxAge(60 * 60 * 24 * 14);
		}
		if(response!=null){
			response.addHeader("P3P", "CP=CAO PSA OUR");  
			response.addCookie(cookie2);
		}

	}

	protected SsoResult parserResponseStr(String responseStr)
			throws SsoException {

		// Null or blank replies return null instead of a result, and callers must check for that.
		if(responseStr==null||"".equals(responseStr.trim())){
			return null;
		}

		SsoResult ssoResult = new SsoResult();

		boolean success = false;
		String resCode = "";

		if (responseStr.equals("") || "".equals(responseStr.trim())) {
			return ssoResult;
		}

		UserInfo userInfo = null;

		// Three cases: a reply equal to the success code gives success without a user; a reply of
		// five characters or fewer is a failure whose code is the reply; any longer reply is
		// parsed as a user record and marked successful even if parsing yields null, leaving
		// resCode empty.
		if (SsoParams.ResultCode.SUCCESS.equals(responseStr)) {
			success = true;
			resCode = responseStr;
		} else {
			if (responseStr.length() <= 5) {
				success = false;
				resCode = responseStr;
			} else {
				success = true;
				userInfo = UserInfo.parse(responseStr);
				if (userInfo != null) {
					resCode = userInfo.getResCode();
				}
			}
		}

		ssoResult.setSuccess(success);
		ssoResult.setResCode(resCode);

		// The password is blanked for every channel except 00200, 00300 and 01900.
		if (userInfo != null && 
				!"00200".equals(SSO_CHANNEL)&&
				!"00300".equals(SSO_CHANNEL)&&
				!"01900".equals(SSO_CHANNEL)
				) {
			userInfo.setPassword("");
		}

		ssoResult.setUserInfo(userInfo);

		return ssoResult;
	}

	/**
	 * Adds a '/' only when the base lacks one, so a base ending in jssso joined with valid gives
	 * jssso/valid; an empty base throws from charAt.
	 */
	protected String getRealPath(String url) {
		String path = SSO_PATH;

		if (path.charAt(path.length() - 1) != '/') {
			path += '/';
		}

		path += url;

		return path;
	}
	
	/**
	 * 备用服务地址
	 * @param url
	 * @return
	 */
	protected String getRealBakPath(String url) {
		// The system property is read on every call, so it can change the backup server at
		// runtime.
		String path = System.getProperty("sso.path.bak", SSO_PATH_BAK);

		if (path.charAt(path.length() - 1) != '/') {
			path += '/';
		}

		path += url;

		return path;
	}

	/**
	 * Joins endpoint names onto OAUTH_PATH with the same single-slash rule as getRealPath.
	 */
	protected String getOauthPath(String url) {
		String path = OAUTH_PATH;

		if (path.charAt(path.length() - 1) != '/') {
			path += '/';
		}

		path += url;

		return path;
	}

}
