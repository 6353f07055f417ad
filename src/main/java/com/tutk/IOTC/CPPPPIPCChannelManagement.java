/*
 * Keeps one shared manager that connects each device over a UBIC session with one AV client
 * channel, and turns each screen request into an IO-control message. Most requests are either
 * fixed-layout byte blocks or an extended command that carries an op code, int arguments and a
 * text field. UbicSession.open connects by UID, signs in to the AV channel and starts a daemon
 * thread that pulls live video and audio frames; write and read carry the control messages, and
 * close tears both down. Live frames go to the recorder and the play interface, or into the
 * playback buffer when their frame info marks them as card playback. Replies arrive through
 * onReply and onOtherReply, which try the file transfer, music, finger lock and doorbell decoders
 * in turn before handing the reply to the base class.
 */
package com.tutk.IOTC;

import android.os.Build;
import android.util.Log;

import com.obvivia.storage.OssStorage;
import com.sylato.BridgeService.PlayInterface;
import com.sylato.IOTC.AVAPIs;
import com.sylato.IOTC.IOTCAPIs;
import com.sylato.MyCamera;
import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.bean.MusicDifTypeBean;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.manager.FingerLockUserManagerCallback;
import com.sylato.manager.KannSkyDoorBellWorkModeCallback;
import com.sylato.manager.KeeperplusDoorBellScenesCallback;
import com.sylato.manager.LoginDeviceCallback_Manager;
import com.sylato.manager.OssCallbackManager;
import com.sylato.manager.PirSensitivetyLevelCallback;
import com.sylato.manager.PrivacyModeCallback;
import com.sylato.manager.SettingInfomationCallback;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.bean.DoorBellLog;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.JsonCmdResultCallbackImp;
import com.sylato.manager.RegistFingerLockUserIDCallback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.Nvr_Manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Sessions with the cameras, doorbells, locks and speakers (UBIC transport, one AV channel per
 * device) and their commands. Replies go to the listeners and relays through PPPPChannelBase.
 */
public class CPPPPIPCChannelManagement extends PPPPChannelBase {

	/**
	 * The one instance that getInstance hands out, created on the first call.
	 */
	private static CPPPPIPCChannelManagement manager = null;
	/**
	 * Set once by Init and never reset in this code.
	 */
	private static boolean sInited = false;

	/**
	 * Synchronized so that two threads calling this at once on first use cannot build two
	 * managers.
	 */
	public static synchronized CPPPPIPCChannelManagement getInstance() {
		if (manager == null) {
			manager = new CPPPPIPCChannelManagement();
		}
		return manager;
	}

	/**
	 * Private, so every caller has to go through getInstance.
	 */
	private CPPPPIPCChannelManagement() {
	}

	/** Starts the P2P library (once). */
	public static synchronized void Init() {
		// Only the first call logs; later calls return at once because the flag stays true.
		if (!sInited) {
			sInited = true;
			Log.i(TAG, "UBIC P2P initialised");
		}
	}

