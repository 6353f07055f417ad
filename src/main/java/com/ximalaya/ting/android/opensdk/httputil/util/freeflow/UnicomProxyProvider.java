/*
 * Routes HTTP traffic through a fixed proxy and answers its authentication challenges.
 * createConfig picks the proxy host from getNetType, so init must have stored a context first.
 * getHeader builds headers for a retried request from a FreeFlowResponse: a Basic credential when
 * useBasic is set, otherwise a Digest answer. Status 407 goes to getHttpsAuthHeader
 * (Proxy-Authenticate), every other status to getHttpAuthHeader (WWW-Authenticate). The HTTP path
 * caches the last challenge in the last* fields and counts reuse in ncNum, which is why both
 * public methods synchronize on the single getInstance object.
 */
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.player.MD5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 免流HTTP网络请求服务
 * 1、免流的HTTPS，需要设置HTTP头为Proxy-Authorization
 * 2、免流的HTTP，需要设置HTTP头为Authorization
 * 用网络返回值判断请求是HTTPS还是HTTP：如果为HTTPS_AUTH_CODE(407)，那么就是https，使用Proxy-Authorization，
 * 否则为http，使用Authorization
 */
public class UnicomProxyProvider implements IFreeFlowBase {
    /**
     * Both go into every credential: Basic encodes APPKEY:KEY, Digest hashes APPKEY:realm:KEY.
     */
    public static final String KEY = "YOUR_APP_SECRET";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final int HTTPS_AUTH_CODE = 407;
    public static final int HTTP_AUTH_CODE = 401;
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_WAP = 1;
    public static final int TYPE_NET = 2;
    private static final String HTTP_REQ_HEADER = "Authorization";
    private static final String HTTP_RES_HEADER = "WWW-Authenticate";
    private static final String TCP_REQ_HEADER = "Proxy-Authorization";
    private static final String TCP_RES_HEADER = "Proxy-Authenticate";
    /**
     * NET_PROXY_HOST is used only when getNetType returns 2.
     */
    public String NET_PROXY_HOST = "freeflow-proxy.example";
    public String WAP_PROXY_HOST = "freeflow-proxy.example";
    /**
     * Static switch; when true, getHeader returns only Authorization and does not copy the request
     * headers.
     */
    public static boolean useBasic = false;
    /**
     * Digest nonce count for the HTTP path: reset to 1 on a fresh challenge, incremented on each
     * reuse of the cached one.
     */
    public static AtomicInteger ncNum = new AtomicInteger(1);
    private Context mContext;
    /**
     * Last Digest parameters from a WWW-Authenticate header, replayed when a later response has no
     * new challenge; null until the first one.
     */
    private String lastRealm;
    private String lastQop;
    private String lastNonce;
    private String lastAlgorithm;

    public static UnicomProxyProvider getInstance() {
        return HolderClass.instance;
    }

    /**
     * Stores the application context, which outlives any Activity; createConfig reads it, so this
     * must run first.
     */
    public void init(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
    }

    private String getAuthorization() {
        return "Basic " + BASE64Encoder.encode((APPKEY + ":" + KEY).getBytes());
    }

