/*
 * Client-facing entry point that talks to a remote single-sign-on service over HTTP POST: it logs
 * users in with a name and password, checks or reactivates a session cookie, and returns parsed
 * user data. Each public call first has validChannelMobile confirm that the static channel code
 * and channel password inherited from BaseClient were set by initSsoClient, and throws
 * SsoException if not. Each request is signed with an MD5 digest of its key value, channel and
 * channel password, posted to an endpoint built by getRealPath, and its reply parsed into an
 * SsoResult. The servlet overloads read or write the session cookies through the base class
 * helpers.
 */
package com.lanvovia.sso.client;

import com.lanvovia.sso.client.base.BaseClient;
import com.lanvovia.sso.client.exception.SsoException;
import com.lanvovia.sso.pojo.SsoResult;
import com.lanvovia.sso.pojo.UserInfo;
import com.lanvovia.sso.utils.DESCoder;
import com.lanvovia.sso.utils.MD5;
import com.lanvovia.sso.utils.Sendhttp;
import com.lanvovia.sso.utils.SsoParams;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * ssoClient 提供给外部使用的api类
 * 只能有一个单例对象
 *
 */
public class SsoClient extends BaseClient {

    //提供一个单例客户端对象
    private static final SsoClient ssoClient = new SsoClient();
    /**
     * 登录url
     */
    private static final String SSO_LOGIN_URL = "mobilelogon";

    /**
     * 私有化构造函数
     */
    private SsoClient() {
    }

    /**
     * Returns the single instance created eagerly at class load; SsoClient keeps no instance
     * fields, so all configuration it uses is the static state in BaseClient.
     */
    public static SsoClient getInstance() {
        return ssoClient;
    }

