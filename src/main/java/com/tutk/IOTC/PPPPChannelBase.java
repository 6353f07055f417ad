/*
 * Keeps, for each manager, a uid-to-camera table and at most one session per device, and turns
 * each device reply into calls on the registered screens, relays and managers. startSession builds
 * a Session through the subclass's newSession. The session's thread opens the connection, reports
 * status through notifyStatus, then reads with a 200-ms time-out and hands each reply to onReply
 * until it is stopped or the connection is lost. onReply decodes fixed layouts with intAt and
 * string and fans results out to the listeners from gsets and to the single PlayInterface;
 * unmatched types go to onOtherReply. Every manager registers in a static list, so
 * unsetPlayInterface can clear a screen from whichever manager holds it.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.baidu.push.DevIpAddressCallback_Manager;
import com.baidu.push.GetHaichLogCallback_Manager;
import com.baidu.push.GetLoginLogCallback_Manager;
import com.baidu.push.GetPushNoteStateCallback_Manager;
import com.baidu.push.PushWifiStateCallback_Manager;
import com.baidu.push.UserInfoCallbackManager;
import com.brabelio.AlarmModeRelay;
import com.sylato.BridgeService;
import com.sylato.BridgeService.CallBack_GSetSystemParmCallbackResult;
import com.sylato.BridgeService.PlayInterface;
import com.sylato.MyCamera;
import com.sylato.bean.DevIpInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.HaichDeviceLogBean;
import com.sylato.bean.HaichUserBean;
import com.sylato.bean.LoginBean;
import com.sylato.bean.NetworkTraffic;
import com.sylato.bean.NoteInfoData;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NetworkTraffic_Manager;
import com.sylato.manager.NvrSetting_Manager;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.PushMatchCode_Manager;
import com.sylato.manager.SDCardInfoCallBck_Manager;
import com.sylato.manager.Session_Manager;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.manager.sSensorMatchCodeInfoType;
import com.sylato.util.PreferenceUtil;
import com.wifiap.manager.WifiApManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the two channel managers share: the uid -> MyCamera table, one session (connect thread and
 * reader) per device, the listener slots, and the parsing of every device reply into the callbacks
 * and relays the screens register with. Replies arrive on the session's reader thread, as from the
 * vendor SDK; the screens hand them to their own handlers.
 */
abstract class PPPPChannelBase {

	static final String TAG = "PPPPChannel";

	/* connection status of callBackMessageNotify(did, MSG_NOTIFY_TYPE_PPPP_STATUS, status) */
	public static final int MSG_NOTIFY_TYPE_PPPP_STATUS = 0;
	/**
	 * Its value is the raw mode from Session.mode, which GetP2Pmode maps to the PPPP_MODE
	 * constants.
	 */
	public static final int MSG_NOTIFY_TYPE_PPPP_MODE = 1;
	/**
	 * Status values go to callBackMessageNotify as the third argument and are also stored in
	 * MyCamera.connectionStatus and the list's DeviceInfo. StopPPPP uses -1, which lies outside
	 * this range.
	 */
	public static final int PPPP_STATUS_CONNECTING = 0;
	public static final int PPPP_STATUS_INITIALING = 1;
	public static final int PPPP_STATUS_ON_LINE = 2;
	public static final int PPPP_STATUS_CONNECT_FAILED = 3;
	public static final int PPPP_STATUS_DISCONNECT = 4;
	public static final int PPPP_STATUS_INVALID_ID = 5;
	public static final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 6;
	public static final int PPPP_STATUS_CONNECT_TIMEOUT = 7;
	public static final int PPPP_STATUS_WRONG_PWD = 8;
	public static final int PPPP_STATUS_USER_LIMIT = 9;
	/** a session is there, the app signs in (Logindevice) unless on line: "PPPP_STATUS_GET_SESSION" in the screens' logs */
	public static final int PPPP_STATUS_GET_SESSION = 10;
	/* P2P mode as GetP2Pmode returns it */
	public static final int PPPP_MODE_P2P = 1;
	/**
	 * The raw modes from Session.mode are shifted by one: raw 0 becomes 1, raw 1 becomes 2 and raw
	 * 2 becomes 3.
	 */
	public static final int PPPP_MODE_RELAY = 2;
	public static final int PPPP_MODE_LAN = 3;

	/**
	 * Each constructed manager adds itself here, so unsetPlayInterface reaches all of them. The
	 * copy-on-write list allows that loop to run while another manager is being added.
	 */
	private static final List<PPPPChannelBase> sManagers = new CopyOnWriteArrayList<PPPPChannelBase>();

	/**
	 * Keyed by uid. An entry outlives its session, because StopPPPP keeps the camera, and stays
	 * until removeCameraItem or Free drops it.
	 */
	protected final Map<String, MyCamera> mCameraMap = new ConcurrentHashMap<String, MyCamera>();
	/**
	 * Holds at most one session per uid. A finishing session removes itself with remove(uid,
	 * this), so it never drops a replacement that Logindevice or startSession has already put.
	 */
	protected final Map<String, Session> mSessions = new ConcurrentHashMap<String, Session>();
	/**
	 * Flags that screens set per uid through setStopPlaybacking; a uid with no entry reads as
	 * false.
	 */
	private final Map<String, Boolean> mStopPlaybacking = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Objects stored per uid. A null helper in putRecodeHelper removes the entry instead of
	 * storing it, since ConcurrentHashMap rejects null values.
	 */
	private final Map<String, Object> mRecodeHelpers = new ConcurrentHashMap<String, Object>();

	/**
	 * Volatile because the sessions' reader threads read these slots while the screens set them.
	 */
	private volatile PlayInterface mPlayInterface = null;
	private volatile CallBack_GSetSystemParmCallbackResult mGSetCallback = null;
	private volatile getCountBack mCountBack = null;
	private volatile ShouldClearBuffer mShouldClearBuffer = null;

	PPPPChannelBase() {
		sManagers.add(this);
	}

	/* ------------------------------------------------------------------ listeners */

	/** One screen at a time: a new one replaces the last, null clears. */
	public void setPlayInterface(PlayInterface playInterface) {
		mPlayInterface = playInterface;
	}

	/** Removes the screen from whichever manager holds it. */
	public void unsetPlayInterface(PlayInterface playInterface) {
		// Compares by identity, so a screen is cleared from every manager that holds it. A manager
		// that already holds a different screen keeps that screen.
		for (PPPPChannelBase manager : sManagers) {
			if (manager.mPlayInterface == playInterface) {
				manager.mPlayInterface = null;
			}
		}
	}

	public void setCallBack_GSetSystemParmCallbackResult(CallBack_GSetSystemParmCallbackResult callback) {
		mGSetCallback = callback;
	}

	public void setgetCountBack(getCountBack countBack) {
		mCountBack = countBack;
	}

	public void setShouldClearBufferBack(ShouldClearBuffer shouldClearBuffer) {
		mShouldClearBuffer = shouldClearBuffer;
	}