    @Override
    public synchronized Map<String, String> getHeader(FreeFlowResponse response) {
        Map<String, String> headers = new HashMap<String, String>();
        if(useBasic){
            headers.put(HTTP_REQ_HEADER, getAuthorization());
        }else{
            // Only the last value of each request header is kept, since the result map holds one
            // string per name.
            Map<String, List<String>> reqHeader;
            if ((reqHeader = response.requestHeaders) != null && !reqHeader.isEmpty()) {
                for (Map.Entry<String, List<String>> header : reqHeader.entrySet()) {
                    List<String> values;
                    if ((values = header.getValue()) != null && values.size() != 0) {
                        headers.put(header.getKey(), values.get(values.size() - 1));
                    }
                }
            }
            try {
                // Any status but 407, including 401 or success, takes the HTTP path; an exception
                // here is printed and the map is returned without authorization.
                if (response.code == HTTPS_AUTH_CODE) {
                    String tcpAuthHeader = this.getHttpsAuthHeader(response);
                    if (tcpAuthHeader != null) {
                        headers.put(TCP_REQ_HEADER, tcpAuthHeader);
                        headers.put("Proxy-Connection", "Keep-Alive");
                    }
                } else {
                    String httpAuthHeader = this.getHttpAuthHeader(response);
                    if (httpAuthHeader != null) {
                        headers.put(HTTP_REQ_HEADER, httpAuthHeader);
                        headers.put("Proxy-Connection", "Keep-Alive");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return headers;
    }

    @Override
    public synchronized Config createConfig() {
        String proxy = getNetType(mContext) == 2 ? this.NET_PROXY_HOST : this.WAP_PROXY_HOST;
        Config config = new Config();
        config.useProxy = true;
        config.proxyHost = proxy;
        // HTTP uses port 8080, HTTPS tunnels use 8143; all three timeouts are 5000.
        config.proxyPort = 8080;
        config.httpsProxyPort = 8143;
        config.connectionTimeOut = 5000;
        config.readTimeOut = 5000;
        config.writeTimeOut = 5000;
        config.mobileNetworkType = 1;
        return config;
    }

    private String getHttpAuthHeader(FreeFlowResponse response) {
        if(response == null) return null;
        List<String> auth = null;
        String realm = null;
        String qop = null;
        String nonce = null;
        String algorithm = null;
        if (response.responseHeaders != null) {
            auth = response.responseHeaders.get(HTTP_RES_HEADER);
            // Every value is scanned; if several contain Digest the last wins, and each overwrites
            // the cached fields.
            if (auth != null) for (String header : auth) {
                if (header.contains("Digest")) {
                    nonce = UnicomProxyProvider.getHttpValue(header, "nonce");
                    qop = UnicomProxyProvider.getHttpValue(header, "qop");
                    realm = UnicomProxyProvider.getHttpValue(header, "realm");
                    algorithm = UnicomProxyProvider.getHttpValue(header, "algorithm");
                    UnicomProxyProvider.this.lastNonce = nonce;
                    UnicomProxyProvider.this.lastQop = qop;
                    UnicomProxyProvider.this.lastRealm = realm;
                    UnicomProxyProvider.this.lastAlgorithm = algorithm;
                }
            }
        }
        String nc = "00000001";
        // No new nonce means no Digest challenge, so cached parameters are replayed with a growing
        // count: ncNum 1 becomes 2, "2" has length 1, seven zeros are prepended and nc is
        // "00000002". Counts of nine or more digits get no padding.
        if (nonce == null) {
            // 复用上次的认证参数，nc 递增并在左侧补0到8位
            nonce = this.lastNonce;
            qop = this.lastQop;
            realm = this.lastRealm;
            algorithm = this.lastAlgorithm;
            int times = ncNum.incrementAndGet();
            int len = 8 - (times + "").length();
            StringBuilder sb = new StringBuilder();
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    sb.append("0");
                }
            }
            sb.append(times);
            nc = sb.toString();
        } else {
            // A fresh challenge restarts counting, so the next reuse sends 00000002.
            ncNum.set(1);
        }
        String method = response.method;
        String url = "";
        if (response.url != null) {
            Uri listenerInfo = Uri.parse(response.url);
            // Only the encoded path becomes uri; the query string is not part of it.
            url = listenerInfo.getEncodedPath();
        }
        // MD5 of the current whole second, so headers built in the same second share a cnonce.
        String cnonce = MD5.md5(String.valueOf(System.currentTimeMillis() / 1000));
        String part1 = APPKEY + ":" + realm + ":" + KEY;
        String part2 = method + ':' + url;
        // Digest with qop: MD5(MD5(user:realm:key):nonce:nc:cnonce:qop:MD5(method:uri)); a null
        // realm, nonce or qop is concatenated as the text "null".
        String out_s = MD5.md5(MD5.md5(part1) + ':' + nonce + ':' + nc + ':' + cnonce + ':' + qop
                + ':' + MD5.md5(part2));
        if (out_s == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Digest username=\"%s\",", APPKEY));
            sb.append(String.format("realm=\"%s\",", realm));
            sb.append(String.format("nonce=\"%s\",", nonce));
            sb.append(String.format("uri=\"%s\",", url));
            sb.append(String.format("algorithm=\"%s\",", algorithm));
            sb.append(String.format("cnonce=\"%s\",", cnonce));
            sb.append(String.format("nc=%s,", nc));
            sb.append(String.format("qop=\"%s\",", qop));
            sb.append(String.format("response=\"%s\"", out_s));
            return sb.toString();
        }
    }

