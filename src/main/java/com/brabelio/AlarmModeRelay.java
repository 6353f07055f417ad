/*
 * Passes both alarm-mode callbacks on to one replaceable listener, held by a shared instance.
 * Callers register that listener with setCallback, and results are reported by calling the relay.
 * Results that arrive while no listener is set are dropped.
 */
package com.brabelio;

/**
 *     func :设备设置回调
 *
 */

public class AlarmModeRelay implements AlarmModeCallback  {
	public static boolean enabled = true;

	private static AlarmModeRelay instance = null;
	private AlarmModeCallback callback = null;
	
	public AlarmModeCallback getCallback() {
		return callback != null ? callback : null;
	}

	public void setCallback(AlarmModeCallback listener) {
		this.callback = listener;
	}
		/**
		 * Creates the shared instance on first use; because the method is synchronized, concurrent
		 * first calls build only one.
		 */
		public static synchronized AlarmModeRelay getInstance() {
			if (instance == null) {
				synchronized (AlarmModeRelay.class) {
					instance = new AlarmModeRelay();
				}
			}
			return instance;
		}

	public AlarmModeRelay() {

	}

	@Override
	public void GetAlarmmodecallback(int noalarmmode, boolean mode) {
		AlarmModeCallback listener = getCallback();
		if (listener != null)
			listener.GetAlarmmodecallback(noalarmmode,mode);
	}

	@Override
	public void SetAlarmmodecallback(boolean scallback) {
		AlarmModeCallback listener = getCallback();
		if (listener != null)
			listener.SetAlarmmodecallback(scallback);
	}
	
}
