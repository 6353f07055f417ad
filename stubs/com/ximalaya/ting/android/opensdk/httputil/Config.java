/*
 * Stand-in for the Ximalaya open SDK's httputil.Config (not on Maven Central): how the SDK connects: through a
 * proxy or not, and its timeouts in ms (CommonRequest uses these timeouts).
 */
package com.ximalaya.ting.android.opensdk.httputil;

public class Config {
	public boolean useProxy = false;
	public String proxyHost;
	public int proxyPort;
	public int httpsProxyPort;
	public int connectionTimeOut = 15000;
	public int readTimeOut = 15000;
	public int writeTimeOut = 15000;
	public int mobileNetworkType;
}