    private String getHttpsAuthHeader(FreeFlowResponse response) {
        if (response == null || response.responseHeaders == null) return null;

        List<String> strings = response.responseHeaders.get(TCP_RES_HEADER);

        String realm = null;
        String qop = null;
        String nonce = null;
        // HTTPS goes through a CONNECT tunnel, so the digest covers CONNECT and host:port, not a
        // path.
        String method = "CONNECT";
        String part2 = null;
        String hostname = null;
        int port = 0;
        if(response.url != null){
            Uri listenerInfo = Uri.parse(response.url);
            hostname = listenerInfo.getHost();
            port = listenerInfo.getPort();
            // A URL with no explicit port uses 443, so an https URL for host h gives uri h:443.
            if (port == -1) port = 443;

        }

        String cnonce = MD5.md5(String.valueOf(System.currentTimeMillis() / 1000));

        // Values without Digest are skipped and the last Digest value wins; nothing is cached and
        // nc stays 00000001, so each header uses only its own response's challenge.
        for (String out_s : strings) {
            if (out_s.contains("Digest")) {
                nonce = UnicomProxyProvider.getHttpValue(out_s, "nonce");
                qop = UnicomProxyProvider.getHttpValue(out_s, "qop");
                realm = UnicomProxyProvider.getHttpValue(out_s, "realm");
            }
        }
        String part1 = APPKEY + ":" + realm + ":" + KEY;
        part2 = method + ':' + String.format("%s:%d", hostname, port);
        String out_s1 = MD5.md5(MD5.md5(part1) + ':' + nonce + ':' + "00000001" + ':' + cnonce + ':' + qop
                + ':' + MD5.md5(part2));
        if (out_s1 == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Digest username=\"%s\",", APPKEY));
            sb.append(String.format("realm=\"%s\",", realm));
            sb.append(String.format("nonce=\"%s\",", nonce));
            sb.append(String.format("uri=\"%s:%d\",", hostname, port));
            sb.append(String.format("cnonce=\"%s\",", cnonce));
            sb.append(String.format("nc=%s,", "00000001"));
            sb.append(String.format("qop=\"%s\",", qop));
            sb.append(String.format("response=\"%s\"", out_s1));
            return sb.toString();
        }
    }

    // 从认证头中取出 name="value" 形式的值
    private static String getHttpValue(String str, String name) {
        // The first regex finds name="..." and the second takes the quoted part, whose quotes are
        // cut off. For Digest realm="r", nonce="abc" and name nonce the result is abc; an absent
        // name or an empty value like qop="" returns null.
        String v = null;
        Pattern p = null;
        Matcher m = null;
        p = Pattern.compile(name + "=\"[^\"]+\"");
        m = p.matcher(str);
        if (m.find()) {
            v = m.group();
            p = Pattern.compile("\"[^\"]+\"");
            m = p.matcher(v);
            if (m.find()) {
                String result = m.group();
                return result.substring(1, result.length() - 1);
            }
        }
        return null;
    }

    public static int getNetType(Context contxt) {
        // 0 is returned with no available network or a non-mobile type; getType 0 is
        // ConnectivityManager.TYPE_MOBILE.
        int type = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) contxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getType() == 0) {
                String extraInfo = "";
                if (info.getExtraInfo() != null) {
                    extraInfo = info.getExtraInfo().toLowerCase();
                }
                // Mobile extra info containing "net" (lowercased) gives 2; any other mobile case,
                // even with no extra info, gives 1.
                if (extraInfo != null && extraInfo.contains("net")) {
                    type = 2;
                } else {
                    type = 1;
                }
            } else {
                type = 0;
            }
        }

        return type;
    }

    /**
     * Holder idiom: class initialization runs once, on the first getInstance call, so one instance
     * is created.
     */
    private static class HolderClass {
        private static final UnicomProxyProvider instance = new UnicomProxyProvider();
    }
}
