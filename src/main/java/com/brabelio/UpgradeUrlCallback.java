package com.brabelio;

/**
 * func : 升级url 设置回调
 *
 */
public interface UpgradeUrlCallback {
	/**
	 * Carries a single boolean result for the upgrade URL setting.
	 */
	void SetUpgradUrlcallback(boolean Upgradcallback);
}
