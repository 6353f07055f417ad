/*
 * Stand-in for the Ximalaya open SDK's free-flow (carrier zero-rating) provider interface (not on Maven Central):
 * the headers to add after a proxy's answer, and the connection Config to use.
 */
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import com.ximalaya.ting.android.opensdk.httputil.Config;

import java.util.Map;

public interface IFreeFlowBase {
	Map<String, String> getHeader(FreeFlowResponse response);

	Config createConfig();
}
