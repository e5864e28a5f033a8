/*
 * Shared base for single-sign-on clients, holding the service address, channel code, channel
 * password and logon way in static fields that initSsoClient overwrites for every subclass at
 * once. Its methods send signed form POSTs to named endpoints under that address for SMS sending,
 * cookie validation, activation and logout, and parse the plain-text replies with
 * parserResponseForValid. Browser state lives in the hncmjsSSOCookie and hncmtokenid cookies, plus
 * CmWebtokenid, read by parsing the raw Cookie header and written together with a P3P header.
 * Validation, activation and logout calls refuse to run until validChannel finds the channel code
 * and password set, and the getUser overloads can retry validation against a backup address.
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

/**
 * ssoClient基类
 *
 */
public abstract class BaseClient {
    /**
     * Base address for every endpoint; replaced by initSsoClient, and getRealPath appends a slash
     * when it lacks one.
     */
    protected static String SSO_PATH = "http://192.168.94.219:7088/jssso/";

    //备用地址
    private static String SSO_PATH_BAK = "http://192.168.94.165:8080/jssso/";

    /**
     * Null until initSsoClient runs; validChannel rejects a null or blank value, and the same
     * holds for SSO_PASSWORD.
     */
    protected static String SSO_CHANNEL;
    protected static String SSO_PASSWORD;
    /**
     * Only read by setSsoCookie to decide whether to set a cookie domain; nothing in this class
     * reassigns it.
     */
    protected static String SSO_URL = "hn.ac.sso-portal.example";
    /**
     * Sent as the type parameter on the getUser validation requests.
     */
    protected static String SSO_LOGONWAY = "";

    /**
     * 激活url
     */
    protected static final String ACTIVE_COOKIE_URL = "activate";

    /**
     * 验证cookie
     */
    protected static String CHECK_COOKIE_URL = "valid";
    /**
     * 发短信
     */
    protected static String SMS_SEND = "sendSms";
    /**
     * 激活请求
     */
    protected static String ACTIVATE_REQUEST_URL = "activate";

    /**
     * 登出url
     */
    protected static String SSO_LOGOUT_URL = "logout";

    /**
     * 登录url
     */
    protected static String SSO_LOGIN_URL = "logon";

    /**
     * 集团企业登录
     */
    protected static String SSO_GLOGIN_URL = "grouplogon";

    /**
     * 初始化参数
     *
     * @param ssoPath
     * @param ssoChannel
     * @param ssoPasswd
     * @param type
     */
    public static void initSsoClient(String ssoPath, String ssoChannel, String ssoPasswd, String type) {
        // Call before any request; since the fields are static, the values apply to all
        // subclasses. A null or empty ssoPath makes getRealPath throw on its last-character check.
        SSO_PATH = ssoPath;
        SSO_CHANNEL = ssoChannel;
        SSO_PASSWORD = ssoPasswd;
        SSO_LOGONWAY = type;
    }