    /**
     * 登录
     *
     * @param userName
     * @param password
     * @param type     登录类型
     * @return UserInfo 用户信息
     * @throws com.lanvovia.sso.client.exception.SsoException
     */
    public UserInfo login(String userName, String password, int type) throws SsoException {
        // Bad input is reported through the result code on this object rather than by exception;
        // only a missing channel configuration throws.
        UserInfo userInfo = new UserInfo();
        SsoResult result = validChannelMobile();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        if (userName == null || "".equals(userName.trim())) {
            userInfo.setResCode(SsoParams.ResultCode.USER_REQ_NULL);
            return userInfo;
        }

        if (password == null || "".equals(password.trim())) {
            userInfo.setResCode(SsoParams.ResultCode.USER_REQ_NULL);
            return userInfo;
        }

        // Starts as the plain password; login types 2 and 3 send it unchanged.
        String passwd = password;


        // Types 0 and 1 encrypt the password with DESCoder keyed by SSO_PASSWORD; any other value
        // outside 0 to 3, for example 5, returns LOGIN_TYPE_ERROR before the server is contacted.
        switch (type) {
            case 2:
                break;
            case 3:
                break;
            case 0:
            case 1:
                try {
                    //这里对密码进行了加密
                    passwd = DESCoder.encrypt(passwd, SSO_PASSWORD);
                } catch (Exception e) {
                    // An encryption failure prints the stack trace and is reported as FAILED
                    // instead of being thrown.
                    e.printStackTrace();
                    userInfo.setResCode(SsoParams.ResultCode.FAILED);
                    return userInfo;
                }
                break;
            default:
                userInfo.setResCode(SsoParams.ResultCode.LOGIN_TYPE_ERROR);
                return userInfo;
        }
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("userId", userName);
        paramMap.put("passwd", passwd);
        // lt carries the caller's login type, while type is always sent as 3 by this client.
        paramMap.put("lt", "" + type);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("type", "3");
        // The digest covers userName, channel and channel password joined with no separator; the
        // user's password is not part of it.
        paramMap.put("sign", new MD5().getMD5ofStr(userName + SSO_CHANNEL + SSO_PASSWORD));
        String responseText = null;
        //发送请求
        String path = getRealPath(SSO_LOGIN_URL);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            //请求异常
            userInfo.setResCode(SsoParams.ResultCode.FAILED);
            return userInfo;
        }
        //解析返回的字符串
        SsoResult ssoResult = parserResponseForLogin(responseText);
        if (ssoResult == null) {
            userInfo.setResCode(SsoParams.ResultCode.FAILED);
            return userInfo;
        } else if (!ssoResult.isSuccess()) {
            userInfo.setResCode(ssoResult.getResCode());
            return userInfo;
        } else {
            // A successful reply without user data returns the fresh empty UserInfo, which has no
            // result code set.
            if (ssoResult.getUserInfo() != null) {
                userInfo = ssoResult.getUserInfo();
            }
            return userInfo;
        }
    }

    /**
     * Returns null for a blank cookie or when the reply carries no user data, but unlike login a
     * network failure throws SsoException.
     */
    public UserInfo validUser(String cookie) throws SsoException {
        UserInfo userInfo = null;
        SsoResult result = validChannelMobile();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        if (cookie == null || "".equals(cookie.trim())) {
            return userInfo;
        }

        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("sc", cookie);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("type", "3");
        paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
        String responseText = null;
        //发送请求
        String path = getRealPath(CHECK_COOKIE_URL);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            //请求异常
            throw new SsoException("请求" + path + "异常!", e);
        }
        SsoResult ssoResult = parserResponseForValid(responseText);
        // The user is null when the reply is a bare result code, since parserResponseForValid
        // builds no UserInfo in that case.
        userInfo = ssoResult == null ? null : ssoResult.getUserInfo();
        return userInfo;
    }


    /**
     * Reads the cookie with getSsoCookie, which prefers hncmjsSSOCookie and falls back to
     * hncmtokenid.
     */
    public String active(HttpServletRequest request) throws SsoException {
        String cookie = getSsoCookie(request);
        return active(cookie);
    }

    /**
     * Returns the raw response text unparsed, or null for a blank cookie; no type parameter is
     * sent on this request.
     */
    public String active(String cookie) throws SsoException {
        SsoResult ssoResult = validChannelMobile();
        if (!ssoResult.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
        }

        if (cookie == null || "".equals(cookie.trim())) {
            return null;
        }
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("sc", cookie);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
        //	文件请求返回的字符串
        String responseText = null;
        String path = getRealPath(ACTIVE_COOKIE_URL);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            throw new SsoException("请求" + path + "异常!", e);
        }
        return responseText;
    }

    /**
     * On the result code checked below, writes the session cookies; for type 3 the isAutoLogin
     * attribute is set first because setSsoCookie reads it to give the cookies a two-week
     * lifetime.
     */
    public UserInfo login(String userName, String password, int type,
                          HttpServletRequest request, HttpServletResponse response)
            throws SsoException {
        UserInfo userInfo = login(userName, password, type);
        if (userInfo != null && "0000".equals(userInfo.getResCode())) {
            if (type == 3) {
                request.setAttribute("isAutoLogin", "true");
            }
            setSsoCookie(response, request, userInfo.getCookie());
        }
        return userInfo;
    }

    /**
     * Same cookie lookup as active(request): hncmjsSSOCookie first, then hncmtokenid.
     */
    public UserInfo validUser(HttpServletRequest request) throws SsoException {
        String cookie = getSsoCookie(request);
        return validUser(cookie);
    }

    /**
     * Expects a JSON object with success, resCode and userinfo fields; for example success "false"
     * with resCode X gives a failed result with code X and no user, while on success the code is
     * replaced by the one inside the parsed user info.
     */
    protected SsoResult parserResponseForLogin(String str)
            throws SsoException {
        if (str == null || "".equals(str.trim())) {
            return null;
        }
        SsoResult result = new SsoResult();
        boolean success = false;
        String reCode = "";
        if (!str.equals("") && !"".equals(str.trim())) {
            UserInfo userInfo = null;
            JSONObject jsonObject = JSONObject.fromObject(str);
            if (jsonObject != null) {
                String successText = jsonObject.getString("success");
                reCode = jsonObject.getString("resCode");
                success = Boolean.parseBoolean(successText);
                if (success) {
                    userInfo = UserInfo.parse(jsonObject.getString("userinfo"));
                    if (userInfo != null) {
                        reCode = userInfo.getResCode();
                    }
                }
            }
            result.setSuccess(success);
            result.setResCode(reCode);
            result.setUserInfo(userInfo);
        }
        return result;
    }

    /**
     * 验证移动渠道编码和密码是否存在
     *
     * @return SsoResult <br/>
     */
    protected SsoResult validChannelMobile() {
        // The channel is checked before the password, so when both are missing the code is
        // CHANNEL_NULL.
        SsoResult result = new SsoResult();
        boolean success = false;
        String reCode = "";
        if (SSO_CHANNEL == null || "".equals(SSO_CHANNEL.trim())) {
            reCode = SsoParams.ResultCode.CHANNEL_NULL;
        } else {
            if (SSO_PASSWORD == null || "".equals(SSO_PASSWORD.trim())) {
                reCode = SsoParams.ResultCode.CHANNEL_PASSWORD_NULL;
            } else {
                success = true;
            }
        }
        result.setSuccess(success);
        result.setResCode(reCode);
        return result;
    }

}
