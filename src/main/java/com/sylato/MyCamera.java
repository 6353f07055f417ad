/*
 * Keeps one device's name, UID, login account and password together with its connection, session
 * and streaming state. Each constructor call adds the new object to the static sCameraList. uninit
 * goes through that list: it resets the status of every registered camera, closes each open
 * transport session and then empties the list. mUUID is worked out once from the UID, so two
 * objects with the same UID share the same UUID.
 */
package com.sylato;

/**
 * 一个设备会话: 通道管理类按 UID 保存, 记录连接状态、会话号和当前的播放状态.
 */
public class MyCamera {

	/**
	 * Holds every instance created since the last uninit. Both the constructor and uninit
	 * synchronize on this list, so an instance created during uninit is added either before or
	 * after the clear, never during the loop.
	 */
	private static final java.util.List<MyCamera> sCameraList = new java.util.ArrayList<MyCamera>();

	private String mName;
	private String mUID;
	private String mUUID;
	private String mAccount;
	private String mPassword;

	/** 连接状态: 0/1 连接中, 2 在线, 3/5/6/7 失败, 8 密码错误, 9 用户数已满, 10 离线 */
	public int connectionStatus = -1;
	/** 设备类型的协议版本: 1 为新版命令 (getAllNoteInfoNew 等) */
	public int mBIpcType = 0;
	/** P2P 模式: 1 P2P, 2 RELAY, 3 LAN */
	public int mP2PMode = 0;
	/** 传输层的会话号, 未连接为 -1 */
	public int mSessionID = -1;

	private boolean mLowPowerDevice = false;
	private boolean mStartLiveStream = false;
	private long mTimeTick = 0;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAccount = acc;
		mPassword = pwd;
		// A name-based (MD5, version 3) UUID of the UID bytes in the default charset. The same UID
		// always gives the same UUID, and "" + uid turns a null uid into "null" instead of
		// throwing.
		mUUID = java.util.UUID.nameUUIDFromBytes(("" + uid).getBytes()).toString();
		synchronized (sCameraList) {
			sCameraList.add(this);
		}
	}

	/**
	 * 断开并释放所有会话
	 */
	public static void uninit() {
		synchronized (sCameraList) {
			for (MyCamera camera : sCameraList) {
				camera.connectionStatus = -1;
				camera.mStartLiveStream = false;
				// Only a non-negative id is a live session. After closing, the id goes back to -1
				// so the object again reads as not connected.
				if (camera.mSessionID >= 0) {
					com.sylato.IOTC.IOTCAPIs.UBIC_Session_Close(camera.mSessionID);
					camera.mSessionID = -1;
				}
			}
			// Once the list is cleared, objects created before this point are no longer reached by
			// a later uninit.
			sCameraList.clear();
		}
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean isLowPowerDevice() {
		return mLowPowerDevice;
	}

	public void setLowPowerDevice(boolean lowPower) {
		mLowPowerDevice = lowPower;
	}

	public boolean isStartLiveStream() {
		return mStartLiveStream;
	}

	public void setStartLiveStream(boolean start) {
		mStartLiveStream = start;
	}

	public long getTimeTick() {
		return mTimeTick;
	}

	public void setTimeTick(long tick) {
		mTimeTick = tick;
	}
}
