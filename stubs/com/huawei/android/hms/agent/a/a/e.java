/*
 * Stand-in for the Huawei HMS Agent's GetTokenHandler (obfuscated com.huawei.android.hms.agent.a.a.e = agent.push.handler
 * .GetTokenHandler; the HMS Agent is not on Maven Central): the result code of HMSAgent.Push.getToken.
 */
package com.huawei.android.hms.agent.a.a;

public interface e {
	void onResult(int rtnCode);
}