    /**
     * Does no channel check; the digest covers msisdn, type, channel and channel password, and the
     * result is true only when the reply is exactly the SUCCESS code, while a network failure
     * throws.
     */
    public boolean sendSMS(String msisdn, String type) throws SsoException {
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("msisdn", msisdn);
        paramMap.put("type", type);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("sign", new MD5().getMD5ofStr(msisdn + type + SSO_CHANNEL + SSO_PASSWORD));
        String responseText = null;
        //发送请求
        String path = getRealPath(SMS_SEND);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            //请求异常
            throw new SsoException("请求" + path + "异常!", e);
        }
        return SsoParams.ResultCode.SUCCESS.equals(responseText);
    }

    /**
     * 激活请求
     *
     * @param request
     * @return boolean
     */
    public boolean activateRequest(HttpServletRequest request) throws SsoException {
        boolean flag = false;
        SsoResult ssoResult = validChannel();
        if (!ssoResult.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(ssoResult.getResCode()));
        }
        //获得yyttCookie
        String cookie = getCookie(request);

        if (cookie == null || "".equals(cookie.trim())) {
            return flag;
        }
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("sc", cookie);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
        //	文件请求返回的字符串
        String responseText = null;
        String path = getRealPath(ACTIVATE_REQUEST_URL);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            throw new SsoException("请求" + path + "异常!", e);
        }
        SsoResult ssoResult2 = parserResponseForValid(responseText);
        // True only when the reply parses to a success, so an empty reply gives false.
        flag = ssoResult2 == null ? false : ssoResult2.isSuccess();
        return flag;
    }

    /**
     * 根据cookie来获取用户<br/>
     *
     * @param request
     * @param response
     * @return SsoResult <br/>
     */
    public SsoResult getUser(HttpServletRequest request, HttpServletResponse response) throws SsoException {
        String responseText = null;
        SsoResult result = validChannel();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        String cookie = getCookie(request);
        // The client IP comes from a request attribute, not a header, and is sent only when it is
        // non-blank.
        String userClientIp = (String) request.getAttribute("userClientIp");
        if (cookie != null && !"".equals(cookie.trim())) {
            Map<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("sc", cookie);
            paramMap.put("channel", SSO_CHANNEL);
            paramMap.put("type", SSO_LOGONWAY);
            paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
            if (userClientIp != null && !"".equals(userClientIp.trim())) {
                paramMap.put("userClientIp", userClientIp);
            }
            //发送请求
            String path = getRealPath(CHECK_COOKIE_URL);
            try {
                responseText = Sendhttp.sendPost(path, paramMap);
            } catch (Exception e) {
                //请求异常
                if ("00300".equals(SSO_CHANNEL) || "00100".equals(SSO_CHANNEL)) {
                    path = getRealBakPath(CHECK_COOKIE_URL);
                    try {
                        responseText = Sendhttp.sendPost(path, paramMap);
                    } catch (Exception ee) {
                        throw new SsoException("请求" + path + "异常!", ee);
                    }
                }
                else {
                    throw new SsoException("请求" + path + "异常!", e);
                }
            }
            result = parserResponseForValid(responseText);
            if (result != null) {
                UserInfo userInfo = result.getUserInfo();
                // For login type "1" a CmWebtokenid cookie is written holding the user phone plus
                // ",js", for example 12345 becomes "12345,js".
                if (userInfo != null && "1".equals(userInfo.getLoginType())) {

                    String userPhone = userInfo.getUserPhone();
                    String cmWebtokenid = userPhone + ",js";
                    Cookie webCookie = new Cookie("CmWebtokenid", cmWebtokenid);
                    webCookie.setDomain("sso-portal.example");
                    webCookie.setPath("/");
                    response.addHeader("P3P", "CP=CAO PSA OUR");
                    response.addCookie(webCookie);
                }
            }
        }
        // This runs even when no cookie was sent: if hncmtokenid is present but hncmjsSSOCookie is
        // absent or empty, CmWebtokenid is expired with max age 0.
        String hncmtokenidCookie = getCMSsoCookie(request);
        String hncmjsCookie = getCookieValue(request, "hncmjsSSOCookie");
        if ((hncmjsCookie == null || "".equals(hncmjsCookie)) &&
                (null != hncmtokenidCookie && !"".equals(hncmtokenidCookie))) {
            Cookie webCookie = new Cookie("CmWebtokenid", "");
            webCookie.setDomain("sso-portal.example");
            webCookie.setPath("/");
            webCookie.setMaxAge(0);
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(webCookie);
        }
        // With no cookie this is the channel-check result, successful with an empty code and no
        // user.
        return result;
    }

    /**
     * 根据cookie来获取用户
     *
     * @param cookie
     * @param response
     * @return SsoResult
     */
    public SsoResult getUser(String cookie, HttpServletResponse response) throws SsoException {
        // A blank cookie returns the successful channel-check result, not null, so callers must
        // check getUserInfo rather than isSuccess alone.
        String responseText = null;
        SsoResult result = validChannel();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        if (cookie == null || "".equals(cookie.trim())) {
            return result;
        }

        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("sc", cookie);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("type", SSO_LOGONWAY);
        paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
        //发送请求
        String path = getRealPath(CHECK_COOKIE_URL);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            //请求异常
            if ("00300".equals(SSO_CHANNEL) || "00100".equals(SSO_CHANNEL)) {
                path = getRealBakPath(CHECK_COOKIE_URL);
                try {
                    responseText = Sendhttp.sendPost(path, paramMap);
                } catch (Exception ee) {
                    throw new SsoException("请求" + path + "异常!", ee);
                }
            }
            else {
                throw new SsoException("请求" + path + "异常!", e);
            }
        }
        result = parserResponseForValid(responseText);
        return result;
    }

    /**
     * Same flow as the two-argument overload, with the client IP added to the parameters only when
     * non-blank.
     */
    public SsoResult getUser(String cookie, String userClientIp, HttpServletResponse response) throws SsoException {
        String responseText = null;
        SsoResult result = validChannel();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        if (cookie == null || "".equals(cookie.trim())) {
            return result;
        }

        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("sc", cookie);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("type", SSO_LOGONWAY);
        if (userClientIp != null && !"".equals(userClientIp.trim())) {
            paramMap.put("userClientIp", userClientIp);
        }
        paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
        //发送请求
        String path = getRealPath(CHECK_COOKIE_URL);
        try {
            responseText = Sendhttp.sendPost(path, paramMap);
        } catch (Exception e) {
            //请求异常
            if ("00300".equals(SSO_CHANNEL) || "00100".equals(SSO_CHANNEL)) {
                path = getRealBakPath(CHECK_COOKIE_URL);
                try {
                    responseText = Sendhttp.sendPost(path, paramMap);
                } catch (Exception ee) {
                    throw new SsoException("请求" + path + "异常!", ee);
                }
            }
            else {
                throw new SsoException("请求" + path + "异常!", e);
            }
        }
        result = parserResponseForValid(responseText);
        return result;
    }

    /**
     * The co value comes from the request parameter of that name and is passed through to the
     * server unchanged.
     */
    public boolean logout(HttpServletRequest request, HttpServletResponse response)
            throws SsoException {
        SsoResult result = validChannel();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        boolean isSuccess = logout(getCookie(request), request.getParameter("co"));
        if (isSuccess) {
            // setSsoCookie with null blanks both SSO cookies on the configured domain; the cookies
            // below then expire CmWebtokenid, hncmjsSSOCookie and hncmtokenid outright with max
            // age 0.
            setSsoCookie(response, request, null);
            Cookie webCookie = new Cookie("CmWebtokenid", null);
            webCookie.setDomain("sso-portal.example");
            webCookie.setPath("/");
            webCookie.setMaxAge(0);
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(webCookie);


            Cookie hncmjsSSOCookie = new Cookie("hncmjsSSOCookie", null);
            hncmjsSSOCookie.setDomain("sso-portal.example");
            hncmjsSSOCookie.setPath("/");
            hncmjsSSOCookie.setMaxAge(0);
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(hncmjsSSOCookie);

            Cookie mobiletokenCookie = new Cookie("hncmtokenid", null);
            mobiletokenCookie.setDomain("sso-portal.example");
            mobiletokenCookie.setPath("/");
            mobiletokenCookie.setMaxAge(0);
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(mobiletokenCookie);
        }
        return isSuccess;
    }

    /**
     * 注销请求
     *
     * @param cookie
     * @return boolean
     */
    public boolean logout(String cookie, String co) throws SsoException {
        // A blank cookie returns false without contacting the server.
        boolean flag = false;
        SsoResult result = validChannel();
        if (!result.isSuccess()) {
            throw new SsoException(SsoParams.getResMessage(result.getResCode()));
        }
        if (cookie == null || "".equals(cookie.trim())) {
            return flag;
        }
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("co", co);
        paramMap.put("sc", cookie);
        paramMap.put("channel", SSO_CHANNEL);
        paramMap.put("sign", new MD5().getMD5ofStr(cookie + SSO_CHANNEL + SSO_PASSWORD));
        //	文件请求返回的字符串
        String responseText = null;
        String path = getRealPath(SSO_LOGOUT_URL);
        try {
            // Parsing sits inside the try, so an SsoException from the parser is also wrapped in
            // the request-failure message.
            responseText = Sendhttp.sendPost(path, paramMap);
            SsoResult ssoResult = parserResponseForValid(responseText);
            flag = ssoResult != null ? ssoResult.isSuccess() : false;
        } catch (Exception e) {
            throw new SsoException("请求" + path + "异常!", e);
        }
        return flag;
    }

    /**
     * 验证sessionID有效性
     *
     * @param request
     * @return int 缓存中存在返回-1，否则返回0<br/>
     */
    public int validCookie(HttpServletRequest request) throws SsoException {
        //获得yyttCookie
        String cookie = getCookie(request);
        // Checks only the local SsoContext, with no remote call and no channel check: -1 when the
        // cookie is held there, otherwise 0.
        SsoContext ssoContext = SsoContext.getInstance();
        return ssoContext.contains(cookie) ? -1 : 0;
    }

    /**
     * 清除资源
     *
     * @param request
     * @return <br/>
     */
    public boolean delLogOutCookie(HttpServletRequest request, HttpServletResponse response) throws SsoException {
        //获得Cookie
        String cookie = getCookie(request);
        SsoContext ssoContext = SsoContext.getInstance();
        // Cookies are cleared only when SsoContext actually removed the entry.
        boolean result = ssoContext.remove(cookie);
        if (result) {
            setSsoCookie(response, request, null);
        }
        return result;
    }

    /**
     * 验证channel是否有效
     *
     * @return SsoResult
     */
    protected SsoResult validChannel() {
        // Same checks as SsoClient.validChannelMobile: channel first, then password, so a missing
        // channel reports CHANNEL_NULL even if the password is also missing.
        SsoResult result = new SsoResult();
        boolean success = false;
        String reCode = "";
        if (SSO_CHANNEL == null || "".equals(SSO_CHANNEL.trim())) {
            reCode = SsoParams.ResultCode.CHANNEL_NULL;
        }
        else {
            if (SSO_PASSWORD == null || "".equals(SSO_PASSWORD.trim())) {
                reCode = SsoParams.ResultCode.CHANNEL_PASSWORD_NULL;
            }
            else {
                success = true;
            }
        }
        result.setSuccess(success);
        result.setResCode(reCode);
        return result;
    }


    /**
     * 获取HncmjsSsoCookie的值
     *
     * @param request
     * @return String
     */
    public String getSsoCookie(HttpServletRequest request) {
        // Prefers hncmjsSSOCookie, the reverse of getCookie, so the two return different values
        // when both cookies exist and differ.
        String hncmjsSSOCookie = getCookieValue(request, "hncmjsSSOCookie");
        if (hncmjsSSOCookie == null || "".equals(hncmjsSSOCookie)) {
            hncmjsSSOCookie = getCookieValue(request, "hncmtokenid");
        }
        return hncmjsSSOCookie;
    }


    public String getCMSsoCookie(HttpServletRequest request) {
        return getCookieValue(request, "hncmtokenid");
    }

    /**
     * 取得Cookie的值
     *
     * @param request
     * @param key
     * @return String
     */
    public static String getCookieValue(HttpServletRequest request, String key) {
        // Splits the raw header on semicolons, trims each part, and takes the first part beginning
        // exactly with key and "="; for example "a=1; hncmtokenid=\"abc\"" with key hncmtokenid
        // gives abc. One leading and one trailing quote are stripped, "k=" gives an empty string,
        // and a missing header or cookie gives null.
        String value = null;
        String cookieStr = request.getHeader("Cookie");
        if (cookieStr != null && !cookieStr.equals("")) {
            String[] cookieArray = cookieStr.split(";");
            for (int i = 0; i < cookieArray.length; i++) {
                cookieArray[i] = cookieArray[i].trim();
                if (cookieArray[i].indexOf(key + "=") == 0) {
                    value = cookieArray[i].substring(cookieArray[i].indexOf(key + "=") + key.length() + 1);
                    if (value.startsWith("\"")) {
                        value = value.substring(1, value.length());
                    }
                    if (value.endsWith("\"")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * 优先获取hncmtokenid的值
     *
     * @param request
     * @return String
     */
    public String getCookie(HttpServletRequest request) {
        String hncmjsCookie = getCMSsoCookie(request);
        if (hncmjsCookie == null || "".equals(hncmjsCookie)) {
            hncmjsCookie = getSsoCookie(request);
        }
        return hncmjsCookie;
    }

    /**
     * 设置yyttCookie
     *
     * @param response
     * @param request
     * @param value
     * @return <br/>
     */
    public void setSsoCookie(HttpServletResponse response, HttpServletRequest request, String value) {
        // The isAutoLogin attribute, set by SsoClient.login for type 3, gives both cookies a
        // two-week max age; otherwise no max age is set and they last for the browser session.
        String isAutoLogin = (String) request.getAttribute("isAutoLogin");
        Cookie yyttCookie = new Cookie("hncmjsSSOCookie", value);
        // The domain is set only when SSO_URL contains the domain text, which its default value
        // does.
        if (SSO_URL != null && SSO_URL.indexOf("sso-portal.example") > -1) {
            yyttCookie.setDomain("sso-portal.example");
        }
        yyttCookie.setPath("/");
        if ("true".equals(isAutoLogin)) {
            //1209600S为两周时间
            yyttCookie.setMaxAge(1209600);
        }
        // A null response writes nothing and raises no error; the request must still be non-null.
        if (response != null) {
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(yyttCookie);
        }
        Cookie mobiletokenCookie = new Cookie("hncmtokenid", value);
        if (SSO_URL != null && SSO_URL.indexOf("sso-portal.example") > -1) {
            mobiletokenCookie.setDomain("sso-portal.example");
        }
        mobiletokenCookie.setPath("/");
        if ("true".equals(isAutoLogin)) {
            //1209600S为两周时间
            mobiletokenCookie.setMaxAge(1209600);
        }
        if (response != null) {
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(mobiletokenCookie);
        }
    }

    /**
     * Same as setSsoCookie but sets no domain, so both cookies stay on the current host.
     */
    public void setSsoCookieForMyDomain(HttpServletResponse response, HttpServletRequest request, String value) {
        String isAutoLogin = (String) request.getAttribute("isAutoLogin");
        Cookie yyttCookie = new Cookie("hncmjsSSOCookie", value);
        yyttCookie.setPath("/");
        if ("true".equals(isAutoLogin)) {
            //1209600S为两周时间
            yyttCookie.setMaxAge(1209600);
        }
        if (response != null) {
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(yyttCookie);
        }
        Cookie mobiletokenCookie = new Cookie("hncmtokenid", value);
        mobiletokenCookie.setPath("/");
        if ("true".equals(isAutoLogin)) {
            //1209600S为两周时间
            mobiletokenCookie.setMaxAge(1209600);
        }
        if (response != null) {
            response.addHeader("P3P", "CP=CAO PSA OUR");
            response.addCookie(mobiletokenCookie);
        }
    }

    /**
     * 解析Valid Sso的返回值
     *
     * @param str
     * @return SsoResult
     */
    protected SsoResult parserResponseForValid(String str) throws SsoException {
        // Three reply shapes: exactly the SUCCESS code gives success with no user; five characters
        // or fewer with a non-empty message from getResMessage gives failure with that code;
        // anything else counts as success and is parsed as user data whose own code replaces the
        // result code, so a short unknown code is also treated as user data.
        if (str == null || "".equals(str.trim())) {
            return null;
        }
        SsoResult result = new SsoResult();
        boolean success = false;
        String reCode = "";
        if (!str.equals("") && !"".equals(str.trim())) {
            UserInfo userInfo = null;
            if (SsoParams.ResultCode.SUCCESS.equals(str)) {
                success = true;
                reCode = str;
            }
            else {
                if (str.length() <= 5 && !"".equals(SsoParams.getResMessage(str))) {
                    success = false;
                    reCode = str;
                }
                else {
                    success = true;
                    userInfo = UserInfo.parse(str);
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
     * 获取调用各种方法的路径
     *
     * @param url 方法url
     * @return String
     */
    protected String getRealPath(String url) {
        // For example base "x/jssso" and url "valid" give "x/jssso/valid"; a base already ending
        // in a slash is used as is.
        String path = SSO_PATH;
        if (path.charAt(path.length() - 1) != '/') {
            path = path + '/';
        }
        return path + url;
    }


    protected String getRealBakPath(String url) {
        // The sso.path.bak system property, when set, overrides the built-in backup address.
        String path = System.getProperty("sso.path.bak", SSO_PATH_BAK);
        if (path.charAt(path.length() - 1) != '/') {
            path = path + '/';
        }
        return path + url;
    }
}
