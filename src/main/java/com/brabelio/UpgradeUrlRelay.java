/*
 * Relays the upgrade-URL result callback to a single listener registered on a lazily created
 * shared instance. A result that arrives while no listener is registered is discarded.
 */
package com.brabelio;

/**
 * func : 升级url 设置回调
 *
 */
public class UpgradeUrlRelay implements UpgradeUrlCallback {

	public static boolean enabled = true;

	private static UpgradeUrlRelay instance = null;
	private UpgradeUrlCallback callback = null;

	public UpgradeUrlCallback getCallback() {
		return callback != null ? callback : null;
	}

	public void setCallback(UpgradeUrlCallback listener) {
		this.callback = listener;
	}

	public static synchronized UpgradeUrlRelay getInstance() {
		if (instance == null) {
			synchronized (UpgradeUrlRelay.class) {
				instance = new UpgradeUrlRelay();
			}
		}
		return instance;
	}

	public UpgradeUrlRelay() {

	}

	/**
	 * Reads the listener once into a local, so the null check and the call use the same reference.
	 */
	@Override
	public void SetUpgradUrlcallback(boolean Upgradcallback) {
		UpgradeUrlCallback listener = getCallback();
		if (listener!= null)
			listener.SetUpgradUrlcallback(Upgradcallback);
	}

}