	/** The phone's Wi-Fi MAC, which the devices use to name its login key. */
	public static String getMac() {
		try {
			// Looks the interface up by its usual Android name; if none is found or it has no
			// readable address, the method falls through to the fixed string at the end.
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			// Only a 6-byte hardware address is formatted; an address of any other length falls
			// through to the fixed string.
			if (mac != null && mac.length == 6) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0) {
						sb.append(':');
					}
					// The mask with 0xff keeps negative bytes positive, so (byte)0xF0 prints as
					// "f0" rather than "fffffff0"; each byte gives two lowercase hex digits, and
					// the digits are joined by colons, e.g. "0a:1b:...".
					sb.append(String.format("%02x", mac[i] & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			Log.w(TAG, "no Wi-Fi MAC: " + e);
		}
		// Returned whenever no address could be read, so every such phone sends this same string.
		return "02:00:00:00:00:00";
	}

	/** The phone's name, the second half of its login key. */
	public String GetDeviceName() {
		// The model string from the platform's build info.
		return Build.MODEL;
	}

	/* ------------------------------------------------------------------ session */

	public void StartPPPP(String name, String uid, String account, String password, String initString) {
		// Every StartPPPP variant and StartPPPPTempUser end in the same startSession call with the
		// same five values.
		startSession(name, uid, account, password, initString);
	}

	/** @param isPushOpen the app was opened from a push message of this device */
	public void StartPPPP(String name, String uid, String account, String password, String initString,
			boolean isPushOpen) {
		startSession(name, uid, account, password, initString);
	}

	/** A session signed in with a temporary user (shared device, QR code). */
	public void StartPPPPTempUser(String name, String uid, String account, String password, String initString) {
		startSession(name, uid, account, password, initString);
	}

	/** Asks the admin of a device to let a temporary user in. */
	public void loginTempUser(String uid, String account) {
		// Uses the edit-user request with the temp-login op and an empty key, the layout that
		// sendUser also builds for approve and delete.
		sendUser(uid, USER_OP_LOGIN_TEMP, account, "");
	}

	public void AddCameraItem(String name, String uid, String account, String password) {
		camera(name, uid, account, password);
	}

	public void FreeDoolBell(String uid) {
		Free(uid);
	}

	/** Sends a low-power device to sleep now. */
	public void makeDoorBellSleep(String uid) {
		// The same sleep request as setSleepTime, with a time of 0.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SLEEP_REQ, 0, ints(0));
	}

	/** How long a low-power device stays awake without a session (seconds). */
	public void setSleepTime(String uid, int seconds) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SLEEP_REQ, 0, ints(seconds));
	}

	/** Signs in and tells the device which name to use in its pushes. */
	public void LogindeviceSetPushName(String uid, String pushName) {
		// Same layout as the sign-in in onSessionOnline: MAC in 32 bytes, model in 32, then a
		// 64-byte push name, which is filled here and left empty there.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_SET_CLIENT_INFO_REQ, 0,
				concat(field(getMac(), 32), field(GetDeviceName(), 32), field(pushName, 64)));
	}

	public void SetNewPasswordParam(String uid, String oldPassword, String newPassword) {
		// The old password goes first and the new one second, each in its own 32-byte field.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, 0,
				concat(field(oldPassword, 32), field(newPassword, 32)));
	}

	/**
	 * Runs when a session comes on line and writes straight on the session object: the client info
	 * first, then the request for the device's capabilities.
	 */
	@Override
	void onSessionOnline(Session session) {
		// the device logs the phone's sign-in (login log, login keys)
		session.write(AVIOCTRLDEFs.IOTYPE_USER_SET_CLIENT_INFO_REQ, 0,
				concat(field(getMac(), 32), field(GetDeviceName(), 32), field("", 64)));
		// its capabilities, recorded whichever screen's connect brought it on line (PPPPChannelBase.onAdvanceInfo)
		session.write(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ, 0, ints(0));
	}

	@Override
	Session newSession(MyCamera camera, String initString) {
		// The session type used for every device that this manager connects.
		return new UbicSession(camera, initString);
	}

	/** A UBIC session and its AV channel. */
	private class UbicSession extends Session {
		/**
		 * Connection id from UBIC_Get_SessionID; -1 while not connected, and set back to -1 by
		 * close.
		 */
		private int sid = -1;
		/**
		 * AV channel index; -1 means closed, and the media thread stops as soon as this no longer
		 * equals the index it was started with.
		 */
		private int avIndex = -1;
		/**
		 * Receive buffer reused by every read; read copies each reply out so that a later read
		 * cannot overwrite it.
		 */
		private final byte[] buf = new byte[64 * 1024];
		/**
		 * One-element slot that the library fills with the type of the control message received.
		 */
		private final int[] ioType = new int[1];

		UbicSession(MyCamera camera, String initString) {
			super(camera, initString);
		}

		@Override
		int open() {
			// The id is taken before connecting because the connect call needs it.
			sid = IOTCAPIs.UBIC_Get_SessionID();
			int result = IOTCAPIs.UBIC_Connect_ByUID_Parallel(uid, sid);
			// Library errors are mapped to the PPPP status codes the screens know; any code not
			// listed becomes a generic connect failure.
			if (result < 0) {
				switch (result) {
				case IOTCAPIs.UBIC_ER_CAN_NOT_FIND_DEVICE:
					return PPPP_STATUS_INVALID_ID;
				case IOTCAPIs.UBIC_ER_DEVICE_OFFLINE:
					return PPPP_STATUS_DEVICE_NOT_ON_LINE;
				case IOTCAPIs.UBIC_ER_TIMEOUT:
					return PPPP_STATUS_CONNECT_TIMEOUT;
				case IOTCAPIs.UBIC_ER_DEVICE_EXCEED_MAX_SESSION:
					return PPPP_STATUS_USER_LIMIT;
				default:
					return PPPP_STATUS_CONNECT_FAILED;
				}
			}
			// Stored on the camera before the AV sign-in; close clears it only while it still
			// holds this id.
			camera.mSessionID = sid;
			int[] servType = new int[1];
			// Signs in to the AV channel with the camera's account and password, so a wrong
			// password shows up here and not in the connect above.
			avIndex = AVAPIs.avClientStart(sid, camera.getAccount(), camera.getPassword(), 10, servType, 0);
			// A connection limit reported at sign-in ends in the same user-limit status as one
			// reported by the connect above.
			if (avIndex < 0) {
				switch (avIndex) {
				case AVAPIs.AV_ER_WRONG_VIEWACCorPWD:
					return PPPP_STATUS_WRONG_PWD;
				case AVAPIs.AV_ER_EXCEED_MAX_CONNECTION:
					return PPPP_STATUS_USER_LIMIT;
				case AVAPIs.AV_ER_TIMEOUT:
					return PPPP_STATUS_CONNECT_TIMEOUT;
				default:
					return PPPP_STATUS_CONNECT_FAILED;
				}
			}
			// Frames are pulled only after a successful sign-in, and the thread is bound to this
			// index.
			startMedia(avIndex);
			return PPPP_STATUS_ON_LINE;
		}

		/** Reads the live video and audio frames of the AV channel until it closes. */
		private void startMedia(final int index) {
			Thread media = new Thread(new Runnable() {
				@Override
				public void run() {
					// Video and audio both receive into this one buffer, so each frame handler
					// copies its bytes out before the next receive overwrites them.
					byte[] frame = new byte[512 * 1024];
					byte[] info = new byte[16];
					int[] outSize = new int[1];
					int[] frameSize = new int[1];
					int[] infoSize = new int[1];
					int[] frameNo = new int[1];
					// Loops until close sets avIndex to -1 (or a newer index replaces it) or
					// isAlive() turns false.
					while (avIndex == index && isAlive()) {
						// On each pass video and audio are polled in turn; each call returns its
						// byte count or a negative code.
						int video = AVAPIs.avRecvFrameData2(index, frame, frame.length, outSize, frameSize, info,
								info.length, infoSize, frameNo);
						if (video > 0) {
							onVideoFrame(uid, frame, video, info);
						}
						int audio = AVAPIs.avRecvAudioData(index, frame, frame.length, info, info.length, frameNo);
						if (audio > 0) {
							onAudioFrame(uid, frame, audio, info);
						}
						// Only these two codes end the loop; other negative results, such as no
						// frame ready yet, are tried again on the next pass.
						if (video == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE || video == AVAPIs.AV_ER_INVALID_AVINDEX) {
							break;
						}
						// When neither stream gave data, the 10 ms pause keeps the loop from
						// spinning; an interrupt ends the thread.
						if (video <= 0 && audio <= 0) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				}
			}, "PPPPMedia-" + uid);
			// Daemon, so a running media loop does not keep the process alive.
			media.setDaemon(true);
			media.start();
		}

		@Override
		synchronized boolean write(int type, int channel, byte[] data) {
			return avIndex >= 0 && AVAPIs.avSendIOCtrl(avIndex, type, data, data.length) >= 0;
		}

		@Override
		Reply read(int timeoutMs) throws SessionLostException {
			// Waits up to timeoutMs for one control message.
			int size = AVAPIs.avRecvIOCtrl(avIndex, ioType, buf, buf.length, timeoutMs);
			// A timeout is not an error: null tells the caller that nothing arrived.
			if (size == AVAPIs.AV_ER_TIMEOUT) {
				return null;
			}
			// Any other negative result means the channel is gone and is reported as
			// SessionLostException.
			if (size < 0) {
				throw new SessionLostException();
			}
			// Copies only the received bytes: a 20-byte reply gives a 20-byte array even though
			// buf holds 64 KB.
			byte[] data = new byte[size];
			System.arraycopy(buf, 0, data, 0, size);
			return new Reply(ioType[0], 0, data);
		}

		@Override
		int mode() {
			// The library's own mode value for this session, passed on unchanged.
			return IOTCAPIs.UBIC_Session_Get_Mode(sid);
		}

		@Override
		void close() {
			// The AV client is stopped before the session is closed, and each id is set to -1 so
			// that a second close does nothing.
			if (avIndex >= 0) {
				AVAPIs.avClientStop(avIndex);
				avIndex = -1;
			}
			if (sid >= 0) {
				IOTCAPIs.UBIC_Session_Close(sid);
				// Clears the camera's id only if it still points at this session, so the id of a
				// newer session is left alone.
				if (camera.mSessionID == sid) {
					camera.mSessionID = -1;
				}
				sid = -1;
			}
		}
	}

	/* ------------------------------------------------------------------ listeners */

	public void setRecodeHelper(String uid, com.teldezo.RecodeHelper helper) {
		// Kept per uid; onVideoFrame and onAudioFrame look the helper up for every frame.
		putRecodeHelper(uid, helper);
	}

	/* ------------------------------------------------------------------ live, audio, talk */

	public void StartPPPPLivestream(String uid, int streamType) {
		// The live flag is set before the request goes out, and the request is sent even when no
		// camera is known for the uid.
		MyCamera camera = getexistCamera(uid);
		if (camera != null) {
			camera.setStartLiveStream(true);
		}
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, 0, ints(0, streamType));
	}

	public void StartPPPPLivestream(String uid, int streamType, PlayInterface playInterface) {
		// The play interface is stored before the stream starts, so the first frames already have
		// a screen to go to.
		setPlayInterface(playInterface);
		StartPPPPLivestream(uid, streamType);
	}

	public void StartTempPPPPLivestream(String uid, int streamType) {
		StartPPPPLivestream(uid, streamType);
	}

	public void StopPPPPLivestream(String uid) {
		MyCamera camera = getexistCamera(uid);
		if (camera != null) {
			camera.setStartLiveStream(false);
		}
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, 0, ints(0));
	}

	public void StopAllPPPPLivestream(String uid) {
		StopPPPPLivestream(uid);
	}

	public void PPPPStartAudio_Thread(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, 0, ints(0));
	}

	public void PPPPStopAudioThread_Audio(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, 0, ints(0));
	}

	public void PPPPStartAudio_CMD_Live(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, 0, ints(0));
	}

	public void PPPPStopAudio_CMD_Live(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, 0, ints(0));
	}

	public void PPPPStartTalk(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, 0, ints(0));
	}

	public void PPPPStartTalk(String uid, byte codec, byte rate) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, 0, ints(0, codec, rate));
	}

	public void PPPPStopTalk(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP, 0, ints(0));
	}

	public void PPPPTalkAudioData(String uid, byte[] data, int size, int codec) {
		// Clamps the length to both size and the array: null data or a negative size sends no
		// audio, and size 640 with a 320-byte array sends 320 bytes.
		byte[] audio = new byte[Math.max(0, Math.min(size, data == null ? 0 : data.length))];
		if (audio.length > 0) {
			System.arraycopy(data, 0, audio, 0, audio.length);
		}
		// The codec goes first as an int, followed by the audio bytes.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_TALK_DATA, 0, concat(ints(codec), audio));
	}

	/**
	 * One live video frame (frame info: short codec, byte flags 1 = key frame, byte channel, int
	 * time ms, short width, short height) to the screen and to the recording.
	 */
	void onVideoFrame(String uid, byte[] buf, int size, byte[] info) {
		// Counted before the split below, so playback frames are counted too.
		countTraffic(size);
		// The copy is needed because the media thread reuses buf for the next receive.
		byte[] data = new byte[size];
		System.arraycopy(buf, 0, data, 0, size);
		// Playback frames from the card go to the playback buffer and skip both the live screen
		// and the recorder.
		if (info[12] == AVFrame.HEAD_TYPE_PLAYBACK_SD) {
			PlaybackBuffer.get(this, uid).add(true, data, info);
			return;
		}
		// Bit 0 of the flags byte at offset 2 is handed on as the frame type, 1 for a key frame.
		int type = info[2] & 1;
		int width = Packet.byteArrayToShort_Little(info, 8);
		int height = Packet.byteArrayToShort_Little(info, 10);
		int codec = Packet.byteArrayToShort_Little(info, 0);
		// Only a RecodeHelper gets the data; anything else stored for the uid is ignored.
		Object helper = getRecodeHelper(uid);
		if (helper instanceof com.teldezo.RecodeHelper) {
			((com.teldezo.RecodeHelper) helper).addVideoData(data, size);
		}
		PlayInterface play = play();
		if (play != null) {
			// This runs on the media thread, so the catch keeps an error in the screen's frame
			// handling from ending the thread and stopping the stream.
			try {
				play.callBackH264Data(uid, data, type, size, width, height, info[3],
						new AVFrame(10, info[3], data, size, codec == 0x50));
			} catch (RuntimeException e) {
				Log.e(TAG, "video frame of " + uid, e);
			}
		}
	}

	/** One live audio frame (frame info as video: short codec @0, int time ms @4). */
	void onAudioFrame(String uid, byte[] buf, int size, byte[] info) {
		countTraffic(size);
		byte[] data = new byte[size];
		System.arraycopy(buf, 0, data, 0, size);
		// Same split as for video: playback audio is buffered, while live audio goes to the
		// recorder and the screen.
		if (info[12] == AVFrame.HEAD_TYPE_PLAYBACK_SD) {
			PlaybackBuffer.get(this, uid).add(false, data, info);
			return;
		}
		int codec = Packet.byteArrayToShort_Little(info, 0);
		Object helper = getRecodeHelper(uid);
		if (helper instanceof com.teldezo.RecodeHelper) {
			((com.teldezo.RecodeHelper) helper).addAudioData(data, size, codec);
		}
		PlayInterface play = play();
		if (play != null) {
			try {
				// The int at offset 4 of the frame info is handed over as the frame time.
				play.callBackAudioData(data, size, codec, Packet.byteArrayToInt_Little(info, 4));
			} catch (RuntimeException e) {
				Log.e(TAG, "audio frame of " + uid, e);
			}
		}
	}

	/* ------------------------------------------------------------------ events, playback */

	public void GetEventList(String uid, long startTime, long endTime, int eventType, int status) {
		// The times arrive in seconds and are multiplied by 1000 for timeDay; the last block is
		// the event type, the status and two zero bytes.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, 0,
				concat(ints(0), timeDay(startTime * 1000L), timeDay(endTime * 1000L),
						new byte[] { (byte) eventType, (byte) status, 0, 0 }));
	}

	public void StartPlayBack(String uid, long time) {
		// All five playback methods go through playControl, which decides whether the playback
		// buffer is cleared.
		playControl(uid, PLAY_START, time, 0);
	}

	public void StopPlayBack(String uid, long time) {
		playControl(uid, PLAY_STOP, time, 0);
	}

	public void PausePlayPlayBack(String uid, long time) {
		playControl(uid, PLAY_PAUSE, time, 0);
	}

	public void PauseResumePlayBack(String uid, long time) {
		playControl(uid, PLAY_RESUME, time, 0);
	}

	public void SeekPlayBack(String uid, long time, int offset) {
		playControl(uid, PLAY_SEEK, time, offset);
	}

	/* ------------------------------------------------------------------ files on the card (DownLoadFileListActivity) */

	/** Lists the files on the card; the list pieces (0x1301) go to the screen's handler. */
	public void getFileList(String uid, android.os.Handler handler) {
		// The handler is registered before the request goes out, so the first list piece has
		// somewhere to go.
		DeviceFiles.listen(uid, handler);
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_FILE_LIST_REQ, 0, ints(0));
	}

	/**
	 * Downloads a file into target from the segment's offset; the replies (0x1303) and the bytes
	 * written (0x3F5) go to the screen's handler.
	 */
	public void downloadFile(String uid, AVIOCTRLDEFs.SFileInfo file, AVIOCTRLDEFs.FileSegmentInfo segment,
			java.io.File target, android.os.Handler handler) {
		DeviceFiles.listen(uid, handler);
		DeviceFiles.target(uid, target);
		// A 64-byte name field; at most 63 bytes are copied so that the last byte stays zero, e.g.
		// an 80-byte name is cut to 63.
		byte[] name = new byte[64];
		System.arraycopy(file.getFilename(), 0, name, 0, Math.min(file.getFilename().length, 63));
		// Header ints: the start command, 0, the file size and the full name length, then the name
		// field and the segment's own bytes.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_REQ, 0,
				concat(ints(DeviceFiles.FILE_START, 0, file.getFilesize(), file.getFilename().length), name,
						segment.toBytes()));
	}

	/* ------------------------------------------------------------------ device parameters */

	public void PPPPGetDevAdvanceInfoCTL(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ, 0, ints(0));
	}

	public void SetIRParam(String uid, int mode) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IR_REQ, 0, ints(mode));
	}

	public void SetMICParam(String uid, int volume) {
		// Microphone, speaker and PIR share one set-param request and are told apart by the first
		// int; the trailing 0 fills the last int.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_REQ, 0, ints(AVIOCTRLDEFs.PARAM_MIC, volume, 0));
	}

	public void SetSpeakParam(String uid, int volume) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_REQ, 0, ints(AVIOCTRLDEFs.PARAM_SPEAK, volume, 0));
	}

	public void SetPIRParam(String uid, int pir) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_REQ, 0, ints(AVIOCTRLDEFs.PARAM_PIR, pir, 0));
	}

	/** @param timeZone index in the time zone list; hour, minute the offset */
	public void SetTimeZoneParam(String uid, int timeZone, int hour, int minute) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, 0, ints(timeZone, hour, minute));
	}

	public void GetRecordTimeParam(String uid, int recordType) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, 0, ints(recordType));
	}

	/** The alarm time windows (CameraAlarmSettingActivity): the get-record request in its TUTK form, int channel + 4 reserved. */
	public void GetAlarmTimeParam(String uid) {
		// Two zero ints, where GetRecordTimeParam sends a single recordType int.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, 0, ints(0, 0));
	}

	public void SetRecordTimeParam(String uid, byte[] recordTime, int size) {
		// Only the first size bytes of the screen's buffer are sent; see head.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, 0, head(recordTime, size));
	}

	public void FormatSD(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, 0, ints(0));
	}

	public void deviceReboot(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ, 0, ints(0));
	}

	public void deviceReset(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ, 0, ints(0));
	}

	/* ------------------------------------------------------------------ Wi-Fi */

	public void GetListWifiAp(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, 0, ints(0));
	}

	public void getWifiState(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ, 0, ints(0));
	}

	/** ssid[32], password[32], mode, enctype (as the NVR manager's; DeviceIpcSettingActivity). */
	public void SetWifiConnection(String uid, String ssid, String password, byte mode, byte enctype) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, 0,
				concat(field(ssid, 32), field(password, 32), new byte[] { mode, enctype, 0, 0, 0, 0, 0, 0, 0, 0 }));
	}

	/* ------------------------------------------------------------------ firmware, IP, push */

	public void GetUpdatefileinfo(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_UPDATEFILE_REQ, 0, ints(0));
	}

	public void setUpdatefileinfo(String uid, byte[] files) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_UPDATEFILE_REQ, 0, files);
	}

	public void getLastUpdateState(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LASTUPDATE_REQ, 0, ints(0));
	}

	public void getDevIpAddress(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IPADDRESS_REQ, 0, ints(0));
	}

	/** Upgrades from a firmware file at this address. */
	public void specifyPathToUpgrade(String uid, String url) {
		// The leading int is 0 here and 1 in specifyPathToUpgradeLib; the address goes in a
		// 256-byte field.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UPGRADE_PATH_REQ, 0, concat(ints(0), field(url, 256)));
	}

	public void specifyPathToUpgradeLib(String uid, String url) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UPGRADE_PATH_REQ, 0, concat(ints(1), field(url, 256)));
	}

	public void testPush(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_TEST_PUSH_REQ, 0, ints(0));
	}

	public void setPushInfo(String uid, String token, String pushName) {
		// A leading 1 sets the token; hwdelPushToken sends the same layout with 0 and an empty
		// name.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PUSHINFO_REQ, 0,
				concat(ints(1), field(token, 256), field(pushName, 64)));
	}

	/** Removes the phone's push token from the device. */
	public void hwdelPushToken(String uid, String token) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PUSHINFO_REQ, 0,
				concat(ints(0), field(token, 256), field("", 64)));
	}

	public void setOSSSFlagClear(String uid) {
		// The reply is decoded in onDoorbellReply and goes to OssCallbackManager.
		ext(uid, EXT_OSS_FLAG_CLEAR);
	}

	/* ------------------------------------------------------------------ PTZ and presets */

	public void setPTZControl(String uid, int control) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 0, ints(control, 1));
	}

	public void getPresetList(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_REQ, 0, ints(0));
	}

	public void addPreset(String uid, String name, int index) {
		// The index comes first, then the 32-byte name; rename and replace use the same layout
		// under their own request types.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ADD_PRESET_REQ, 0, concat(ints(index), field(name, 32)));
	}

	public void delPresetOne(String uid, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEL_PRESET_REQ, 0, ints(index));
	}

	public void goPreset(String uid, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GO_PRESET_REQ, 0, ints(index));
	}

	public void rePreset(String uid, String name, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RENAME_PRESET_REQ, 0, concat(ints(index), field(name, 32)));
	}

	public void replacePreset(String uid, String name, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REPLACE_PRESET_REQ, 0, concat(ints(index), field(name, 32)));
	}

	public void getPresetGuards(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_GUARD_REQ, 0, ints(0));
	}

	/** Guard position: the camera returns to a preset after some idle seconds. */
	public void rePresetGuards(String uid, String presetName, int index, int enable, int seconds) {
		// Mind the order: an empty 32-byte field, the name, then index, seconds and enable, which
		// is not the order of the parameters.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PRESET_GUARD_REQ, 0,
				concat(field("", 32), field(presetName, 32), ints(index, seconds, enable)));
	}

	public void sensorAddPreset(String uid, int presetIndex, int sensorIndex, int reserved) {
		// A first int of 1 adds the link and 0 (sensorDelPreset) removes it; the sensor index is
		// sent before the preset index, the other way round from the parameters.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_REQ, 0, ints(1, sensorIndex, presetIndex));
	}

	public void sensorDelPreset(String uid, int presetIndex, int sensorIndex, int reserved) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_REQ, 0, ints(0, sensorIndex, presetIndex));
	}

	/* ------------------------------------------------------------------ 433 sensors and alarm areas */

	/** Sends a 433/alarm-area request as built by the screen (its first size bytes). */
	public void Write433Data(String uid, int ioType, byte[] data, int size) {
		// The ioType comes from the screen, so any request type can be sent through this method.
		send(uid, ioType, 0, head(data, size));
	}

	/* ------------------------------------------------------------------ users, keys, logs */

	public void getUserList(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_USERLIST_REQ, 0, ints(0));
	}

	public void approveUser(String uid, SmartHomeUserInfo user) {
		sendUser(uid, USER_OP_APPROVE, user.getcUserName(), user.getcUserKey());
	}

	public void disapproveUser(String uid, SmartHomeUserInfo user) {
		sendUser(uid, USER_OP_DISAPPROVE, user.getcUserName(), user.getcUserKey());
	}

	public void delUser(String uid, SmartHomeUserInfo user) {
		sendUser(uid, USER_OP_DELETE, user.getcUserName(), user.getcUserKey());
	}

	public void createTempUserNew(String uid, SmartHomeUserInfo user) {
		sendUser(uid, USER_OP_CREATE_TEMP, user.getcUserName(), user.getcUserKey());
	}

	private void sendUser(String uid, int op, String name, String key) {
		// Shared layout for every user edit: the op int, a 32-byte name and a 32-byte key.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EDIT_USER_REQ, 0, concat(ints(op), field(name, 32), field(key, 32)));
	}

	public void getUserLoginKey(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINKEY_REQ, 0, ints(0));
	}

	/** Lets the phone named key ("mac&amp;device name") in. */
	public void addUserLoginKey(String uid, String key) {
		// 1 with index -1 adds the key; delUserLoginKey sends 0 with the key's index and an empty
		// key field.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EDIT_LOGINKEY_REQ, 0, concat(ints(1, -1), field(key, 64)));
	}

	public void delUserLoginKey(String uid, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EDIT_LOGINKEY_REQ, 0, concat(ints(0, index), field("", 64)));
	}

	public void getLoginLog(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINLOG_REQ, 0, ints(0));
	}

	/** The device's event log of one day (type 0 = all). */
	public void getHAICHLog(String uid, int year, int month, int day, int type) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHLOG_REQ, 0, ints(year, month, day, type));
	}

	/* ------------------------------------------------------------------ push settings */

	public void getAllNoteInfo(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_REQ, 0, ints(0));
	}

	public void getAllNoteInfoNew(String uid) {
		// The same request as getAllNoteInfo, with 1 instead of 0 as its int.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_REQ, 0, ints(1));
	}

	/** @param display 1 shows the pushes of this sensor, 0 hides them (the switch's new state) */
	public void setNoteInfo(String uid, byte sensorIndex, int display) {
		// The mask sends sensor bytes above 127 as positive ints: (byte)200 goes out as 200, not
		// -56.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_SET_NOTEINFO_REQ, 0, ints(sensorIndex & 0xff, display, 0));
	}

	/* ------------------------------------------------------------------ doorbell: power, PIR */

	public void getSettingInfomation(String uid) {
		// Sends the extended command with only its op; the reply is decoded in onDoorbellReply.
		ext(uid, EXT_GET_SETTING_INFO);
	}

	public void setLowPowerConsumptionEnable(String uid, int enable) {
		ext(uid, EXT_SET_LOW_POWER, enable);
	}

	public void getDoorbellBattery(String uid) {
		ext(uid, EXT_GET_BATTERY);
	}

	public void getPirSensitive(String uid) {
		ext(uid, EXT_GET_PIR_SENSITIVE);
	}

	public void setPirSensitive(String uid, int level) {
		ext(uid, EXT_SET_PIR_SENSITIVE, level);
	}

	public void getPIRSensitiveLever(String uid) {
		ext(uid, EXT_GET_PIR_LEVEL);
	}

	public void setPIRSensitiveLever(String uid, int level, int delay, short gap) {
		// gap is a short but is widened to an int like the other arguments.
		ext(uid, EXT_SET_PIR_LEVEL, level, delay, gap);
	}

	public void getPirInfomation(String uid) {
		ext(uid, EXT_GET_PIR_INFO);
	}

	public void setPirInformation(String uid, String info, int enable, int value) {
		// The info text goes last in the request, after enable and value, as extText always places
		// it.
		extText(uid, EXT_SET_PIR_INFO, info, enable, value);
	}

	/* ------------------------------------------------------------------ doorbell: logs, scenes, privacy */

	public void getDoorBellLogs(String uid, int page, int count, boolean isBell) {
		// With isBell the request goes to the cloud file listing instead of the device, and the
		// method returns at once.
		if (isBell) {
			// cloud storage on: the logs are the doorbell's log files on OSS for the day of the start time (s),
			// or of the end time when no start is given
			OssStorage.createDefault().listFiles(uid, OssStorage.LOGFILE_TYPE,
					new SimpleDateFormat("yyyyMMdd").format(new Date((page > 0 ? page : count) * 1000L)));
			return;
		}
		ext(uid, EXT_GET_DOORBELL_LOGS, page, count, isBell ? 1 : 0);
	}

	public void getFingerLockLogs(String uid) {
		ext(uid, EXT_GET_LOCK_LOGS);
	}

	public void getDoorBellBitmap(String uid, int index) {
		ext(uid, EXT_GET_DOORBELL_BITMAP, index);
	}

	public void getDoorBellLinkedDevice(String uid) {
		ext(uid, EXT_GET_LINKED_DEVICES);
	}

	public void addDoorBellResponseDeviceList(String uid, int type, int count, List<DeviceInfo> devices) {
		// Builds "uid;uid;" with a trailing separator, the same form the linked-device reply uses;
		// a null list sends an empty text.
		StringBuilder uids = new StringBuilder();
		if (devices != null) {
			for (DeviceInfo device : devices) {
				uids.append(device.UID).append(';');
			}
		}
		extText(uid, EXT_ADD_LINKED_DEVICES, uids.toString(), type, count);
	}

	public void delDoorBellLinkedDeviceList(String uid, List<DeviceInfo> devices) {
		StringBuilder uids = new StringBuilder();
		if (devices != null) {
			for (DeviceInfo device : devices) {
				uids.append(device.UID).append(';');
			}
		}
		extText(uid, EXT_DEL_LINKED_DEVICES, uids.toString());
	}

	public void getPrivateMode(String uid) {
		ext(uid, EXT_GET_PRIVATE_MODE);
	}

	public void setPrivateMode(String uid, int mode) {
		ext(uid, EXT_SET_PRIVATE_MODE, mode);
	}

	public void setPrivateMode(String uid, int mode, byte[] password) {
		// A null password sends an empty text; otherwise all of its bytes become the text field.
		extText(uid, EXT_SET_PRIVATE_MODE, password == null ? "" : string(password, 0, password.length), mode);
	}

	public void checkSecurityPassword(String uid, String password) {
		extText(uid, EXT_CHECK_SECURITY_PASSWORD, password);
	}

	public void setNewSecurityPasswordParam(String uid, String oldPassword, String newPassword) {
		// The old and new passwords travel in one text field, split by a newline.
		extText(uid, EXT_SET_SECURITY_PASSWORD, oldPassword + "\n" + newPassword);
	}

	/* ------------------------------------------------------------------ finger lock */

	public void getFingerLockUsersList(String uid) {
		ext(uid, EXT_GET_LOCK_USERS);
	}

	/** Request: the new user's 200-B record (the 204-B user record without its uIndicator). */
	public void addFingerLockUser(String uid, FingerLockBean user) {
		// Built by hand rather than through ext because the payload is the user record, not ints.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_REQ, 0,
				concat(ints(EXT_ADD_LOCK_USER), user.getAddFingerLockBeanBytesMore4Finger()));
	}

	/** Request: the user's 204-B record as edited (a fingerprint slot valid with id 0 starts an enrolment). */
	public void editFingerLockUser(String uid, FingerLockBean user) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_REQ, 0,
				concat(ints(EXT_EDIT_LOCK_USER), user.getEditFingerLockBeanBytesMore4Finger()));
	}

	public void delFingerLockUser(String uid, int id) {
		ext(uid, EXT_DEL_LOCK_USER, id);
	}

	public void delFingerwID(String uid, int userId, int fingerId) {
		ext(uid, EXT_DEL_LOCK_FINGER, userId, fingerId);
	}

	public void openLock(String uid) {
		ext(uid, EXT_OPEN_LOCK);
	}

	/* ------------------------------------------------------------------ music, Bluetooth speaker */

	public void getCurrentMusicPlayStatus(String uid) {
		ext(uid, EXT_MUSIC_STATUS);
	}

	public void controlMusicPlayStatus(String uid, int control) {
		ext(uid, EXT_MUSIC_CONTROL, control);
	}

	public void controlMusicPlayStatusWithTime(String uid, int seconds) {
		ext(uid, EXT_MUSIC_CONTROL_TIME, seconds);
	}

	public void setMusicPlayMode(String uid, int mode) {
		ext(uid, EXT_MUSIC_MODE, mode);
	}

	public void playXMLYAlbum(String uid, int albumId) {
		// Album play uses one op whose second int picks the source type: 0 here, the caller's type
		// in playXMLYAlbumWithDifType, and -1 in the last album variant.
		ext(uid, EXT_MUSIC_PLAY_ALBUM, albumId, 0);
	}

	public void playXMLYAlbumWithDifType(String uid, int albumId, int type) {
		ext(uid, EXT_MUSIC_PLAY_ALBUM, albumId, type);
	}

	public void playBAIDUAlbum(String uid, int albumId) {
		ext(uid, EXT_MUSIC_PLAY_ALBUM, albumId, -1);
	}

	public void playSelectMusics(String uid, List<Integer> ids) {
		// The ids go as comma-separated text, e.g. [3, 7] gives "3,7".
		extText(uid, EXT_MUSIC_PLAY_SELECT, join(ids));
	}

	public void playSelectMusicsWitDifType(String uid, List<MusicDifTypeBean> musics) {
		StringBuilder sb = new StringBuilder();
		if (musics != null) {
			for (MusicDifTypeBean music : musics) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				// Each track is written as id:type and the tracks are joined by commas, e.g.
				// "12:1,15:0".
				sb.append(music.getTrack_id()).append(':').append(music.getType());
			}
		}
		extText(uid, EXT_MUSIC_PLAY_SELECT, sb.toString());
	}

	/** The device's Ximalaya catalogue: its categories (JSON text, in pieces). */
	public void getMusicCategoryList(String uid) {
		ext(uid, EXT_MUSIC_CATEGORIES);
	}

	/** Albums of a category (and tag, "" for all); calcDimension 1 hottest, 2 newest, 3 most played. */
	public void getMusicAlbumList(String uid, int categoryId, String tagName, int calcDimension, int page, int count) {
		// The tag text is sent after the four ints even though it is the third parameter.
		extText(uid, EXT_MUSIC_ALBUMS, tagName, categoryId, calcDimension, page, count);
	}

	public void getAlbumVoiceFileList(String uid, int albumId, int sort, int page, int count) {
		ext(uid, EXT_MUSIC_ALBUM_FILES, albumId, sort, page, count);
	}

	public void getSongList(String uid, int type, int page, int count, String key) {
		extText(uid, EXT_MUSIC_SONG_LIST, key, type, page, count);
	}

	public void getHistoryPlayList(String uid) {
		ext(uid, EXT_MUSIC_HISTORY);
	}

	public void delHistoryMusic(String uid, int id) {
		ext(uid, EXT_MUSIC_DEL_HISTORY, id);
	}

	public void addFavoriteTrack(String uid, int trackId, String name, int downloaded) {
		extText(uid, EXT_MUSIC_ADD_FAVORITE, name, trackId, downloaded);
	}

	public void delFavoriteTrack(String uid, List<Integer> trackIds) {
		extText(uid, EXT_MUSIC_DEL_FAVORITE, join(trackIds));
	}

	public void downLoadXMLYMusic(String uid, int trackId) {
		ext(uid, EXT_MUSIC_DOWNLOAD, trackId);
	}

	public void getBlueToothMusicList(String uid, int page, int count) {
		ext(uid, EXT_BT_LIST, page, count);
	}

	public void getCurBtPlayMusicStatus(String uid) {
		ext(uid, EXT_BT_STATUS);
	}

	public void getBtPlaySystemStatus(String uid) {
		ext(uid, EXT_BT_SYSTEM);
	}

	public void selectBtPlayFile(String uid, int index) {
		ext(uid, EXT_BT_SELECT, index);
	}

	public void setBtPlayMode(String uid, int mode) {
		ext(uid, EXT_BT_MODE, mode);
	}

	public void setBtPlayInputMode(String uid, int mode) {
		ext(uid, EXT_BT_INPUT, mode);
	}

	public void setBtPlayProgress(String uid, int index, int seconds) {
		ext(uid, EXT_BT_PROGRESS, index, seconds);
	}

	public void setBtPlayVoice(String uid, int volume) {
		ext(uid, EXT_BT_VOICE, volume);
	}

	public void controlBtPlayMode(String uid, int control) {
		ext(uid, EXT_BT_CONTROL, control);
	}

	/* ------------------------------------------------------------------ replies of the music group */

	@Override
	void onReply(String uid, int ioType, int channel, byte[] data) {
		// the advance info tells the device's P2P protocol version in its reserved byte 108
		DeviceInfo device = MainCameraFragment.getexistDevice(uid);
		// Only replies of at least ADVANCE_INFO_SIZE are read, so the fixed offset stays inside
		// the data; the version is set before the base class handles the reply.
		if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP && device != null
				&& data.length >= ADVANCE_INFO_SIZE) {
			device.setbP2pVersion(data[168 + 108]);
		}
		super.onReply(uid, ioType, channel, data);
	}

	@Override
	void onOtherReply(String uid, int ioType, int channel, byte[] data) {
		// File-list and download replies are tried first; DeviceFiles returns true when it has
		// handled the reply.
		if (DeviceFiles.onReply(uid, ioType, data)) {
			return;
		}
		// Extended replies need at least the op and the result (8 bytes) before they are routed by
		// op.
		if (ioType == AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP && data != null && data.length >= 8) {
			int op = intAt(data, 0);
			// Routing relies on each group's op constants lying in one contiguous range; an op
			// outside these ranges falls through to onDoorbellReply.
			if ((op >= EXT_MUSIC_STATUS && op <= EXT_MUSIC_ALBUMS) || (op >= EXT_BT_LIST && op <= EXT_BT_CONTROL)) {
				onMusicReply(op, intAt(data, 4) == 0, data);
				return;
			}
			if ((op >= EXT_GET_LOCK_USERS && op <= EXT_LOCK_ENROL) || op == EXT_GET_LOCK_LOGS) {
				onLockReply(uid, op, intAt(data, 4), data);
				return;
			}
		}
		// Handles playback control and the remaining extended ops; whatever it does not claim goes
		// on to the base class.
		if (onDoorbellReply(uid, ioType, data)) {
			return;
		}
		super.onOtherReply(uid, ioType, channel, data);
	}

	/**
	 * Replies of the finger lock: int op, int result (0 ok), then: the users list = one reply per user with its
	 * 204-B record, then one without (end); add = int uIndicator of the new user; the enrolment push (36) has the
	 * enrolment result as result; the logs = int last (1 on the last piece) + n x (DoorBellLog 6 B, user name[32]).
	 */
	private void onLockReply(String uid, int op, int result, byte[] data) {
		// Result 0 means success; for the enrolment push the raw result is passed on instead.
		boolean ok = result == 0;
		FingerLockUserManagerCallback callback = FingerLockUserManagerCallback.getInstance();
		switch (op) {
		case EXT_GET_LOCK_USERS:
			// Each user arrives in its own reply, with the 204-byte record after the op and the
			// result; a failed or shorter reply marks the end of the list.
			if (ok && data.length >= 8 + 204) {
				byte[] record = new byte[204];
				System.arraycopy(data, 8, record, 0, record.length);
				FingerLockBean user = new FingerLockBean();
				user.setData(record);
				callback.getFingerLockUsersList(false, user);
			} else {
				callback.getFingerLockUsersList(true, null);
			}
			break;
		case EXT_ADD_LOCK_USER:
			// The new user's id is the int that follows the op and the result.
			callback.addFingerLockUser(ok, intAt(data, 8));
			break;
		case EXT_EDIT_LOCK_USER:
			callback.editFingerLockUser(ok);
			break;
		case EXT_DEL_LOCK_USER:
			callback.delFingerLockUser(ok);
			break;
		case EXT_DEL_LOCK_FINGER:
			// Finger deletion is reported through the JSON command result callback rather than the
			// finger lock callback.
			JsonCmdResultCallbackImp.getInstance().setJsonCmdResultCallback(uid, JSONCMDIO.ZhiWenSuoYongHuShanCZWIDYD, ok);
			break;
		case EXT_OPEN_LOCK:
			callback.openLockCallback(ok);
			break;
		case EXT_LOCK_ENROL:
			RegistFingerLockUserIDCallback.getInstance().registType(result);
			break;
		case EXT_GET_LOCK_LOGS: {
			// Entries start after the last flag at offset 12 and are 38 bytes each (a 6-byte log
			// and a 32-byte name); an 88-byte reply holds two entries, at 12 and 50.
			boolean last = intAt(data, 8) == 1;
			for (int off = 12; ok && off + 38 <= data.length; off += 38) {
				byte[] one = new byte[6];
				System.arraycopy(data, off, one, 0, 6);
				DoorBellLog log = new DoorBellLog(one, true);
				log.userName = string(data, off + 6, 32);
				DoorBellLogCallBack.getInstance().getFingerLockLogs(true, false, log);
			}
			// The end is signalled once, after any entries, on the last piece or on failure.
			if (last || !ok) {
				DoorBellLogCallBack.getInstance().getFingerLockLogs(ok, true, null);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reply: int op, int result (0 ok), then per op: a text list in pieces = int last (1 on the last piece) + UTF-8
	 * bytes; the play status = int status (0 playing, 1 paused, 2 stopped), trackId (0 none), curSec, totalSec,
	 * playMode, favourite, downloadState, musicType, song[128], singer[64], album[128]; the history = int n, n x
	 * (int trackId, musicType, favourite, downloadState, totalSec, song[128]); the Bluetooth play status = int index,
	 * playOrder, playState, curSec, totalSec, song[128], singer[64]; the Bluetooth system = int connected, mode, volume.
	 */
	private void onMusicReply(int op, boolean ok, byte[] data) {
		XiMaLaYaMusicCallback callback = XiMaLaYaMusicCallback.getInstance();
		switch (op) {
		case EXT_MUSIC_STATUS:
			// 360 bytes cover the ten header ints and the three name fields that end at offset
			// 360; a shorter or failed reply sends no callback.
			if (ok && data.length >= 40 + 320) {
				int trackId = intAt(data, 12);
				DeviceMusicInfo info = null;
				// trackId 0 means no track, so info stays null while the play status is still
				// reported.
				if (trackId > 0) {
					info = new DeviceMusicInfo();
					info.setTrack_id(trackId);
					info.setCur_play_sec(intAt(data, 16));
					info.setTotal_time_sec(intAt(data, 20));
					info.setPlayMode(intAt(data, 24));
					info.setCollection(intAt(data, 28) == 1);
					info.setDownloadedState(intAt(data, 32));
					info.setMusicType(intAt(data, 36));
					info.setSongName(string(data, 40, 128));
					info.setSingerName(string(data, 168, 64));
					info.setAlbumName(string(data, 232, 128));
				}
				// The status and the track info are sent as two separate callbacks, status first.
				callback.getCurrentMusicPlayStatusCallback(intAt(data, 8));
				callback.getCurrentMusicPlayStatusCallback(info);
			}
			break;
		case EXT_MUSIC_CONTROL:
			callback.controlMusicPlayStatusCallback(ok);
			break;
		case EXT_MUSIC_CONTROL_TIME:
			callback.controlMusicPlayStatusWithTimeCallback(ok);
			break;
		case EXT_MUSIC_MODE:
			callback.setMusicPlayModeCallback(ok);
			break;
		case EXT_MUSIC_PLAY_ALBUM:
			callback.playXMLYAlbumCallback(ok);
			break;
		case EXT_MUSIC_PLAY_SELECT:
			// Playing a selection is answered with an empty list piece that is marked as the last
			// one.
			callback.getMusicListCallback(ok, true, new byte[0]);
			break;
		case EXT_MUSIC_ALBUM_FILES:
			callback.getAlbumVoiceFileListCallback(ok, textLast(ok, data), textPiece(ok, data));
			break;
		case EXT_MUSIC_SONG_LIST:
			callback.getSongListCallback(ok, textLast(ok, data), textPiece(ok, data));
			break;
		case EXT_MUSIC_CATEGORIES:
			callback.getMusicCategoryListCallback(ok, textLast(ok, data), textPiece(ok, data));
			break;
		case EXT_MUSIC_ALBUMS:
			callback.getMusicAlbumListCallback(ok, textLast(ok, data), textPiece(ok, data));
			break;
		case EXT_MUSIC_HISTORY:
			if (ok) {
				// A negative count counts as zero; each record is 148 bytes (five ints and a
				// 128-byte song name).
				int n = Math.max(0, intAt(data, 8));
				// Stops at the count or at the last whole record: n = 3 with only 308 bytes reads
				// two records (12 + 2 x 148).
				for (int i = 0; i < n && data.length >= 12 + (i + 1) * 148; i++) {
					int off = 12 + i * 148;
					DeviceMusicInfo info = new DeviceMusicInfo();
					info.setTrack_id(intAt(data, off));
					info.setMusicType(intAt(data, off + 4));
					info.setCollection(intAt(data, off + 8) == 1);
					info.setDownloadedState(intAt(data, off + 12));
					info.setTotal_time_sec(intAt(data, off + 16));
					info.setSongName(string(data, off + 20, 128));
					// History records carry no singer, so an empty name is set.
					info.setSingerName("");
					callback.getHistoryPlayListCallback(true, info, false);
				}
			}
			// The end callback is always sent and carries the reply's success.
			callback.getHistoryPlayListCallback(ok, null, true);
			break;
		case EXT_MUSIC_DEL_HISTORY:
			callback.delHistoryMusicCallback(ok);
			break;
		case EXT_MUSIC_ADD_FAVORITE:
			callback.addFavoriteTrackCallback(ok);
			break;
		case EXT_MUSIC_DEL_FAVORITE:
			callback.delFavoriteTrackCallback(ok);
			break;
		case EXT_MUSIC_DOWNLOAD:
			callback.downLoadXMLYMusicCallback(ok);
			break;
		case EXT_BT_LIST:
			callback.getBlueToothMusicListCallback(ok, textLast(ok, data), textPiece(ok, data));
			break;
		case EXT_BT_STATUS: {
			DeviceBlueToothMusicInfo info = null;
			// 220 bytes cover the five ints from offset 8 and the 128- and 64-byte names; a short
			// or failed reply gives a false callback with null.
			if (ok && data.length >= 28 + 192) {
				info = new DeviceBlueToothMusicInfo();
				info.setCurIndex(intAt(data, 8));
				info.setPlayOrder(intAt(data, 12));
				info.setPlayState(intAt(data, 16));
				info.setwCurrSec(intAt(data, 20));
				info.setwSecNs(intAt(data, 24));
				info.setSongName(string(data, 28, 128));
				info.setSingerName(string(data, 156, 64));
			}
			callback.getCurBtPlayMusicStatusCallback(info != null, info);
			break;
		}
		case EXT_BT_SYSTEM:
			// The three ints at offsets 8, 12 and 16 need 20 bytes.
			if (ok && data.length >= 20) {
				callback.getBtPlaySystemStatusCallback(true,
						new DeviceBlueToothSystemInfo(intAt(data, 8), intAt(data, 12), intAt(data, 16)));
			} else {
				callback.getBtPlaySystemStatusCallback(false, null);
			}
			break;
		case EXT_BT_SELECT:
			callback.selectBtPlayFileCallback(ok);
			break;
		case EXT_BT_MODE:
			callback.setBtPlayModeCallback(ok);
			break;
		case EXT_BT_INPUT:
			callback.setBtPlayInputModeCallback(ok);
			break;
		case EXT_BT_PROGRESS:
			callback.setBtPlayProgressCallback(ok);
			break;
		case EXT_BT_VOICE:
			callback.setBtPlayVoiceCallback(ok);
			break;
		case EXT_BT_CONTROL:
			callback.controlBtPlayModeCallback(ok);
			break;
		default:
			break;
		}
	}

	private static boolean textLast(boolean ok, byte[] data) {
		// A failed reply counts as the last piece, so the screen stops waiting for more.
		return !ok || intAt(data, 8) != 0;
	}

	private static byte[] textPiece(boolean ok, byte[] data) {
		// The text starts after the op, the result and the last flag, at offset 12; a failure or a
		// reply without text gives an empty piece.
		if (!ok || data.length <= 12) {
			return new byte[0];
		}
		byte[] piece = new byte[data.length - 12];
		System.arraycopy(data, 12, piece, 0, piece.length);
		return piece;
	}

	/* ------------------------------------------------------------------ replies of the playback and doorbell groups */

	/** @return true when the reply was one of these groups */
	private boolean onDoorbellReply(String uid, int ioType, byte[] data) {
		// Playback-control replies are claimed here even when no screen is set, so they never
		// reach the base class.
		if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
			PlayInterface play = play();
			if (play != null) {
				play.callBack_PlayBackControlResult(uid, intAt(data, 0), intAt(data, 4));
			}
			return true;
		}
		if (ioType != AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP) {
			return false;
		}
		int op = intAt(data, 0);
		boolean ok = intAt(data, 4) == 0;
		// The int after the op and the result is read for every op, but only the ops that return a
		// value use it.
		int value = intAt(data, 8);
		switch (op) {
		case EXT_OSS_FLAG_CLEAR:
			OssCallbackManager.getInstance().clearOssFlagCallback(uid, ok);
			return true;
		case EXT_SET_LOW_POWER:
			SettingInfomationCallback.getInstance().setLPCDisable(uid, ok);
			return true;
		case EXT_GET_BATTERY:
			// A failed reply passes -1 as the second argument, a successful one 0.
			SettingInfomationCallback.getInstance().setDoorBellBattery(value, ok ? 0 : -1);
			return true;
		case EXT_GET_PIR_SENSITIVE:
			SettingInfomationCallback.getInstance().setDoorBellPirSensitive(value, ok ? 0 : -1);
			return true;
		case EXT_GET_PIR_LEVEL:
			PirSensitivetyLevelCallback.getInstance().getPirSensitivetyLevelCallback(ok, value);
			return true;
		case EXT_SET_PIR_SENSITIVE:
		case EXT_SET_PIR_LEVEL:
			PirSensitivetyLevelCallback.getInstance().setPirSensitivetyCallback(ok);
			return true;
		case EXT_SET_PIR_INFO:
			KannSkyDoorBellWorkModeCallback.getInstance().setPirInfomation(ok);
			return true;
		case EXT_GET_PRIVATE_MODE:
			PrivacyModeCallback.getInstance().getPrivateModeCallback(uid, ok, value);
			return true;
		case EXT_SET_PRIVATE_MODE:
			PrivacyModeCallback.getInstance().setPrivateModeCallback(uid, ok);
			return true;
		case EXT_CHECK_SECURITY_PASSWORD:
			LoginDeviceCallback_Manager.getInstance().charmPassword(uid, ok);
			return true;
		case EXT_SET_SECURITY_PASSWORD:
			LoginDeviceCallback_Manager.getInstance().CallBack_SetNewSecurityPassword(uid, ok);
			return true;
		case EXT_GET_SETTING_INFO: {
			DeviceInfo device = MainCameraFragment.getexistDevice(uid);
			// A device that is not in the main list still gets a DeviceInfo with its uid, so the
			// callback has something to fill.
			if (device == null) {
				device = new DeviceInfo();
				device.UID = uid;
			}
			// The setting block is everything after the op and the result and needs at least 20
			// bytes; a short or failed reply sends no callback.
			if (ok && data.length >= 8 + 20) {
				byte[] info = new byte[data.length - 8];
				System.arraycopy(data, 8, info, 0, info.length);
				device.setSettingInfomation(info);
				SettingInfomationCallback.getInstance().getSettingInfomationCallback(device);
			}
			return true;
		}
		case EXT_GET_PIR_INFO: {
			JSONObject info = null;
			if (ok) {
				try {
					// The text after the op and the result is parsed as JSON; bad JSON gives a
					// null object and a false result.
					info = new JSONObject(string(data, 8, data.length - 8));
				} catch (JSONException e) {
					info = null;
				}
			}
			KannSkyDoorBellWorkModeCallback.getInstance().getPirInfomation(info != null, info);
			return true;
		}
		case EXT_GET_DOORBELL_LOGS: {
			// int last (1 on the last piece) + n x (DoorBellLog 6 B, picture name[64])
			boolean last = intAt(data, 8) == 1;
			// Entries of 70 bytes (a 6-byte log and a 64-byte picture name) start at offset 12; a
			// 152-byte reply holds two, at 12 and 82.
			for (int off = 12; ok && off + 70 <= data.length; off += 70) {
				byte[] one = new byte[6];
				System.arraycopy(data, off, one, 0, 6);
				DoorBellLog log = new DoorBellLog(one, true);
				log.setFileImgCloudPath(string(data, off + 6, 64));
				DoorBellLogCallBack.getInstance().getDoorBellLog(true, false, log);
			}
			if (last || !ok) {
				DoorBellLogCallBack.getInstance().getDoorBellLog(ok, true, null);
			}
			return true;
		}
		case EXT_GET_DOORBELL_BITMAP: {
			// int time of the log, then the picture
			Bitmap picture = null;
			// The picture bytes start after the op, the result and the log time, at offset 12; a
			// failed reply, or one that BitmapFactory cannot decode, passes null.
			if (ok && data.length > 12) {
				picture = BitmapFactory.decodeByteArray(data, 12, data.length - 12);
			}
			// Delivered as channel 0 through the NVR manager's current-image callback.
			Nvr_Manager.getInstance().getNvrChildDeviceCurrentImg(uid, 0, picture);
			return true;
		}
		case EXT_GET_LINKED_DEVICES: {
			// int type, then the linked cameras' UIDs "uid;uid;"
			KeeperplusDoorBellScenesCallback scenes = KeeperplusDoorBellScenesCallback.getInstance();
			// On failure only the end callback is sent, with false.
			if (!ok) {
				scenes.getLinkedCameraListCallback(false, true, null);
				return true;
			}
			// The text after the op, the result and the type is split on ';'; empty parts are
			// skipped, and UIDs not in the main list get a bare DeviceInfo.
			for (String linked : string(data, 12, data.length - 12).split(";")) {
				if (linked.trim().length() == 0) {
					continue;
				}
				DeviceInfo camera = MainCameraFragment.getexistDevice(linked.trim());
				if (camera == null) {
					camera = new DeviceInfo();
					camera.UID = linked.trim();
				}
				scenes.getLinkedCameraListCallback(true, false, camera);
			}
			// End marker, sent after all linked cameras.
			scenes.getLinkedCameraListCallback(true, true, null);
			return true;
		}
		case EXT_ADD_LINKED_DEVICES:
			KeeperplusDoorBellScenesCallback.getInstance().addLinkedCameraCallback(ok);
			return true;
		case EXT_DEL_LINKED_DEVICES:
			KeeperplusDoorBellScenesCallback.getInstance().delLinkedCemeraListCallback(ok);
			return true;
		default:
			return false;
		}
	}

	/* ------------------------------------------------------------------ helpers */

	/** @param time UTC seconds, as the event screens keep them */
	private void playControl(String uid, int command, long time, int offset) {
		// Start, stop and seek drop the buffered playback frames so that old frames are not mixed
		// with the new position; pause and resume keep them.
		if (command != PLAY_PAUSE && command != PLAY_RESUME) {
			PlaybackBuffer.get(this, uid).clear();
		}
		// Header ints are 0, the command and the offset; the time arrives in seconds and is turned
		// into milliseconds for timeDay.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, 0,
				concat(ints(0, command, offset), timeDay(time * 1000L)));
	}

	private void ext(String uid, int op, int... args) {
		// Request layout: the op int, then each argument as an int, in the order given.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_REQ, 0, concat(ints(op), ints(args)));
	}

	private void extText(String uid, int op, String text, int... args) {
		// The ints come before the text even though the text is the third parameter; the text
		// always goes in a 512-byte field.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_REQ, 0, concat(ints(op), ints(args), field(text, 512)));
	}

	private static String join(List<?> items) {
		// Comma-separated text of each item's toString; a null or empty list gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/** The first size bytes of a request buffer. */
	static byte[] head(byte[] data, int size) {
		if (data == null) {
			return new byte[0];
		}
		// Clamps the length to 0..data.length: size 300 on a 256-byte buffer copies 256 bytes, and
		// a negative size copies nothing.
		int len = Math.max(0, Math.min(size, data.length));
		byte[] out = new byte[len];
		System.arraycopy(data, 0, out, 0, len);
		return out;
	}
}
