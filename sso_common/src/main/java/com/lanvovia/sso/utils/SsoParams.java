/*
 * Defines the constants shared by SSO requests, results, caching and cookies, grouped into nested
 * interfaces so callers read them as SsoParams.ResultCode.SUCCESS and similar. The only behaviour
 * is getResMessage, which turns a ResultCode string into a Chinese description by parsing it as an
 * int and switching on it. ResultCode constants and the cases in getResMessage are matched by
 * hand, so a new code needs both a constant and a case to get a message.
 */
package com.lanvovia.sso.utils;

/**
 * SSO接口参数
 * 
 */
public class SsoParams {

	/**
	 * Request parameter names; TYPE and SMS_TYPE share the value "type", so they name the same
	 * parameter and cannot be told apart when it is read.
	 */
	public interface ReqParams {
		/**登录账号*/
		public final String USER_ID = "userId";
		/**登录密码*/
		public final String PASSWORD = "passwd";
		/**登录方式*/
		public final String LOGIN_TYPE = "lt";
		/**Cookie内容*/
		public final String COOKIE = "sc";
		/**渠道编码*/
		public final String CHANNEL = "channel";
		/**签名*/
		public final String SIGN = "sign";
		
		public final String TYPE = "type";
		
		public final String LOGOUT_PARAM = "co";
		
		/**
		 * The value expected in the LOGOUT_PARAM parameter, not a parameter name itself.
		 */
		public final String LOGOUT_PARAM_V = "logout";
		
		public final String SMS_PHONE = "msisdn";
		
		public final String SMS_TYPE = "type";
		
		public final String SID = "sid";
		
	}
	
	public interface LoginWay {
		
		public final int WEB = 1;
		
		public final int WAP = 2;
		
		public final int APP = 3;
		
	}
	
	public interface LoginType {
		
		public final int PASSPORT_PASSWORD = 0;
		
		public final int SERVICE_PASSWORD = 1;
		
		public final int SMS_PASSWORD = 2;
		
		public final int PHONE_LOGIN = 3;
		
	}
	
	public interface RegType {
		
		public final int WAP = 2;
		
		public final int CLIENT = 3;
	
	}
	
	/**
	 * Durations in milliseconds; the long suffix on the last factor makes the final multiplication
	 * long, e.g. 14*24*60*60 = 1,209,600 as int, times 1000 gives 1,209,600,000 ms (14 days),
	 * while COOKIE_TIMEOUT is 1,800,000 ms (30 minutes).
	 */
	public interface ParmaValues {
		
		/**默认SSO超时，单位毫秒*/
		public final long COOKIE_TIMEOUT = 30 * 60 * 1000l;
		
		/**自动登录超时，单位毫秒*/
		public final long AUTO_LOGIN_COOKIE_TIMEOUT = 14 *24 * 60 * 60 * 1000l;
		
	}

	/**
	 * Result codes travel as strings, negative for errors; getResMessage parses them back to int
	 * to choose a description.
	 */
	public interface ResultCode {
		
		public final String SUCCESS = "200";//成功
		public final String FAILED = "-900";//系统失败
			
		public final String SIGN_NULL = "-910";//参数签名验证，签名参数为空
		public final String SIGN_INVALID = "-920";//参数签名验证，签名验证错误
		
		public final String LOGIN_TYPE_ERROR = "-999";//请求类别不正确
		
		public final String USER_REQ_NULL = "-1000";//请求参数userId为空
		public final String EXPIRY_ERROR = "-1001";//请求超时
		public final String USER_NOT_EXIST = "-1010";//用户不存在
		public final String PASSWORD_ERROR = "-1020";//密码错误
		public final String PASSWORD_LOCK = "-1070";//账户锁定
		
		public final String CACHE_ERROR = "-1030";//缓存用户信息失败
		public final String COOKIE_INVALID_ERROR = "-1040";//COOKIE无效
		public final String COOKIE_FORMAT_ERROR = "-1050";//COOKIE格式错误
		
		public final String USER_STATE_ERROR = "-1060";//用户状态错误
		
		public final String CHANNEL_NULL = "-9000";//请求参数Channel为空
		public final String CHANNEL_PASSWORD_NULL = "-9200";//请求参数Channel密码为空
		public final String CHANNEL_NOT_EXIST = "-9300";//channel对应的渠道不存在
		public final String CHANNEL_IP_NOT_SET = "-9301";//IP未设置
		public final String CHANNEL_IP_INVALID = "-9302";//IP无效
		
		public final String TOP_USERINFO_ERROR = "-10001";//根据UserId组装TOP用户信息失败
		public final String TOP_LOGOUT_ERROR = "-10002";//根据Cookie进行TOP登出异常
		public final String TOP_ACTIVATE_ERROR = "-10003";//根据Cookie下发PRC登录激活指令异常
		public final String LOGIN_WAY_ERROR = "-10004";//登录方式错误
		
	}
	
	public interface Cache {
		
		public final String SSO_CACHE_TYPE = "sso";
		
		public final String SSO_COOKIE_TYPE = "cookie";
		
		public final String USER_CACHE_TYPE = "user";
		
		/**
		 * A pipe is a regex metacharacter, so String.split needs it escaped as "\\|", as
		 * SsoParser.main does.
		 */
		public final String USER_CACHE_SPLIT = "|";
		
	}
	
	public interface Cookie {
		
		public final String SSO_COOKIE_KEY = "hncmjsSSOCookie";
		/**
		 * SSO_TOKEN_KEY and CMTOKENID_COOKIE_KEY hold the same cookie name.
		 */
		public final String SSO_TOKEN_KEY = "hncmtokenid";
		
		public final String CMTOKENID_COOKIE_KEY = "hncmtokenid";
		
		public final String SSO_COOKIE_DOMAIN = "sso.carrier.example";
		public final String CMTOKENID_COOKIE_DOMAIN = "carrier.example";
		
	}
	
	/**
	 * 统一SSO返回的结果描述
	 */
	public static String getResMessage(String value) {
		String message = "";
		// Sentinel kept when parsing fails, so null or non-numeric input falls through to default
		// and returns the empty string.
		int i = Integer.MIN_VALUE;
		try {
			i = Integer.parseInt(value);
		} catch (Exception e) {
		}
		// Codes with no case here, such as "-1050" or "-1070", also return the empty string.
		switch (i) {
		case -900:
			message = "请求失败";
			break;
		case -910:
			message = "签名为空";
			break;
		case -920:
			message = "签名无效";
			break;
		case -999:
			message = "登录类别不正确";
			break;
		case -1000:
			message = "用户名或密码为空";
			break;
		case -1001:
			message = "请求超时已失效";
			break;
		case -1010:
			message = "用户不存在";
			break;
		case -1020:
			message = "密码不正确";
			break;
		case -1030:
			message = "缓存用户信息失败";
			break;
		case -1040:
			message = "COOKIE无效";
			break; 
		case -9000:
			message = "渠道信息为空";
			break;
		case -9100:
			message = "渠道用户为空";
			break;
		case -9200:
			message = "渠道密码为空";
			break;
		case -9300:
			message = "渠道不存在";
			break;
		case -9301:
			message = "渠道IP未配置";
			break;
		case -9302:
			message = "渠道IP无效";
			break;
		case -10004:
			message = "登录方式错误";
			break;
		case 200:
			message = "请求成功";
			break;
		default:
			break;
		}
		return message;
	}
	
	public interface LocalCacheKey {
		
		public String INNER_SITE_KEY = "INNER_SITE";
		
	}
	
}