	public void setStopPlaybacking(String uid, boolean stop) {
		if (uid != null) {
			mStopPlaybacking.put(uid, stop);
		}
	}

	boolean isStopPlaybacking(String uid) {
		// The Boolean is unboxed only after the null check, so a null uid or a missing entry gives
		// false.
		Boolean stop = uid == null ? null : mStopPlaybacking.get(uid);
		return stop != null && stop;
	}

	void putRecodeHelper(String uid, Object helper) {
		if (uid == null) {
			return;
		}
		if (helper == null) {
			mRecodeHelpers.remove(uid);
		} else {
			mRecodeHelpers.put(uid, helper);
		}
	}

	Object getRecodeHelper(String uid) {
		return uid == null ? null : mRecodeHelpers.get(uid);
	}

	PlayInterface play() {
		return mPlayInterface;
	}

	getCountBack countBack() {
		return mCountBack;
	}

	ShouldClearBuffer shouldClearBuffer() {
		return mShouldClearBuffer;
	}

	/**
	 * Counts the bytes of a frame a device sent while the data cap is watched; when the count crosses
	 * the cap, the counting pauses and the shell shows DataTrafficMaxTipActivity, which starts it again
	 * from 0.
	 */
	static void countTraffic(int bytes) {
		// The NetworkTraffic statics are read and updated under its class lock, so concurrent
		// reader threads neither lose bytes nor both trip the cap. The manager call runs after the
		// lock is released.
		synchronized (NetworkTraffic.class) {
			if (!NetworkTraffic.isMonitoring || NetworkTraffic.isSuspendMonitoring) {
				return;
			}
			NetworkTraffic.DownloadTraffic += bytes;
			if (!NetworkTraffic.isOverweight()) {
				return;
			}
			// The suspend flag is set inside the lock, so only the thread whose frame crosses the
			// cap reaches the manager call. For example, if a 5000-B frame crosses the cap, that
			// thread suspends counting and notifies, and the next frame returns at the first check
			// without being counted.
			NetworkTraffic.isSuspendMonitoring = true;
		}
		NetworkTraffic_Manager.getInstance().isOverweight(true);
	}

	/** Both slots: this manager's and BridgeService's static one (DialogUtil). */
	List<CallBack_GSetSystemParmCallbackResult> gsets() {
		// Capacity 2 because the list holds at most this manager's slot and BridgeService's static
		// slot.
		List<CallBack_GSetSystemParmCallbackResult> list = new ArrayList<CallBack_GSetSystemParmCallbackResult>(2);
		CallBack_GSetSystemParmCallbackResult mine = mGSetCallback;
		CallBack_GSetSystemParmCallbackResult bridge = BridgeService.getCallBack_GSetSystemParmCallbackResult();
		if (mine != null) {
			list.add(mine);
		}
		// The identity check stops a listener that sits in both slots from being called twice for
		// one reply.
		if (bridge != null && bridge != mine) {
			list.add(bridge);
		}
		return list;
	}

	/* ------------------------------------------------------------------ cameras and sessions */

	public MyCamera getexistCamera(String uid) {
		return uid == null ? null : mCameraMap.get(uid);
	}

	public void removeCameraItem(String uid) {
		if (uid == null) {
			return;
		}
		// StopPPPP runs before the removal because it looks the camera up in the map to reset its
		// status and live-stream flag.
		StopPPPP(uid);
		mCameraMap.remove(uid);
	}

	MyCamera camera(String name, String uid, String account, String password) {
		// Reuses the existing MyCamera for a uid and only refreshes its credentials, so screens
		// holding that object see the new account and password. The name is applied only when the
		// camera is first created.
		MyCamera camera = mCameraMap.get(uid);
		if (camera == null) {
			camera = new MyCamera(name, uid, account, password);
			mCameraMap.put(uid, camera);
		} else {
			camera.setAccount(account);
			camera.setPassword(password);
		}
		return camera;
	}

	/** The transport of a manager: UBIC for the cameras, PPPP for the NVRs. */
	abstract Session newSession(MyCamera camera, String initString);

	/**
	 * Connects (or keeps) the session of a device; the status goes to callBackMessageNotify.
	 */
	void startSession(String name, String uid, String account, String password, String initString) {
		// A null or empty uid does nothing.
		if (uid == null || uid.length() == 0) {
			return;
		}
		MyCamera camera = camera(name, uid, account, password);
		Session session = mSessions.get(uid);
		// A live session is kept. If it is already on line, the status and mode are sent again so
		// a newly attached screen learns them. While it is still connecting nothing is sent,
		// because its thread will report the result.
		if (session != null && session.isAlive()) {
			if (camera.connectionStatus == PPPP_STATUS_ON_LINE) {
				notifyStatus(uid, PPPP_STATUS_ON_LINE);
				notifyMode(uid, session.mode());
			}
			return;
		}
		// A dead or missing session is replaced. The put comes before start so that a quick
		// failure's remove(uid, this) finds the session's own entry instead of leaving a dead one
		// in the map.
		session = newSession(camera, initString);
		mSessions.put(uid, session);
		session.start();
	}

	public void StopPPPP(String uid) {
		if (uid == null) {
			return;
		}
		// Removing before stop lets startSession create a fresh session at once. The old thread's
		// remove(uid, this) then finds nothing to remove.
		Session session = mSessions.remove(uid);
		if (session != null) {
			session.stop();
		}
		MyCamera camera = mCameraMap.get(uid);
		if (camera != null) {
			// -1 matches none of the PPPP_STATUS values; the live-stream flag is cleared as well.
			camera.connectionStatus = -1;
			camera.setStartLiveStream(false);
		}
	}

	/** Drops the session and the camera of a device (leaving the app). */
	public void Free(String uid) {
		if (uid == null) {
			return;
		}
		// Unlike removeCameraItem, Free also clears the uid's playback flag and helper.
		StopPPPP(uid);
		mCameraMap.remove(uid);
		mStopPlaybacking.remove(uid);
		mRecodeHelpers.remove(uid);
	}

	/**
	 * Signs in again (after status 10 or a password change): the session restarts with these
	 * credentials.
	 */
	public void Logindevice(String uid, String account, String password) {
		if (uid == null) {
			return;
		}
		// The name comes from the existing camera, and an unknown uid gets an empty name. The old
		// session's init string is carried over so the restart connects the same way; null is used
		// when there was no session.
		MyCamera camera = mCameraMap.get(uid);
		String name = camera == null ? "" : camera.getName();
		String init = null;
		// The old session must be removed and stopped here, because startSession would otherwise
		// find it alive and keep it with the old credentials.
		Session old = mSessions.remove(uid);
		if (old != null) {
			init = old.initString;
			old.stop();
		}
		startSession(name, uid, account, password, init);
	}

