/*
 * Sends form-encoded POST requests to the account server through one AsyncHttpClient per instance.
 * Each endpoint method fills a RequestParams and hands it, with the caller's handler, to post,
 * which resolves relative paths against BASE_URL. The two-argument constructor stores the token
 * pair in two places: as default headers on every request, and in fields that renewToken also
 * sends as parameters. Responses arrive asynchronously on the supplied handler; nothing here waits
 * for them or parses them.
 */
package com.sylato.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 账号服务器的 REST 接口（分享、公开摄像机、令牌）。服务器地址是设置项 ubia.account.server（默认本机）。
 * 成功时返回内容中包含 "successful"。
 */
public class HttpClient {

    /**
     * Read from the system property once, when the class loads. It is public and not final, so any
     * later assignment changes the prefix for every later relative request from every instance.
     */
    public static String BASE_URL = System.getProperty("ubia.account.server", "http://127.0.0.1:18081/api/");

    /**
     * In milliseconds, so 20 seconds.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final AsyncHttpClient client = new AsyncHttpClient();
    private String token;
    private String tokenSecret;

    public HttpClient() {
        client.setTimeout(TIMEOUT);
    }

    /**
     * Null arguments are allowed. The matching header is simply not added, and the field stays
     * null.
     */
    public HttpClient(String token, String tokenSecret) {
        this();
        this.token = token;
        this.tokenSecret = tokenSecret;
        if (token != null) {
            client.addHeader("Token", token);
        }
        if (tokenSecret != null) {
            client.addHeader("Token_secret", tokenSecret);
        }
    }

    /**
     * Absolute http or https URLs pass through unchanged. Anything else is appended to BASE_URL
     * with no separator added, so a name like renewToken becomes BASE_URL followed directly by
     * renewToken.
     */
    private static String getAbsoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return BASE_URL + url;
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /** 刷新令牌，返回 {Token, Token_secret} */
    public void renewToken(String user, JsonHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        // These are the values given to the two-argument constructor; the no-argument constructor
        // leaves both null.
        params.put("token", token);
        params.put("token_secret", tokenSecret);
        post("renewToken", params, responseHandler);
    }

    /** 把设备分享给好友 */
    public void shareToDeviceToFriend(String user, String pwd, String uid, String account, String message,
                                      AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("uid", uid);
        params.put("shareaccount", account);
        params.put("message", message);
        post("shareDeviceToFriend", params, responseHandler);
    }

    /** 设为公共摄像机 */
    public void addPublicDevice(String user, String pwd, String uid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("uid", uid);
        post("addPublicDevice", params, responseHandler);
    }

    /** 取消公共摄像机 */
    public void removePublicDevice(String user, String pwd, String uid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("uid", uid);
        post("removePublicDevice", params, responseHandler);
    }

    /** 设备的分享用户，返回 {shareCount, shareaccount_list:[{webaccount}]} */
    public void getShareUserFromDevice(String user, String pwd, String uid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("uid", uid);
        post("getShareUserFromDevice", params, responseHandler);
    }

    /** 设备主人取消对某用户的分享 */
    public void removeShareDeviceByOwner(String user, String pwd, String shareUser, String uid,
                                         AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("shareaccount", shareUser);
        params.put("uid", uid);
        post("removeShareDeviceByOwner", params, responseHandler);
    }
}
