/*
 * Stand-in for the Ximalaya open SDK's FreeFlowResponse (not on Maven Central): a request and the proxy's answer
 * to it, handed to IFreeFlowBase.getHeader.
 */
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import java.util.List;
import java.util.Map;

public class FreeFlowResponse {
	public Map<String, List<String>> requestHeaders;
	public Map<String, List<String>> responseHeaders;
	public int code;
	public String url;
	public String method;
}