	/**
	 * @param mode the raw mode of callBackMessageNotify(did, 1, mode)
	 * @return 1 P2P, 2 RELAY, 3 LAN
	 */
	public int GetP2Pmode(String uid, int mode) {
		int p2pMode;
		// Raw 1 gives RELAY (2) and raw 2 gives LAN (3); raw 0 or any other value gives P2P (1).
		// The result is also stored on the camera when one exists.
		switch (mode) {
		case 1:
			p2pMode = PPPP_MODE_RELAY;
			break;
		case 2:
			p2pMode = PPPP_MODE_LAN;
			break;
		default:
			p2pMode = PPPP_MODE_P2P;
			break;
		}
		MyCamera camera = getexistCamera(uid);
		if (camera != null) {
			camera.mP2PMode = p2pMode;
		}
		return p2pMode;
	}

	/**
	 * Sends one IOCTRL message to a connected device.
	 * @return false when the device has no session on line
	 */
	boolean send(String uid, int ioType, int channel, byte[] data) {
		// Only a session that is on line can send. A connecting, stopped or missing session drops
		// the request and returns false. A null payload is sent as an empty array.
		Session session = uid == null ? null : mSessions.get(uid);
		if (session == null || !session.isOnline()) {
			Log.w(TAG, "no session on line for " + uid + ", drop io type 0x" + Integer.toHexString(ioType));
			return false;
		}
		return session.write(ioType, channel, data == null ? new byte[0] : data);
	}

	void notifyStatus(String uid, int status) {
		// The status is written to both the manager's camera and MainCameraFragment's list entry
		// before the screen is called, so a screen reading either one during the callback sees the
		// new value.
		MyCamera camera = mCameraMap.get(uid);
		if (camera != null) {
			camera.connectionStatus = status;
		}
		DeviceInfo device = MainCameraFragment.getexistDevice(uid);
		if (device != null) {
			// the screens that hold the status callback read the list's (e.g. DoorBellLiveActivity's 5-s poll)
			device.connectionStatus = status;
		}
		// Only on line and wrong password change the stored flag: on line stores true and wrong
		// password stores false. Other statuses leave the flag as it was.
		if (status == PPPP_STATUS_ON_LINE || status == PPPP_STATUS_WRONG_PWD) {
			// MessageDealReceiver shows pushes only of devices the app can sign in to
			PreferenceUtil.getInstance().putBoolean("IS_LOGIN_SUCCESS" + uid, status == PPPP_STATUS_ON_LINE);
		}
		PlayInterface play = play();
		if (play != null) {
			play.callBackMessageNotify(uid, MSG_NOTIFY_TYPE_PPPP_STATUS, status);
		}
	}

	void notifyMode(String uid, int rawMode) {
		PlayInterface play = play();
		// A negative raw mode is not reported.
		if (play != null && rawMode >= 0) {
			play.callBackMessageNotify(uid, MSG_NOTIFY_TYPE_PPPP_MODE, rawMode);
		}
	}

	/** Called once a session is on line (the NVR asks for its box info). */
	void onSessionOnline(Session session) {
	}

	/**
	 * One device connection: the connect thread runs open() and then reads replies until the
	 * session ends.
	 */
	abstract class Session implements Runnable {
		final MyCamera camera;
		final String uid;
		final String initString;
		/**
		 * running turns false on stop or on failure. online is true only between a successful open
		 * and the end of the read loop.
		 */
		private volatile boolean running = true;
		private volatile boolean online = false;
		/**
		 * Set by start; until then isAlive is false because thread is null.
		 */
		private Thread thread;

		Session(MyCamera camera, String initString) {
			this.camera = camera;
			this.uid = camera.getUID();
			this.initString = initString;
		}

		/** Connects and signs in. @return PPPP_STATUS_ON_LINE or the failure status */
		abstract int open();

		abstract boolean write(int ioType, int channel, byte[] data);

		/** @return the next reply, null on a time-out; throws when the session is lost */
		abstract Reply read(int timeoutMs) throws SessionLostException;

		/** raw P2P mode: 0 P2P, 1 RELAY, 2 LAN */
		abstract int mode();

		abstract void close();

		void start() {
			// A daemon thread named after the uid, so a running session does not keep the process
			// alive.
			thread = new Thread(this, "PPPPSession-" + uid);
			thread.setDaemon(true);
			thread.start();
		}

		boolean isAlive() {
			// True only while the session is not stopped and its thread still runs. A session
			// whose thread ended after a failed open therefore counts as dead, and startSession
			// replaces it.
			return running && thread != null && thread.isAlive();
		}

		boolean isOnline() {
			return running && online;
		}

		void stop() {
			// stop only changes the flags and interrupts the thread. close runs on the session
			// thread itself once open or read returns.
			running = false;
			online = false;
			if (thread != null) {
				thread.interrupt();
			}
		}

		@Override
		public void run() {
			// Runs on the session thread, so every status callback from this method arrives on
			// that thread.
			notifyStatus(uid, PPPP_STATUS_CONNECTING);
			int status = open();
			// A stop that came during open: the connection is closed and no status is sent.
			if (!running) {
				close();
				return;
			}
			// On a failed open the session marks itself dead, removes only its own map entry and
			// reports the failure status. For example, PPPP_STATUS_WRONG_PWD (8) also stores false
			// as the uid's sign-in flag.
			if (status != PPPP_STATUS_ON_LINE) {
				close();
				running = false;
				mSessions.remove(uid, this);
				notifyStatus(uid, status);
				return;
			}
			// online is set before the notification so that a screen sending a request from its
			// on-line callback finds isOnline true.
			online = true;
			notifyStatus(uid, PPPP_STATUS_ON_LINE);
			notifyMode(uid, mode());
			onSessionOnline(this);
			boolean lost = false;
			while (running) {
				Reply reply;
				try {
					// The 200-ms reads let the loop see running turn false within about that time,
					// even without the interrupt.
					reply = read(200);
				} catch (SessionLostException e) {
					lost = true;
					break;
				}
				// A reply read just as stop is called is discarded.
				if (reply != null && running) {
					// A RuntimeException from parsing is logged and the loop goes on, so one
					// malformed reply does not end the session.
					try {
						onReply(uid, reply.ioType, reply.channel, reply.data);
					} catch (RuntimeException e) {
						Log.e(TAG, "reply 0x" + Integer.toHexString(reply.ioType) + " of " + uid, e);
					}
				}
			}
			online = false;
			close();
			// Only a lost connection that was not stopped is reported, as status 6; after a stop
			// the thread ends without notifying.
			if (lost && running) {
				running = false;
				mSessions.remove(uid, this);
				camera.setStartLiveStream(false);
				// the device went away: a failed connection (3/5/6/7) is what the screens reconnect on
				notifyStatus(uid, PPPP_STATUS_DEVICE_NOT_ON_LINE);
			}
		}
	}

	/**
	 * One reply as it comes off the transport: io type, channel (the NVR child channel on NVR
	 * replies) and payload.
	 */
	static class Reply {
		final int ioType;
		final int channel;
		final byte[] data;

