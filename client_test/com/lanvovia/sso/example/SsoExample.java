/*
 * Jetty handler that maps three paths onto the shared SsoClient and writes plain text. /login logs
 * in with the user and password parameters as login type 0 and prints the code and cookie. /user
 * prints the phone number, or the result code when no user came back. /logout prints whether
 * logout succeeded, and other paths get 404. main configures the client from the arguments before
 * starting Jetty on the given port or 8080.
 */
package com.lanvovia.sso.example;

import com.lanvovia.sso.client.SsoClient;
import com.lanvovia.sso.client.exception.SsoException;
import com.lanvovia.sso.pojo.SsoResult;
import com.lanvovia.sso.pojo.UserInfo;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * 示例：Web应用通过SSO客户端登录(/login?user=&password=)、查看用户(/user)、退出(/logout)，
 * 001_sso和002_sso的测试代码共用此类
 * 参数：SSO地址 渠道 渠道密码 [端口，默认8080]
 */
public class SsoExample extends AbstractHandler {

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Marks the request handled so that Jetty stops passing it on, whichever branch runs.
        baseRequest.setHandled(true);
        response.setContentType("text/plain; charset=UTF-8");
        SsoClient ssoClient = SsoClient.getInstance();
        String text;
        try {
            if ("/login".equals(target)) {
                UserInfo userInfo = ssoClient.login(request.getParameter("user"), request.getParameter("password"), 0,
                        request, response);
                text = "resCode:" + userInfo.getResCode() + "\ncookie:" + userInfo.getCookie();
            } else if ("/user".equals(target)) {
                SsoResult result = ssoClient.getUser(request, response);
                text = result.getUserInfo() == null ? "resCode:" + result.getResCode()
                        : "userPhone:" + result.getUserInfo().getUserPhone();
            } else if ("/logout".equals(target)) {
                text = "logout:" + ssoClient.logout(request, response);
            } else {
                response.setStatus(404);
                text = "/login, /user or /logout";
            }
        } catch (SsoException e) {
            response.setStatus(500);
            text = e.getMessage();
        }
        response.getWriter().println(text);
    }

    public static void main(String[] args) throws Exception {
        // 第四个参数：001_sso为登录方式，002_sso为cookie域名，此处均留空
        SsoClient.initSsoClient(args[0], args[1], args[2], "");
        Server server = new Server(args.length > 3 ? Integer.parseInt(args[3]) : 8080);
        server.setHandler(new SsoExample());
        server.start();
        server.join();
    }
}