		Reply(int ioType, int channel, byte[] data) {
			this.ioType = ioType;
			this.channel = channel;
			this.data = data;
		}
	}

	/**
	 * Thrown by read to end the loop as a lost connection, as opposed to a null return, which
	 * means a time-out.
	 */
	static class SessionLostException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/* ------------------------------------------------------------------ replies */

	/**
	 * Parses one reply of a device into the callbacks. The NVR's replies carry the child channel.
	 */
	void onReply(String uid, int ioType, int channel, byte[] data) {
		// intAt returns -1 and string returns "" past the end of the data, so most short replies
		// give those values instead of throwing.
		switch (ioType) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP:
			onAdvanceInfo(uid, data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_RESP:
			onSetParam(uid, intAt(data, 0), intAt(data, 4));
			break;
		// The set replies share one shape: the int result at 0 goes to each listener's matching
		// callback, then to the screen's callBackSetSystemParamsResult under the reply's io type.
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IR_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetIRParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IR_RESP:
			getResult(uid, ioType, intAt(data, 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetTimeZoneParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP:
			getResult(uid, ioType, intAt(data, 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetMotiondetectParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetVideoModeParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetEnvironmentModeParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetNewPasswordParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetFormatSDParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetRecordTypeParamCallback(uid, result, ioType);
			}
			setResult(uid, ioType, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP:
			// The whole weekly schedule reply is passed on undecoded, together with its length.
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_GetRecordTimeWeekResult(uid, data, data.length);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_RESP:
			// Seven consecutive ints, from offsets 0 to 24, are passed in order.
			SDCardInfoCallBck_Manager.getInstance().getSDCardInfo(uid, intAt(data, 0), intAt(data, 4),
					intAt(data, 8), intAt(data, 12), intAt(data, 16), intAt(data, 20), intAt(data, 24));
			break;

		/* Wi-Fi */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
			// The count is the first int, and a reply under 4 B counts 0. The raw reply goes whole
			// to the listeners and the screen, and is also parsed into access points for
			// WifiApManager.
			int count = data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBackGetWIFIList(uid, data, count);
			}
			PlayInterface play = play();
			if (play != null) {
				play.callBackGetWIFIList(uid, data, count);
			}
			WifiApManager.getInstance().onWifiApList(AVIOCTRLDEFs.SWifiAp.parseList(data));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP: {
			// ssid[32] pwd[32] mode enctype signal status(0 none, 1 connecting, 2 connected, 3 failed)
			int state = 1;
			int signal = 0;
			String ssid = "";
			// Device status 0-3 becomes 1-4 for the listeners: 0 none gives 1, 1 connecting gives
			// 2, 2 connected gives 3, 3 failed gives 4, and any other byte gives 1. A 4-B reply
			// gives 0, and any other short reply keeps 1.
			if (data.length >= 68) {
				ssid = string(data, 0, 32);
				// The signal is the byte at 66 taken as a signed byte.
				signal = data[66];
				switch (data[67]) {
				case 1:
					state = 2;
					break;
				case 2:
					state = 3;
					break;
				case 3:
					state = 4;
					break;
				default:
					state = 1;
					break;
				}
			} else if (data.length == 4) {
				state = 0; // no Wi-Fi module
			}
			// a connected state names the network in place of the device id (the screens show it)
			String who = state == 3 && ssid.length() > 0 ? ssid : uid;
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.getWifiState(who, state, signal);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
			int result = intAt(data, 0);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_SetWifiParamCallback(uid, result, ioType);
			}
			// The push relay gets 0 for a result of 0 and 1 for any other result.
			PushWifiStateCallback_Manager.getInstance().PushWifiStatecallback(uid, result == 0 ? 0 : 1);
			break;
		}

		/* firmware, IP */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_UPDATEFILE_RESP: {
			// Built from the whole reply plus the 32-B string at offset 8.
			UpdateType update = new UpdateType(data, string(data, 8, 32));
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_Get_Updatefileinfo(uid, update);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_UPDATEFILE_RESP:
			// A set reply reports "not done" to the relay, with success meaning a result of 0.
			DevIpAddressCallback_Manager.getInstance().getNetGateLastUpdateState(false, intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LASTUPDATE_RESP:
			// int done, int success
			DevIpAddressCallback_Manager.getInstance().getNetGateLastUpdateState(intAt(data, 0) == 1,
					intAt(data, 4) == 1);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IPADDRESS_RESP: {
			// Result 0 is success, and the IP is the 16-B string at 8. On success a new DevIpInfo,
			// with no fields set here, is also sent.
			boolean ok = intAt(data, 0) == 0;
			String ip = string(data, 8, 16);
			DevIpAddressCallback_Manager.getInstance().getDevIpAddress(ok, ip);
			if (ok) {
				DevIpAddressCallback_Manager.getInstance().getDevIpAndType(new DevIpInfo());
			}
			break;
		}

		/* PTZ, presets */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_RESP: {
			PlayInterface play = play();
			int index = intAt(data, 0);
			if (play != null) {
				// A negative index, including the -1 that intAt returns for a reply under 4 B,
				// ends the list with a null name, index -1 and end true.
				if (index < 0) {
					play.Callback_GetPresetList(null, -1, true);
				} else {
					play.Callback_GetPresetList(string(data, 4, 32), index, false);
				}
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ADD_PRESET_RESP: {
			PlayInterface play = play();
			if (play != null) {
				play.callback_presetAddSuccess(intAt(data, 0) == 0);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEL_PRESET_RESP: {
			PlayInterface play = play();
			if (play != null) {
				play.callback_presetDelOneSuccess(intAt(data, 0) == 0);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RENAME_PRESET_RESP:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REPLACE_PRESET_RESP: {
			PlayInterface play = play();
			if (play != null) {
				play.callback_presetReSuccess(intAt(data, 0) == 0);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_GUARD_RESP: {
			PlayInterface play = play();
			// Needs 76 B: two 32-B names, then ints at 64, 68 and 72. Shorter replies are ignored.
			if (play != null && data.length >= 76) {
				play.callback_GetPresetGuradsInfo(string(data, 0, 32), string(data, 32, 32), intAt(data, 64),
						intAt(data, 68), intAt(data, 72));
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PRESET_GUARD_RESP:
			setResult(uid, ioType, intAt(data, 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_RESP: {
			// The int at 0 picks add (1) or delete (any other value), and the int at 4 is the
			// result, where 0 means success.
			boolean add = intAt(data, 0) == 1;
			boolean ok = intAt(data, 4) == 0;
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				if (add) {
					g.CallBack_SetSensorAddPreset(ok);
				} else {
					g.CallBack_DelSensorToPreset(ok);
				}
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_INFO_RSP:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_INFO_EVENT:
			// The last int of the reply is reported; a reply under 4 B gives 0.
			getResult(uid, ioType, data.length >= 4 ? intAt(data, data.length - 4) : 0);
			break;

		/* 433 sensors and alarm areas */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_SENSOR_RSP:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_RSP:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_RSP:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFENCE_CTRL_RSP: {
			// Replies shorter than the return-data head are dropped.
			if (data.length < AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead.SIZE) {
				break;
			}
			AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead head = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(data);
			// The body length is the head's data length clamped to what actually follows the head.
			// For example, a head claiming 100 B with 40 B after it gives a 40-B body, and a
			// negative claim gives 0.
			int len = Math.max(0, Math.min(head.getDataLen(), data.length - AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead.SIZE));
			byte[] body = new byte[len];
			System.arraycopy(data, AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead.SIZE, body, 0, len);
			on433Data(uid, body, ioType, head.getCmd(), head.getCount(), head.getSaveIndex(), head.getEngFlag(),
					channel);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_MATCH_EVENT: {
			// int cmd, event, sensorIndex, sensorType, existCount, name[32]
			int event = data.length > 4 ? data[4] : 1;
			// The event is the byte at 4 (1 when absent), which the listeners receive as cmd;
			// saveIndex is the byte at 5. The full reply, not a body, is passed on.
			on433Data(uid, data, ioType, event, 1, data.length > 5 ? data[5] : 0, 1, channel);
			// Match results reach PushMatchCode_Manager only from replies of at least 40 B: event
			// 0 is success, 2 means already present, 1 is a time-out and anything else is invalid.
			if (data.length >= 40) {
				sSensorMatchCodeInfoType info = new sSensorMatchCodeInfoType(uid, channel, data);
				switch (event) {
				case 0:
					PushMatchCode_Manager.getInstance().push_MatchcodeSuccess(info);
					break;
				case 2:
					PushMatchCode_Manager.getInstance().push_MatchcodeExist(info);
					break;
				case 1:
					PushMatchCode_Manager.getInstance().push_MatchcodeTimeout();
					break;
				default:
					PushMatchCode_Manager.getInstance().push_MatchcodeInvalid();
					break;
				}
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_ALARM_EVENT: {
			// Parsed once, and the same fields go to the listeners and the screen.
			AVIOCTRLDEFs.SMsgAVIoCtrlSensorAlarmEvent event = new AVIOCTRLDEFs.SMsgAVIoCtrlSensorAlarmEvent(data);
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.CallBack_ProcessEventSensorReport(uid, data, ioType, event.bAlarmType, event.time,
						event.bSensorIndex, event.bDefenceIndex, channel, event.bSensorType);
			}
			PlayInterface play = play();
			if (play != null) {
				play.CallBack_ProcessEventSensorReport(uid, data, ioType, event.bAlarmType, event.time,
						event.bSensorIndex, event.bDefenceIndex, channel, event.bSensorType);
			}
			break;
		}

		/* NVR box */
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_INFO_RESP:
			// The first argument true and the ints at 0 and 4 are passed as they are.
			Nvr_Manager.getInstance().getNvrInfo(uid, true, intAt(data, 0), intAt(data, 4));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_CHILD_LIST_RESP:
			// Each reply of 40 B or more carries one child and is reported with end false; a
			// shorter reply ends the list.
			if (data.length >= 40) {
				DeviceInfo child = new DeviceInfo();
				child.UID = uid;
				child.isNvr = true;
				child.getNvrDevice(data);
				Nvr_Manager.getInstance().getNvrDeviceList(uid, false, child);
			} else {
				Nvr_Manager.getInstance().getNvrDeviceList(uid, true, null);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SEARCH_CHILD_RESP:
			// Each reply of 56 B or more is one found device, and a shorter one ends the search.
			if (data.length >= 56) {
				DeviceInfo found = new DeviceInfo();
				found.setSearchResult(data);
				// The UID is re-read as the 32-B string at 24 after setSearchResult, so it
				// replaces whatever that call set.
				found.UID = string(data, 24, 32);
				Nvr_Manager.getInstance().searchNvrDeviceInfo(false, found);
			} else {
				Nvr_Manager.getInstance().searchNvrDeviceInfo(true, null);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_ADD_CHILD_RESP:
			Nvr_Manager.getInstance().addNvrDevice(uid, intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_DEL_CHILD_RESP:
			Nvr_Manager.getInstance().delNvrDevice(uid, intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_RESP:
			Nvr_Manager.getInstance().editNvrDevice(uid, intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_PWD_RESP:
			Nvr_Manager.getInstance().editNvrDevicePwd(uid, intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_REPLACE_CHANNEL_RESP:
			Nvr_Manager.getInstance().replaceNvrChildChannel(intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_CHANNEL_CHANGE_REPORT:
			Nvr_Manager.getInstance().channelHasNewChange(uid);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_CHILD_STATE_RESP:
			Nvr_Manager.getInstance().getNvrChildDeviceConnectionState(uid, intAt(data, 0), intAt(data, 4),
					intAt(data, 8), intAt(data, 12) == 1);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_AP_LISTEN_RESP:
			Nvr_Manager.getInstance().startApConnectionListener(intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_AP_ACCOUNT_RESP:
			Nvr_Manager.getInstance().getNvrApAccout(string(data, 0, 32), string(data, 32, 32), true);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_SYSTEM_RESP: {
			byte[] hardware = new byte[32];
			// Copies hardware bytes from 192 as far as the reply reaches, at most 32, and the rest
			// stay zero. A reply of 192 B or less gives all zeros.
			System.arraycopy(data, 192, hardware, 0, Math.max(0, Math.min(32, data.length - 192)));
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.getNvrDeviceInfoCallback(uid, string(data, 0, 32), string(data, 32, 32), string(data, 64, 32),
						string(data, 96, 32), string(data, 128, 32), string(data, 160, 32), hardware);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_DISK_RESP: {
			// Needs 16 B, otherwise the listeners get null. The int at 0 is not read.
			NvrDiskInfo disk = data.length >= 16
					? new NvrDiskInfo(intAt(data, 4), intAt(data, 8), intAt(data, 12) != 0) : null;
			for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
				g.callBackGetNvrDiskInfo(disk);
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_TIMEZONE_RESP:
			NvrSetting_Manager.getInstance().getNvrTimeZone(intAt(data, 0), intAt(data, 4), intAt(data, 8));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SET_TIMEZONE_RESP:
			NvrSetting_Manager.getInstance().setNvrTimeZone(intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_RECORDTYPE_RESP:
			NvrSetting_Manager.getInstance().getNvrChildRecordType(intAt(data, 0), intAt(data, 4), intAt(data, 8) == 1);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SET_RECORDTYPE_RESP:
			NvrSetting_Manager.getInstance().setNvrChildRecordType(intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_ALARMMODE_RESP:
			AlarmModeRelay.getInstance().GetAlarmmodecallback(intAt(data, 0), true);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SET_ALARMMODE_RESP:
			AlarmModeRelay.getInstance().SetAlarmmodecallback(intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_CONVERSION_CHANNEL_RESP:
			NvrSetting_Manager.getInstance().setConversionNvrChannelResult(uid, intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SESSION_CHANNEL_RESP:
			// The int at 0 picks create (1) or exit (any other value), and the int at 4 is the
			// result, where 0 means success.
			if (intAt(data, 0) == 1) {
				Session_Manager.getInstance().creatSessionChannel(intAt(data, 4) == 0);
			} else {
				Session_Manager.getInstance().exitSessionChannel(intAt(data, 4) == 0);
			}
			break;

		/* push settings, users, keys, logs */
		case AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_RESP:
			// 36 B or more is a full record, 2-35 B a partial one built with its length, and under
			// 2 B ends with null and true.
			if (data.length >= 36) {
				GetPushNoteStateCallback_Manager.getInstance().GetPushNoteStatecallback(new NoteInfoData(data), false);
			} else if (data.length >= 2) {
				GetPushNoteStateCallback_Manager.getInstance().GetPushNoteStatecallback(
						new NoteInfoData(data, data.length), false);
			} else {
				GetPushNoteStateCallback_Manager.getInstance().GetPushNoteStatecallback(null, true);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_SET_NOTEINFO_RESP:
			GetPushNoteStateCallback_Manager.getInstance().SetPushNoteStatecallback(intAt(data, 0) == 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_USERLIST_RESP:
			if (data.length >= SmartHomeUserInfo.SmartHomeUserInfoSize) {
				UserInfoCallbackManager.getInstance().getUserListback(new SmartHomeUserInfo(data, true), false);
			} else {
				UserInfoCallbackManager.getInstance().getUserListback(null, true);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EDIT_USER_RESP:
			onEditUser(uid, intAt(data, 0), intAt(data, 4) == 0, data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINLOG_RESP:
			// "time(hex),type,name,mac,device name" per entry, an empty reply ends the list
			if (data.length > 0) {
				// The reply is read as one string up to its first zero byte and split on commas
				// into the LoginBean fields.
				String[] fields = string(data, 0, data.length).split(",");
				GetLoginLogCallback_Manager.getInstance().GetLoginBeancallback(new LoginBean(fields), false);
			} else {
				GetLoginLogCallback_Manager.getInstance().GetLoginBeancallback(null, true);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINKEY_RESP:
			// the login keys are users named "mac&device name" (68 B records)
			if (data.length >= SmartHomeUserInfo.SmartHomeUserInfoSize) {
				UserInfoCallbackManager.getInstance().getUserListback(new SmartHomeUserInfo(data), false);
			} else {
				UserInfoCallbackManager.getInstance().getUserListback(null, true);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EDIT_LOGINKEY_RESP:
			// The int at 0 picks edit (1) or delete (any other value), and the int at 4 is the
			// result.
			if (intAt(data, 0) == 1) {
				UserInfoCallbackManager.getInstance().editUserback(intAt(data, 4) == 0);
			} else {
				UserInfoCallbackManager.getInstance().delUserback(intAt(data, 4) == 0);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHLOG_RESP:
			// int end, then the log packet (32 B head, int content length at 8, content for PacketDecoder) or 12 B records
			if (data.length >= 4) {
				// The first int is the end flag. The rest goes whole to getAllHaichLog, and
				// replies under 4 B are ignored.
				boolean end = intAt(data, 0) == 1;
				byte[] records = new byte[data.length - 4];
				System.arraycopy(data, 4, records, 0, records.length);
				GetHaichLogCallback_Manager.getInstance().getAllHaichLog(records, end);
				// The rest counts as a log packet when it is at least 32 B and the int at 8 equals
				// its length less 32, e.g. 132 B with 100 at 8. Otherwise it is split into 12-B
				// records, a trailing remainder is dropped, and the end flag adds a closing null
				// entry.
				boolean packet = records.length >= 32 && intAt(records, 8) == records.length - 32;
				for (int i = 0; !packet && i + 12 <= records.length; i += 12) {
					byte[] one = new byte[12];
					System.arraycopy(records, i, one, 0, 12);
					GetHaichLogCallback_Manager.getInstance().GetLoginBeancallback(new HaichDeviceLogBean(one), false);
				}
				if (end && !packet) {
					GetHaichLogCallback_Manager.getInstance().GetLoginBeancallback(null, true);
				}
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHUSER_RESP:
			// A reply of 56 B or more is one user; a shorter one ends the list.
			if (data.length >= 56) {
				GetHaichLogCallback_Manager.getInstance().getHaichUserList(new HaichUserBean(data), false);
			} else {
				GetHaichLogCallback_Manager.getInstance().getHaichUserList(null, true);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EDIT_HAICHUSER_RESP:
			if (intAt(data, 0) == 1) {
				GetHaichLogCallback_Manager.getInstance().addHaichUser(intAt(data, 4) == 0);
			} else {
				GetHaichLogCallback_Manager.getInstance().delHaichUser(intAt(data, 4) == 0);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
			onEventList(uid, data);
			break;
		default:
			// Types no case matches go to onOtherReply, which subclasses replace for their own
			// groups.
			onOtherReply(uid, ioType, channel, data);
			break;
		}
	}

	/**
	 * Event search reply: int channel, int count, count x (int time, int type, int size, int length);
	 * one callBackRecordFileSearchResult a record (end 0), then one with end 1 (time 0 when none).
	 */
	void onEventList(String uid, byte[] data) {
		PlayInterface play = play();
		// The count is the claimed count clamped to the 16-B records that fit after the 8-B head.
		// For example, a claim of 10 in a 72-B reply gives (72-8)/16 = 4. Under 8 B, the integer
		// division and Math.max give 0.
		int count = Math.max(0, Math.min(intAt(data, 4), (data.length - 8) / 16));
		int last = 0;
		for (int i = 0; i < count; i++) {
			int off = 8 + i * 16;
			last = intAt(data, off);
			if (play != null) {
				play.callBackRecordFileSearchResult(uid, data, count, last, intAt(data, off + 4), intAt(data, off + 8),
						intAt(data, off + 12), 0);
			}
		}
		if (play != null) {
			// The closing call repeats the last record's time (0 when there are no records) with
			// end 1 and zero fields.
			play.callBackRecordFileSearchResult(uid, data, count, last, 0, 0, 0, 1);
		}
	}

	/** Replies of the groups a manager adds (live, playback, doorbell, lock, music ...). */
	void onOtherReply(String uid, int ioType, int channel, byte[] data) {
		Log.d(TAG, "unhandled reply 0x" + Integer.toHexString(ioType) + " from " + uid);
	}

	void onEditUser(String uid, int op, boolean ok, byte[] data) {
		// The op comes from the int at 0, and ok means the int at 4 is 0; unknown ops are ignored.
		switch (op) {
		case USER_OP_DELETE:
			UserInfoCallbackManager.getInstance().delUserback(ok);
			break;
		case USER_OP_APPROVE:
		case USER_OP_DISAPPROVE:
			UserInfoCallbackManager.getInstance().editUserback(ok);
			break;
		case USER_OP_CREATE_TEMP:
			UserInfoCallbackManager.getInstance().createUserback(ok);
			// A successful temporary user also yields the 32-B code at 8 and the int at 40, but
			// only when the reply has at least 44 B.
			if (ok && data.length >= 44) {
				UserInfoCallbackManager.getInstance().temporaryAuthenticationCode(string(data, 8, 32), intAt(data, 40));
			}
			break;
		case USER_OP_LOGIN_TEMP:
			UserInfoCallbackManager.getInstance().applyforLoginback(ok);
			break;
		default:
			break;
		}
	}

	static final int USER_OP_DELETE = 0;
	static final int USER_OP_APPROVE = 1;
	static final int USER_OP_DISAPPROVE = 2;
	static final int USER_OP_CREATE_TEMP = 3;
	static final int USER_OP_LOGIN_TEMP = 4;

	private void onAdvanceInfo(String uid, byte[] data) {
		// Replies under 592 B are logged and dropped, so every fixed offset below is in range.
		if (data.length < ADVANCE_INFO_SIZE) {
			Log.w(TAG, "advance info of " + uid + " too short: " + data.length);
			return;
		}
		String model = string(data, 0, 32);
		String vendor = string(data, 32, 32);
		// 26 ints occupy offsets 64 to 167.
		int[] v = new int[26];
		for (int i = 0; i < v.length; i++) {
			v[i] = intAt(data, 64 + i * 4);
		}
		byte[] reserved = new byte[256];
		// The reserved block covers offsets 168 to 423 and is passed on whole.
		System.arraycopy(data, 168, reserved, 0, 256);
		String uboot = string(data, 424, 32);
		String env = string(data, 456, 32);
		String kernel = string(data, 488, 32);
		String rootfs = string(data, 520, 32);
		String app = string(data, 552, 32);
		int preset = intAt(data, 584);
		MyCamera camera = getexistCamera(uid);
		if (camera != null) {
			// The low-power flag is true only when the int at 588 equals 1.
			camera.setLowPowerDevice(intAt(data, 588) == 1);
		}
		DeviceInfo device = MainCameraFragment.getexistDevice(uid);
		// NVR hosts are skipped. reserved[105] is absolute offset 273, and the int at reserved 172
		// is absolute offset 340.
		if (device != null && !device.isNvrHost) {
			// the list's device keeps them when another screen holds the callbacks (the scenes tab reads them)
			device.SetCapability(v[25], reserved[105]);
			device.SetCapability106(reserved[106]);
			device.SetCapability107(reserved[107]);
			device.SetCapability2(intAt(reserved, 172));
		}
		// Each listener gets both the advance-info and capability calls; the screen gets those two
		// plus a get result of 0.
		for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
			g.CallBackCameraAdvanceInfo(uid, model, vendor, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8],
					v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22],
					v[23], v[24], v[25], reserved, uboot, env, kernel, rootfs, app, preset);
			g.CallBack_CameraCapabilityInfo(uid, model, vendor, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
					v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21],
					v[22], v[23], v[24], v[25], preset);
		}
		PlayInterface play = play();
		if (play != null) {
			play.callBackCameraAdvanceInfo(uid, model, vendor, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8],
					v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22],
					v[23], v[24], v[25], reserved, uboot, env, kernel, rootfs, app, preset);
			play.CallBack_CameraCapabilityInfo(uid, model, vendor, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
					v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21],
					v[22], v[23], v[24], v[25], preset);
			play.callBackGetSystemParamsResult(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP, 0);
		}
	}

	/**
	 * Advance info reply: model[32] vendor[32], 26 ints (version, reserved, sdTotal, sdFree, valid,
	 * videoQuality, videoFlips, envMode, motionSensitivity, alarmMode, recordMode, audioCodec, pir, ir,
	 * speakerVolume, micVolume, xStepTotal, xStepPos, yStepTotal, yStepPos, zoom, gmtDiff, osd,
	 * motionEnable, irLedMode, capability) @64, reserved[256] @168 (capability bytes @75, @105-107,
	 * int @172), uboot/env/kernel/rootfs/app versions 5 x [32] @424, int preset @584, int lowPower @588.
	 */
	static final int ADVANCE_INFO_SIZE = 592;

	/**
	 * PARAM_ALARMMODE and PARAM_ALARMSOUND share the alarm-mode callback. An unknown type reaches
	 * no listener callback, but the screen still gets the result.
	 */
	private void onSetParam(String uid, int paramType, int result) {
		for (CallBack_GSetSystemParmCallbackResult g : gsets()) {
			switch (paramType) {
			case AVIOCTRLDEFs.PARAM_MIC:
				g.CallBack_SetMICParamCallback(uid, result, paramType);
				break;
			case AVIOCTRLDEFs.PARAM_SPEAK:
				g.CallBack_SetSpeakParamCallback(uid, result, paramType);
				break;
			case AVIOCTRLDEFs.PARAM_IR:
				g.CallBack_SetIRParamCallback(uid, result, paramType);
				break;
			case AVIOCTRLDEFs.PARAM_IRLED:
				g.CallBack_SetIRLedParamCallback(uid, result, paramType);
				break;
			case AVIOCTRLDEFs.PARAM_PIR:
				g.CallBack_SetPIRParamCallback(uid, result, paramType);
				break;
			case AVIOCTRLDEFs.PARAM_ALARMMODE:
			case AVIOCTRLDEFs.PARAM_ALARMSOUND:
				g.CallBack_SetAlarmModeParamCallback(uid, result, paramType);
				break;
			case AVIOCTRLDEFs.PARAM_OSD:
				g.CallBack_SetOSDItemParamCallback(uid, result, paramType);
				break;
			default:
				break;
			}
		}
		// Only alarm mode is also relayed, with true for a result of 0.
		if (paramType == AVIOCTRLDEFs.PARAM_ALARMMODE) {
			AlarmModeRelay.getInstance().SetAlarmmodecallback(result == 0);
		}
		// The screen sees the SET_PARAM io type, not the param type.
		setResult(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_RESP, result);
	}

	void on433Data(String uid, byte[] body, int ioType, int cmd, int count, int saveIndex, int endFlag, int channel) {
		// The list is built once, so the contains check compares against exactly the listeners
		// just called. The argument before channel is always 0.
		List<CallBack_GSetSystemParmCallbackResult> gsets = gsets();
		for (CallBack_GSetSystemParmCallbackResult g : gsets) {
			g.callBack433Data(uid, body, ioType, cmd, count, saveIndex, endFlag, 0, channel);
		}
		PlayInterface play = play();
		// The screen is called only when it is not also one of the listeners, so no object gets
		// the same data twice.
		if (play != null && !gsets.contains(play)) {
			play.callBack433Data(uid, body, ioType, cmd, count, saveIndex, endFlag, 0, channel);
		}
	}

	/**
	 * Both result paths reach only the current screen; with none set, the result is dropped.
	 */
	void setResult(String uid, int ioType, int result) {
		PlayInterface play = play();
		if (play != null) {
			play.callBackSetSystemParamsResult(uid, ioType, result);
		}
	}

	void getResult(String uid, int ioType, int result) {
		PlayInterface play = play();
		if (play != null) {
			play.callBackGetSystemParamsResult(uid, ioType, result);
		}
	}

	/* playback commands of IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL */
	static final int PLAY_PAUSE = 0;
	static final int PLAY_STOP = 1;
	static final int PLAY_SEEK = 2;
	static final int PLAY_START = 3;
	static final int PLAY_RESUME = 4;

	/* operations of IOTYPE_USER_EXT_CMD_REQ (int op, int args..., [text]); reply int op, int result, data */
	static final int EXT_OSS_FLAG_CLEAR = 1;
	/**
	 * Only these codes are defined here; their requests and replies are built and read where the
	 * managers use them.
	 */
	static final int EXT_GET_SETTING_INFO = 10;
	static final int EXT_SET_LOW_POWER = 11;
	static final int EXT_GET_BATTERY = 12;
	static final int EXT_GET_PIR_SENSITIVE = 13;
	static final int EXT_SET_PIR_SENSITIVE = 14;
	static final int EXT_GET_PIR_LEVEL = 15;
	static final int EXT_SET_PIR_LEVEL = 16;
	static final int EXT_GET_PIR_INFO = 17;
	static final int EXT_SET_PIR_INFO = 18;
	static final int EXT_GET_DOORBELL_LOGS = 20;
	static final int EXT_GET_LOCK_LOGS = 21;
	static final int EXT_GET_DOORBELL_BITMAP = 22;
	static final int EXT_GET_LINKED_DEVICES = 23;
	static final int EXT_ADD_LINKED_DEVICES = 24;
	static final int EXT_DEL_LINKED_DEVICES = 25;
	static final int EXT_GET_PRIVATE_MODE = 26;
	static final int EXT_SET_PRIVATE_MODE = 27;
	static final int EXT_CHECK_SECURITY_PASSWORD = 28;
	static final int EXT_SET_SECURITY_PASSWORD = 29;
	static final int EXT_GET_LOCK_USERS = 30;
	static final int EXT_ADD_LOCK_USER = 31;
	static final int EXT_EDIT_LOCK_USER = 32;
	static final int EXT_DEL_LOCK_USER = 33;
	static final int EXT_DEL_LOCK_FINGER = 34;
	static final int EXT_OPEN_LOCK = 35;
	static final int EXT_LOCK_ENROL = 36;	// pushed by a lock: the result of a fingerprint enrolment
	static final int EXT_MUSIC_STATUS = 40;
	static final int EXT_MUSIC_CONTROL = 41;
	static final int EXT_MUSIC_CONTROL_TIME = 42;
	static final int EXT_MUSIC_MODE = 43;
	static final int EXT_MUSIC_PLAY_ALBUM = 44;
	static final int EXT_MUSIC_PLAY_SELECT = 45;
	static final int EXT_MUSIC_ALBUM_FILES = 46;
	static final int EXT_MUSIC_SONG_LIST = 47;
	static final int EXT_MUSIC_HISTORY = 48;
	static final int EXT_MUSIC_DEL_HISTORY = 49;
	static final int EXT_MUSIC_ADD_FAVORITE = 50;
	static final int EXT_MUSIC_DEL_FAVORITE = 51;
	static final int EXT_MUSIC_DOWNLOAD = 52;
	static final int EXT_MUSIC_CATEGORIES = 53;
	static final int EXT_MUSIC_ALBUMS = 54;
	static final int EXT_BT_LIST = 60;
	static final int EXT_BT_STATUS = 61;
	static final int EXT_BT_SYSTEM = 62;
	static final int EXT_BT_SELECT = 63;
	static final int EXT_BT_MODE = 64;
	static final int EXT_BT_INPUT = 65;
	static final int EXT_BT_PROGRESS = 66;
	static final int EXT_BT_VOICE = 67;
	static final int EXT_BT_CONTROL = 68;

	/* ------------------------------------------------------------------ bytes */

	/** A time (ms, UTC) as an STimeDay (8 B, local time). */
	static byte[] timeDay(long timeInMillis) {
		// Calendar months start at 0 and Sunday is 1, so month + 1 and day of week - 1 give 1-12
		// and 0-6. The default time zone turns the UTC millis into local fields; for example, a
		// Sunday in March gives month 3 and weekday 0.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return AVIOCTRLDEFs.STimeDay.parseContent(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
				c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.DAY_OF_WEEK) - 1,
				c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
	}

	static int intAt(byte[] data, int offset) {
		// Gives -1 for a null array, a negative offset or fewer than 4 bytes left (e.g. offset 8
		// of a 10-B array), which the reply parsers treat as failure or absence.
		if (data == null || offset < 0 || data.length < offset + 4) {
			return -1;
		}
		return Packet.byteArrayToInt_Little(data, offset);
	}

	/** A zero-padded UTF-8 string field. */
	static String string(byte[] data, int offset, int size) {
		// An offset at or past the end gives "". Otherwise the string stops at the first zero byte
		// or at the field or array end, whichever comes first.
		if (data == null || offset >= data.length) {
			return "";
		}
		int end = Math.min(data.length, offset + size);
		int len = 0;
		while (offset + len < end && data[offset + len] != 0) {
			len++;
		}
		try {
			// The platform default charset is used only if UTF-8 is reported as unsupported.
			return new String(data, offset, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, len);
		}
	}

	/** Ints, then zero-padded string fields, little endian. */
	static byte[] ints(int... values) {
		// Four little-endian bytes per value; for example, ints(1, 2) gives 01 00 00 00 02 00 00
		// 00.
		byte[] out = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, out, i * 4, 4);
		}
		return out;
	}

	static byte[] field(String value, int size) {
		// The array starts zeroed, so a null value gives a field of all zeros.
		byte[] out = new byte[size];
		if (value != null) {
			byte[] b;
			try {
				b = value.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				b = value.getBytes();
			}
			// At most size - 1 bytes are copied, so the last byte stays zero. For example, a
			// 40-byte value in a 32-B field keeps its first 31 bytes.
			System.arraycopy(b, 0, out, 0, Math.min(b.length, size - 1));
		}
		return out;
	}

	static byte[] concat(byte[]... parts) {
		// The parts are joined in argument order; the total length is summed first so a single
		// array is allocated.
		int len = 0;
		for (byte[] part : parts) {
			len += part.length;
		}
		byte[] out = new byte[len];
		int pos = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, out, pos, part.length);
			pos += part.length;
		}
		return out;
	}
}
