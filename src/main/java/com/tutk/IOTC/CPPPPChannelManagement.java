/*
 * Keeps one shared manager for NVR sessions over the PPPP transport and turns each NVR or
 * child-channel command into a payload of little ints and fixed-width text fields, handed to the
 * base class's send with a channel number, where -1 addresses the NVR box itself. PPPPSession
 * connects, logs in and frames command messages with a 12-byte head; once the session is online a
 * daemon thread reads CH_VIDEO frames and passes each to onVideoFrame, which feeds the recorder,
 * the play screen and the multi-channel decoder. Bitmap, play-control, start-live and event-list
 * replies are handled here, and other replies go on to the base class. Starting a playback records
 * its clip start and channel in two maps; the frame handler, seeks and pause/resume read them.
 */
package com.tutk.IOTC;

import com.p2p.pppp_api.PPPP_APIs;
import com.n.playback.PlaybackDelegate;
import com.sylato.BridgeService.PlayInterface;
import com.sylato.MyCamera;
import com.sylato.bean.BitMapTimeData;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.NvrSetting_Manager;

import object.h264.native264.H264DateCallBackService;

/**
 * Sessions with the NVRs (CS2 PPPP transport) and the commands of the NVR box and of its child
 * channels; every child command names its channel. Replies go to the listeners and relays through
 * PPPPChannelBase.
 */
public class CPPPPChannelManagement extends PPPPChannelBase {

	/**
	 * The one instance, made lazily by getInstance; the constructor is private so no second
	 * instance can be made.
	 */
	private static CPPPPChannelManagement manager = null;
	/**
	 * Length of a command frame head: three 4-byte ints, namely ioType, channel and payload
	 * length, as write builds it and read parses it.
	 */
	private static final int HEAD_SIZE = 12;
	/** The clip (UTC s) an event screen plays, per uid: its frames tell the second within it, its seeks go from it. */
	private final java.util.Map<String, Long> clipStart = new java.util.concurrent.ConcurrentHashMap<String, Long>();
	/** and the channel it plays on */
	private final java.util.Map<String, Integer> clipChannel = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/**
	 * Synchronized so two threads calling at once on first use cannot each create a manager.
	 */
	public static synchronized CPPPPChannelManagement getInstance() {
		if (manager == null) {
			manager = new CPPPPChannelManagement();
		}
		return manager;
	}

	private CPPPPChannelManagement() {
	}

	/* ------------------------------------------------------------------ session */

	/** @param initString the CS2 server init string of the NVR's vendor */
	public void StartPPPP(String name, String uid, String account, String password, String initString) {
		startSession(name, uid, account, password, initString);
	}

	/** Changes the NVR's password; the session signs in again with it. */
	public void SetNewPasswordForNvr(String uid, String oldPassword, String newPassword) {
		// Channel -1 sends the change to the NVR box; the payload is the old and new password,
		// each padded or cut to a 32-byte field.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, -1,
				concat(field(oldPassword, 32), field(newPassword, 32)));
	}

	public void SetNewPasswordParam(String uid, String oldPassword, String newPassword, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, channel,
				concat(field(oldPassword, 32), field(newPassword, 32)));
	}

	/** Opens the session channel of a push (type: stream type). */
	public void creatSessionChannel(String uid, int channel, int type) {
		// The payload opens the session channel (leading 1) for this channel and stream type; if
		// send returns false, Session_Manager is told at once that the open failed, so the caller
		// is not left waiting for a reply.
		if (!send(uid, AVIOCTRLDEFs.IOTYPE_NVR_SESSION_CHANNEL_REQ, channel, ints(1, channel, type))) {
			com.sylato.manager.Session_Manager.getInstance().creatSessionChannel(false);
		}
	}

	public void exitSessionChannel(String uid, int channel) {
		// Leading 0 closes the channel; the stream type slot is sent as 0. A failed send is
		// reported to Session_Manager as a failed exit.
		if (!send(uid, AVIOCTRLDEFs.IOTYPE_NVR_SESSION_CHANNEL_REQ, channel, ints(0, channel, 0))) {
			com.sylato.manager.Session_Manager.getInstance().exitSessionChannel(false);
		}
	}

	/** Moves a child channel's stream to another play window. */
	public void setConversionNvrChannel(String uid, int channel, int toChannel, int streamType, int arg1, int arg2) {
		// Five ints in parameter order; the message is addressed to the source channel.
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_CONVERSION_CHANNEL_REQ, channel,
				ints(channel, toChannel, streamType, arg1, arg2));
	}

	@Override
	void onSessionOnline(Session session) {
		// Asks the box for its info as soon as the session is online; -1 is the box channel.
		session.write(AVIOCTRLDEFs.IOTYPE_NVR_GET_INFO_REQ, -1, ints(0));
		// Only a PPPPSession has a video channel to read, so the frame reader thread starts here
		// and not for other session kinds.
		if (session instanceof PPPPSession) {
			((PPPPSession) session).startVideo();
		}
	}

	/**
	 * One video frame of a child channel (head: int codec, int key, int channel, int headType,
	 * int time UTC s, int width, int height, int serial): to the screen's callBackH264Data (type 1 =
	 * key frame; the second, in the clip an event screen plays, as 6th and 7th argument: the event
	 * screens read the one, PlayBackLandscapeActivity the other; a playback frame names its request
	 * serial as channel) and, live, to the recording and to the 4-up view's
	 * multi-channel decode service (it drops the frames while no view listens).
	 */
	void onVideoFrame(String uid, byte[] info, byte[] data) {
		// Every video payload counts toward the traffic total, whether or not a screen is
		// attached.
		countTraffic(data.length);
		// The head is read as 4-byte ints: codec at 0, key flag at 4, channel at 8, head type at
		// 12, time at 16 and serial at 28.
		boolean key = intAt(info, 4) == 1;
		int channel = intAt(info, 8);
		int headType = intAt(info, 12);
		int time = intAt(info, 16);
		// Codec value 4 marks H.265; such frames still reach the screen but skip the H.264-only
		// multi-channel decoder below.
		boolean isH265 = intAt(info, 0) == 4;
		// Head type 10 marks a live frame; any other value is treated as playback.
		boolean live = headType == 10;
		// Only live frames are recorded; playback frames never reach the recorder.
		Object helper = live ? getRecodeHelper(uid) : null;
		if (helper instanceof com.teldezo.RecodeHelper) {
			((com.teldezo.RecodeHelper) helper).addVideoData(data, data.length);
		}
		PlayInterface play = play();
		if (play != null) {
			// Playback frames report their position to the screen in milliseconds, so a frame time
			// of 1042 s is passed as 1042000.
			if (!live) {
				play.PlayDataTime(time * 1000L);
			}
			// Live frames always use the absolute time; a playback frame is made relative to the
			// clip start only when one was recorded for this uid.
			Long clip = live ? null : clipStart.get(uid);
			// With a clip starting at 1000 s, a frame stamped 1042 gives second 42; with no clip
			// (timeline seeks remove it) the absolute 1042 is passed on.
			int second = clip == null ? time : time - clip.intValue();
			// The same second goes out twice because different screens read different arguments.
			// AVFrame carries the channel for live frames but the request serial for playback, so
			// a timeline screen can match frames to its latest seek.
			play.callBackH264Data(uid, data, key ? 1 : 0, data.length, 1, second, second,
					new AVFrame(headType, live ? channel : intAt(info, 28), data, data.length, isH265));
		}
		// The 4-up view decodes by channel; the channel is passed as a string key.
		if (live && !isH265) {
			H264DateCallBackService.H264DateDecode(String.valueOf(channel), data, key);
		}
	}

	@Override
	void onOtherReply(String uid, int ioType, int channel, byte[] data) {
		// The 20-byte minimum covers the five head ints, so every intAt below stays in range.
		if (ioType == AVIOCTRLDEFs.IOTYPE_NVR_RECORD_BITMAP_RESP && data.length >= 20) {
			// int nvr/sd, int channel, int startTime, int event, int bytes, bitmap (a bit a minute)
			BitMapTimeData bitmap = new BitMapTimeData();
			bitmap.mDevUid = uid;
			bitmap.starttime = intAt(data, 8);
			bitmap.event = intAt(data, 12);
			// The declared bitmap length is clamped to the bytes actually received: a head
			// claiming 1440 bytes with only 100 after offset 20 yields a 100-byte bitmap.
			bitmap.bytes = Math.min(intAt(data, 16), data.length - 20);
			bitmap.dataBitMap = new byte[bitmap.bytes];
			System.arraycopy(data, 20, bitmap.dataBitMap, 0, bitmap.bytes);
			PlaybackDelegate.getInstance().onBitmapReceived(bitmap, true);
			return;
		}
		if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
			// to the screens as AVIOCTRL_RECORD_PLAY_* (start 16, seek 6); pause and resume are setStopPlaybacking's
			int command = intAt(data, 0);
			PlayInterface play = play();
			// Pause and resume replies are dropped here, since the screens' own pause/resume goes
			// through setStopPlaybacking and needs no reply.
			if (play != null && command != PLAY_PAUSE && command != PLAY_RESUME) {
				// Start becomes 16 and seek becomes 6 in the screens' numbering; other commands
				// such as stop pass through unchanged. The second int of the reply goes along as
				// the result.
				play.callBack_PlayBackControlResult(uid, command == PLAY_START ? 16 : command == PLAY_SEEK ? 6 : command,
						intAt(data, 4));
			}
			return;
		}
		if (ioType == AVIOCTRLDEFs.IOTYPE_NVR_START_LIVE_RESP) {
			// on the main thread, after the screen that asked has registered in its onResume
			final boolean started = intAt(data, 0) == 0;
			// The reply arrives on a session thread; posting it to the main looper makes it run
			// after the requesting screen's onResume has registered with Nvr_Manager. A zero
			// result means the live stream started.
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					com.sylato.manager.Nvr_Manager.getInstance().startPlayLive(started);
				}
			});
			return;
		}
		// Replies not handled above go to the base class's dispatch to listeners.
		super.onOtherReply(uid, ioType, channel, data);
	}

	@Override
	Session newSession(MyCamera camera, String initString) {
		return new PPPPSession(camera, initString);
	}

	/** A PPPP session: framed IOCTRL messages on the command channel, login first. */
	private class PPPPSession extends Session {
		private int handle = -1;

		PPPPSession(MyCamera camera, String initString) {
			super(camera, initString);
		}

		@Override
		int open() {
			// A null init string is sent as empty bytes rather than failing; the initialize call
			// comes before every connect.
			PPPP_APIs.PPPP_Initialize((initString == null ? "" : initString).getBytes());
			// A non-negative handle is the open session; it is kept in the field for write, read,
			// mode and close.
			handle = PPPP_APIs.PPPP_Connect(uid, (byte) 1, 0);
			// Known PPPP error codes map to the matching status, and any other negative code
			// becomes a plain connect failure.
			if (handle < 0) {
				switch (handle) {
				case PPPP_APIs.ERROR_PPPP_INVALID_ID:
				case PPPP_APIs.ERROR_PPPP_INVALID_PREFIX:
					return PPPP_STATUS_INVALID_ID;
				case PPPP_APIs.ERROR_PPPP_DEVICE_NOT_ONLINE:
					return PPPP_STATUS_DEVICE_NOT_ON_LINE;
				case PPPP_APIs.ERROR_PPPP_TIME_OUT:
					return PPPP_STATUS_CONNECT_TIMEOUT;
				case PPPP_APIs.ERROR_PPPP_MAX_SESSION:
					return PPPP_STATUS_USER_LIMIT;
				default:
					return PPPP_STATUS_CONNECT_FAILED;
				}
			}
			// Login is the first command on the new handle: account and password, each in a
			// 32-byte field. A failed write fails the connect.
			if (!write(AVIOCTRLDEFs.IOTYPE_USER_PPPP_LOGIN_REQ, -1,
					concat(field(camera.getAccount(), 32), field(camera.getPassword(), 32)))) {
				return PPPP_STATUS_CONNECT_FAILED;
			}
			// Waits at most 10 s for the login reply, polling in 500 ms reads so the deadline is
			// checked at least that often.
			long deadline = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < deadline) {
				Reply reply;
				try {
					// Messages of other types that arrive before the login reply are read and
					// dropped by this loop.
					reply = read(500);
				} catch (SessionLostException e) {
					return PPPP_STATUS_CONNECT_FAILED;
				}
				// Only the login reply ends the wait. Its first int is the result: 0 online, -1
				// wrong password, and any other value is reported as the user limit.
				if (reply != null && reply.ioType == AVIOCTRLDEFs.IOTYPE_USER_PPPP_LOGIN_RESP) {
					int result = intAt(reply.data, 0);
					if (result == 0) {
						return PPPP_STATUS_ON_LINE;
					}
					return result == -1 ? PPPP_STATUS_WRONG_PWD : PPPP_STATUS_USER_LIMIT;
				}
			}
			// No login reply within the 10 s deadline counts as a connect time-out, even though
			// the connect itself succeeded.
			return PPPP_STATUS_CONNECT_TIMEOUT;
		}

		@Override
		synchronized boolean write(int ioType, int channel, byte[] data) {
			// A closed or never-opened handle is -1, so writes after close return false instead of
			// reaching the native call.
			if (handle < 0) {
				return false;
			}
			// Each frame is the 12-byte head followed by the payload in one buffer, written as a
			// single call. The method is synchronized so frames from different threads cannot
			// interleave on the command channel.
			byte[] frame = concat(ints(ioType, channel, data.length), data);
			return PPPP_APIs.PPPP_Write(handle, PPPP_APIs.CH_CMD, frame, frame.length) >= 0;
		}

		@Override
		Reply read(int timeoutMs) throws SessionLostException {
			byte[] head = new byte[HEAD_SIZE];
			// The native read takes the wanted size in this one-element array and returns the
			// count actually read in it.
			int[] size = { HEAD_SIZE };
			int ret = PPPP_APIs.PPPP_Read(handle, PPPP_APIs.CH_CMD, head, size, timeoutMs);
			// A time-out with nothing read means no message is waiting, and returns null; the
			// caller simply polls again.
			if (ret == PPPP_APIs.ERROR_PPPP_TIME_OUT && size[0] == 0) {
				return null;
			}
			// A time-out after part of a head has arrived falls through and is completed below;
			// any other error means the session is gone.
			if (ret < 0 && ret != PPPP_APIs.ERROR_PPPP_TIME_OUT) {
				throw new SessionLostException();
			}
			if (size[0] < HEAD_SIZE) {
				// the rest of a started head follows shortly
				int[] rest = { HEAD_SIZE - size[0] };
				byte[] more = new byte[rest[0]];
				if (PPPP_APIs.PPPP_Read(handle, PPPP_APIs.CH_CMD, more, rest, 5000) < 0) {
					throw new SessionLostException();
				}
				System.arraycopy(more, 0, head, size[0], more.length);
			}
			int ioType = intAt(head, 0);
			int channel = intAt(head, 4);
			int len = intAt(head, 8);
			// A negative declared length gives an empty payload rather than a negative array size.
			byte[] data = new byte[Math.max(0, len)];
			if (len > 0) {
				int[] want = { len };
				// The payload is read in one call with a 5 s limit; a negative result here ends
				// the session.
				if (PPPP_APIs.PPPP_Read(handle, PPPP_APIs.CH_CMD, data, want, 5000) < 0) {
					throw new SessionLostException();
				}
			}
			return new Reply(ioType, channel, data);
		}

		/** Reads the frames of CH_VIDEO (int infoLength, int dataLength, info, data) while the session lives. */
		void startVideo() {
			// The thread is named after the uid, and it stops on its own once isOnline turns
			// false.
			Thread reader = new Thread("PPPPVideo-" + uid) {
				@Override
				public void run() {
					byte[] head = new byte[8];
					while (isOnline()) {
						// The handle is copied once per frame, so a close that resets the field
						// mid-frame cannot switch handles between the head, info and data reads.
						int h = handle;
						// Idle time-outs and a closed handle restart the loop, which checks
						// isOnline again before the next read.
						if (h < 0 || !readFully(h, head, true)) {
							continue;
						}
						int infoLength = intAt(head, 0);
						int dataLength = intAt(head, 4);
						// A negative length cannot be allocated, so the reader thread stops for
						// good on one.
						if (infoLength < 0 || dataLength < 0) {
							return;
						}
						byte[] info = new byte[infoLength];
						byte[] data = new byte[dataLength];
						// A frame cut short is dropped whole, and the next read starts on a fresh
						// head.
						if (!readFully(h, info, false) || !readFully(h, data, false)) {
							continue;
						}
						// A failing frame handler is logged and skipped, so one bad frame does not
						// kill the reader thread.
						try {
							onVideoFrame(uid, info, data);
						} catch (RuntimeException e) {
							android.util.Log.e("CPPPPChannelManagement", "video frame of " + uid, e);
						}
					}
				}
			};
			// As a daemon, the reader does not keep the process alive on exit.
			reader.setDaemon(true);
			reader.start();
		}

		/** @param idle true at a frame start: a time-out with nothing read returns false */
		private boolean readFully(int h, byte[] buf, boolean idle) {
			// Reads in 200 ms slices until the buffer is full. A mid-frame time-out keeps waiting
			// while the session is online, since dropping part of a frame would misalign every
			// later head.
			int got = 0;
			while (got < buf.length) {
				// The first read fills buf directly; later reads use a temporary array for the
				// remaining bytes. For an 8-byte head where 5 bytes arrived first, a 3-byte part
				// is read and copied to offset 5.
				byte[] part = got == 0 ? buf : new byte[buf.length - got];
				int[] size = { buf.length - got };
				int ret = PPPP_APIs.PPPP_Read(h, PPPP_APIs.CH_VIDEO, part, size, 200);
				if (part != buf) {
					System.arraycopy(part, 0, buf, got, size[0]);
				}
				got += size[0];
				if (ret < 0 && ret != PPPP_APIs.ERROR_PPPP_TIME_OUT) {
					return false;
				}
				// Only at a frame start with nothing read does a time-out give up, so the caller
				// can recheck isOnline.
				if (got == 0 && idle) {
					return false;
				}
				if (!isOnline()) {
					return false;
				}
			}
			return true;
		}

		@Override
		int mode() {
			return PPPP_APIs.PPPP_Check_Mode(handle);
		}

		@Override
		void close() {
			// Resetting the handle to -1 after closing makes later writes return false and keeps
			// close from closing it twice.
			if (handle >= 0) {
				PPPP_APIs.PPPP_Close(handle);
				handle = -1;
			}
		}
	}

	/* ------------------------------------------------------------------ listeners */

	public void setRecodeHelper(String uid, com.teldezo.RecodeHelper helper) {
		putRecodeHelper(uid, helper);
	}

	/** The screens stop and go on with the clip they play: the NVR holds it meanwhile. */
	@Override
	public void setStopPlaybacking(String uid, boolean stop) {
		super.setStopPlaybacking(uid, stop);
		// Only a clip started through StartPlayBack and its siblings is in clipStart, and that
		// start also set clipChannel, so the unboxed channel is present. The null check matters
		// because ConcurrentHashMap rejects null keys.
		if (uid != null && clipStart.containsKey(uid)) {
			playControl(uid, clipChannel.get(uid), stop ? PLAY_PAUSE : PLAY_RESUME, 0, 0);
		}
	}

	/* ------------------------------------------------------------------ live, audio, talk */

	public void StartPPPPLivestream(String uid, int streamType) {
		StartPPPPLivestreamFromNvr(uid, streamType, 0);
	}

	public void StartPPPPLivestreamFromNvr(String uid, int streamType, int channel) {
		MyCamera camera = getexistCamera(uid);
		if (camera != null) {
			// The camera's live flag is set before the request is sent, even if send then fails.
			camera.setStartLiveStream(true);
		}
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, channel, ints(channel, streamType));
	}

	public void StopPPPPLivestream(String uid) {
		StopPPPPLivestreamFromNvr(uid, 0);
	}

	public void StopPPPPLivestreamFromNvr(String uid, int channel) {
		MyCamera camera = getexistCamera(uid);
		if (camera != null) {
			camera.setStartLiveStream(false);
		}
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, channel, ints(channel));
	}

	/** Stops what a channel streams: its live video and a playback. */
	public void StopAllPPPPLivestream(String uid, int channel) {
		StopPPPPLivestreamFromNvr(uid, channel);
		// Sends a playback stop with time 0 as well, because the channel may be streaming either
		// live video or a playback.
		playControl(uid, channel, PLAY_STOP, 0, 0);
	}

	public void PPPPStartAudio_Thread(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, channel, ints(channel));
	}

	public void PPPPStopAudioThread_Audio(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, channel, ints(channel));
	}

	public void PPPPStopAudio_CMD_Live(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, channel, ints(channel));
	}

	public void startAudioFromNvr(String uid, int channel, int codec) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, channel, ints(channel, codec));
	}

	public void stopAudioFromNvr(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, channel, ints(channel));
	}

	public void startTalkToNvr(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, channel, ints(channel));
	}

	public void stopTalkToNvr(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP, channel, ints(channel));
	}

	public void PPPPTalkAudioData(String uid, byte[] data, int size, int channel) {
		// The payload is a zero int followed by the first size bytes of the audio buffer.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_TALK_DATA, channel,
				concat(ints(0), CPPPPIPCChannelManagement.head(data, size)));
	}

	/* ------------------------------------------------------------------ events, playback */

	public void GetEventList(String uid, long startTime, long endTime, int eventType, int status, int channel) {
		// The times come in as UTC seconds and are turned into milliseconds for timeDay; then come
		// the event type, the status, and two zero pad bytes.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, channel,
				concat(ints(channel), timeDay(startTime * 1000L), timeDay(endTime * 1000L),
						new byte[] { (byte) eventType, (byte) status, 0, 0 }));
	}

	public void GetNvrChildEventList(String uid, int channel, int eventType, int status, long startTime, long endTime) {
		GetEventList(uid, startTime, endTime, eventType, status, channel);
	}

	/* the event screens keep their times in UTC seconds; playControl takes ms */
	public void StartPlayBack(String uid, long time, int channel) {
		// The clip start is stored before the command, so frames that come back can be made
		// clip-relative and later seeks can add their offset to it.
		clipStart.put(uid, time);
		playControl(uid, channel, PLAY_START, time * 1000L, 0);
	}

	public void StopPlayBack(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_STOP, time * 1000L, 0);
	}

	public void PausePlayPlayBack(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_PAUSE, time * 1000L, 0);
	}

	public void PauseResumePlayBack(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_RESUME, time * 1000L, 0);
	}

	public void SeekPlayBack(String uid, long time, int offset, int channel) {
		// The seek time is resolved by clipTime and then sent in milliseconds; the offset also
		// fills the command's offset slot.
		playControl(uid, channel, PLAY_SEEK, clipTime(uid, time, offset) * 1000L, offset);
	}

	public void StartPlayBackForNvr(String uid, long time, int channel) {
		clipStart.put(uid, time);
		playControl(uid, channel, PLAY_START, time * 1000L, 0);
	}

	public void StopPlayBackForNvr(String uid, int channel) {
		playControl(uid, channel, PLAY_STOP, 0, 0);
	}

	public void PausePlayBackForNvr(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_PAUSE, time * 1000L, 0);
	}

	public void ResumePlayBackForNvr(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_RESUME, time * 1000L, 0);
	}

	public void SeekPlayBackForNvr(String uid, long time, int offset, int channel, int reserved) {
		playControl(uid, channel, PLAY_SEEK, clipTime(uid, time, offset) * 1000L, offset);
	}

	public void StartPlayBackForNvrChildSD(String uid, long time, int channel, int reserved) {
		clipStart.put(uid, time);
		playControl(uid, channel, PLAY_START, time * 1000L, 0);
	}

	public void StopPlayBackForNvrChildSD(String uid, int channel) {
		playControl(uid, channel, PLAY_STOP, 0, 0);
	}

	public void PausePlayBackForNvrChildSD(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_PAUSE, time * 1000L, 0);
	}

	public void ResumePlayBackForNvrChildSD(String uid, long time, int channel) {
		playControl(uid, channel, PLAY_RESUME, time * 1000L, 0);
	}

	public void SeekPlayBackForNvrChildSD(String uid, long time, int offset, int channel, int reserved) {
		playControl(uid, channel, PLAY_SEEK, clipTime(uid, time, offset) * 1000L, offset);
	}

	/* timeline playback */

	public void getUserNVR_IPCRecordBitmap(String uid, int channel, int childChannel, int startTime, int endTime) {
		// The first int selects the store: 0 here and 1 in getUserNVR_NVRRecordBitmap, matching
		// the first int of the bitmap reply.
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_RECORD_BITMAP_REQ, channel, ints(0, childChannel, startTime, endTime));
	}

	public void getUserNVR_NVRRecordBitmap(String uid, int channel, int childChannel, int startTime, int endTime) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_RECORD_BITMAP_REQ, channel, ints(1, childChannel, startTime, endTime));
	}

	/** time: UTC seconds picked on the timeline; serial: the screen's request number, its frames carry it back */
	public void SeekNVRBitMapPlayBack(String uid, int channel, int childChannel, int time, long reserved, int serial, int playType) {
		// A timeline seek names an absolute second, so the clip start is removed: its frames then
		// report absolute seconds, and setStopPlaybacking no longer pauses or resumes for this
		// uid.
		clipStart.remove(uid);
		// The screen's serial goes in the offset slot, and the playback frames carry it back at
		// head offset 28.
		playControl(uid, channel, PLAY_SEEK, time * 1000L, serial);
	}

	public void SeekSDBitMapPlayBack(String uid, int channel, int childChannel, int time, long reserved, int serial, int playType) {
		clipStart.remove(uid);
		playControl(uid, channel, PLAY_SEEK, time * 1000L, serial);
	}

	public void PauseBitMapPlayPlayBack(String uid, int channel, byte type) {
		playControl(uid, channel, PLAY_PAUSE, 0, 0);
	}

	public void PauseBitMapResumePlayBack(String uid, int channel, byte type) {
		playControl(uid, channel, PLAY_RESUME, 0, 0);
	}

	public void PauseNVRBitMapPlayPlayBack(String uid, int channel) {
		playControl(uid, channel, PLAY_PAUSE, 0, 0);
	}

	public void PauseNVRBitMapResumePlayBack(String uid, int channel) {
		playControl(uid, channel, PLAY_RESUME, 0, 0);
	}

	/** A seek's second: the screens pass the clip's start or the second itself, and always the offset in the clip. */
	private long clipTime(String uid, long time, int offset) {
		Long clip = clipStart.get(uid);
		// With a clip, the result is clip start plus offset, whatever time was passed: clip 1000 s
		// and offset 30 give 1030 s. Without a clip, the given time is used unchanged.
		return clip == null ? time : clip.longValue() + offset;
	}

	private void playControl(String uid, int channel, int command, long time, int offset) {
		// Only a start records the channel; pause, resume and seek leave clipChannel as it was.
		if (command == PLAY_START) {
			clipChannel.put(uid, channel);
		}
		// Payload: channel, command and offset as ints, then timeDay of the millisecond time, then
		// the same time in whole seconds.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, channel,
				concat(ints(channel, command, offset), timeDay(time), ints((int) (time / 1000L))));
	}

	/* ------------------------------------------------------------------ child channel parameters */

	public void PPPPGetDevAdvanceInfoCTL(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ, channel, ints(channel));
	}

	public void SetAlarmModeParam(String uid, int mode, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_ALARMMODE, mode, channel);
	}

	public void SetEnvironmentModeParam(String uid, int mode, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, channel, ints(mode));
	}

	public void SetIRLedParam(String uid, int mode, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_IRLED, mode, channel);
	}

	public void SetIRParam(String uid, int mode, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IR_REQ, channel, ints(mode));
	}

	public void SetMICParam(String uid, int volume, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_MIC, volume, channel);
	}

	public void SetSpeakParam(String uid, int volume, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_SPEAK, volume, channel);
	}

	public void SetMotiondetectParam(String uid, int sensitivity, int enable, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, channel, ints(sensitivity, enable));
	}

	public void SetOSDItemParam(String uid, int enable, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_OSD, enable, channel);
	}

	public void SetPIRParam(String uid, int pir, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_PIR, pir, channel);
	}

	public void SetVideoModeParam(String uid, int flip, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, channel, ints(flip));
	}

	/** @param timeZone index in the time zone list; hour, minute the offset */
	public void SetTimeZoneParam(String uid, int timeZone, int hour, int minute, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, channel, ints(timeZone, hour, minute));
	}

	/** The NVR's alarm sound (box setting). */
	public void SetbAlarmSoundSwitchParam(String uid, int on) {
		setParam(uid, AVIOCTRLDEFs.PARAM_ALARMSOUND, on, -1);
	}

	/** Copies this channel's settings to the other channels. */
	public void setOtherChannelSetting(String uid, int channel) {
		setParam(uid, AVIOCTRLDEFs.PARAM_OTHERCHANNEL, channel, channel);
	}

	public void GetRecordTimeParam(String uid, int recordType, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, channel, ints(recordType));
	}

	public void SetRecordTimeParam(String uid, byte[] recordTime, int size, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, channel, CPPPPIPCChannelManagement.head(recordTime, size));
	}

	public void FormatSD(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, channel, ints(channel));
	}

	public void getSDCardInfo(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_REQ, channel, ints(channel));
	}

	private void setParam(String uid, int paramType, int value, int channel) {
		// The three-int form used by all the single-value settings above: parameter type, value
		// and a zero.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_REQ, channel, ints(paramType, value, 0));
	}

	/* ------------------------------------------------------------------ Wi-Fi */

	public void GetListWifiAp(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, channel, ints(channel));
	}

	public void getWifiState(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ, channel, ints(channel));
	}

	/** ssid[32], password[32], mode, enctype (TUTK SMsgAVIoctrlSetWifiReq). */
	public void SetWifiConnection(String uid, String ssid, String password, byte mode, byte enctype, int channel) {
		// 32-byte SSID and password fields, then mode and enctype bytes followed by eight zero pad
		// bytes, 74 bytes in all.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, channel,
				concat(field(ssid, 32), field(password, 32), new byte[] { mode, enctype, 0, 0, 0, 0, 0, 0, 0, 0 }));
	}

	/* ------------------------------------------------------------------ firmware, IP */

	public void GetUpdatefileinfo(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_UPDATEFILE_REQ, channel, ints(channel));
	}

	public void setUpdatefileinfo(String uid, byte[] files, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_UPDATEFILE_REQ, channel, files);
	}

	public void GetNvrUpdatefileinfo(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_UPDATEFILE_REQ, -1, ints(-1));
	}

	/** Upgrades the NVR box with the application file. */
	public void setNvrUpdatefileinfo(String uid) {
		byte[] files = new byte[8];
		// Sets only bit 5 of the first byte of the 8-byte update mask, value 0x20; the other bytes
		// stay zero.
		files[0] = 1 << 5;
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_UPDATEFILE_REQ, -1, files);
	}

	public void getLastUpdateState(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LASTUPDATE_REQ, channel, ints(channel));
	}

	public void getDevIpAddress(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IPADDRESS_REQ, channel, ints(channel));
	}

	/* ------------------------------------------------------------------ PTZ and presets */

	public void setPTZControl(String uid, int control, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, channel, ints(control, 1));
	}

	public void getPresetList(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_REQ, channel, ints(channel));
	}

	public void addPreset(String uid, int channel, String name, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ADD_PRESET_REQ, channel, concat(ints(index), field(name, 32)));
	}

	public void delPresetOne(String uid, int channel, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEL_PRESET_REQ, channel, ints(index));
	}

	public void goPreset(String uid, int channel, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GO_PRESET_REQ, channel, ints(index));
	}

	public void rePreset(String uid, int channel, String name, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RENAME_PRESET_REQ, channel, concat(ints(index), field(name, 32)));
	}

	public void replacePreset(String uid, int channel, String name, int index) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REPLACE_PRESET_REQ, channel, concat(ints(index), field(name, 32)));
	}

	public void getPresetGuards(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_GUARD_REQ, channel, ints(channel));
	}

	public void addPresetGuards(String uid, String presetName, int index, int enable, int seconds, int channel) {
		// The first 32-byte field is sent empty. Note that the ints go as index, seconds, enable,
		// an order that differs from the parameters.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PRESET_GUARD_REQ, channel,
				concat(field("", 32), field(presetName, 32), ints(index, seconds, enable)));
	}

	public void rePresetGuards(String uid, int channel, String presetName, int index, int enable, int seconds) {
		addPresetGuards(uid, presetName, index, enable, seconds, channel);
	}

	public void sensorAddPreset(String uid, int presetIndex, int sensorIndex, int reserved, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_REQ, channel, ints(1, sensorIndex, presetIndex));
	}

	/** (no channel: the sensor index is unique in the NVR) */
	public void sensorDelPreset(String uid, int presetIndex, int sensorIndex, int reserved) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_REQ, -1, ints(0, sensorIndex, presetIndex));
	}

	/* ------------------------------------------------------------------ 433 sensors and alarm areas */

	/** Sends a 433/alarm-area request as built by the screen (its first size bytes). */
	public void Write433Data(String uid, int ioType, byte[] data, int size, int channel) {
		send(uid, ioType, channel, CPPPPIPCChannelManagement.head(data, size));
	}

	/* ------------------------------------------------------------------ child devices */

	public void getNvrDeviceList(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_CHILD_LIST_REQ, -1, ints(0));
	}

	public void searchNvrConnectedDevices(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_SEARCH_CHILD_REQ, -1, ints(0));
	}

	/** Adds a camera found by searchNvrConnectedDevices (its device id) on the first free channel. */
	public void addDeviceToNvr(String uid, DeviceInfo device) {
		// Device id and channel come first, then nickname, view password and UID, each in a
		// 32-byte field.
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_ADD_CHILD_REQ, -1,
				concat(ints(device.getNvrDeviceId(), device.getiChannel()), field(device.nickName, 32),
						field(device.viewPassword, 32), field(device.UID, 32)));
	}

	public void delDeviceFromNvr(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_DEL_CHILD_REQ, channel, ints(channel));
	}

	public void editDeviceFromNvr(String uid, int channel, String name) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_REQ, channel, concat(ints(channel), field(name, 32)));
	}

	public void editDevicePwdFromNvr(String uid, int channel, String oldPassword, String newPassword) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_PWD_REQ, channel,
				concat(ints(channel), field(oldPassword, 32), field(newPassword, 32)));
	}

	public void replaceNvrChildChannel(String uid, int fromChannel, int toChannel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_REPLACE_CHANNEL_REQ, fromChannel, ints(fromChannel, toChannel));
	}

	public void getNvrChildDeviceConnectionState(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_CHILD_STATE_REQ, -1, ints(0));
	}

	/** The NVR's access point accepts cameras (AP mode adding). */
	public void startApConnectionListener(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_AP_LISTEN_REQ, -1, ints(1));
	}

	public void stopApConnectionListener(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_AP_LISTEN_REQ, -1, ints(0));
	}

	public void getApAccout(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_AP_ACCOUNT_REQ, -1, ints(0));
	}

	/* ------------------------------------------------------------------ NVR box */

	public void getMainDeviceInfo(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_SYSTEM_REQ, -1, ints(0));
	}

	public void getNvrDiskInfo(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_DISK_REQ, -1, ints(0));
	}

	public void getNvrTimeZone(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_TIMEZONE_REQ, -1, ints(0));
	}

	/** @param timeZone index in the time zone list; hour, minute the offset */
	public void setNvrTimeZone(String uid, int hour, int minute, int timeZone) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_SET_TIMEZONE_REQ, -1, ints(timeZone, hour, minute));
	}

	public void getNvrChildRecordType(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_RECORDTYPE_REQ, -1, ints(0));
	}

	public void setNvrChildRecordType(String uid, int channel, int recordType) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_SET_RECORDTYPE_REQ, channel, ints(channel, recordType));
	}

	public void getNVRAlarmModeParam(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_GET_ALARMMODE_REQ, -1, ints(0));
	}

	public void SetNVRAlarmModeParam(String uid, int mode) {
		send(uid, AVIOCTRLDEFs.IOTYPE_NVR_SET_ALARMMODE_REQ, -1, ints(mode));
	}

	/* ------------------------------------------------------------------ push settings */

	public void getAllNoteInfoForNvr(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_REQ, channel, ints(0));
	}

	public void getAllNoteInfoForNvrNew(String uid, int channel) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_REQ, channel, ints(1));
	}

	/** @param display 1 shows the pushes of this sensor, 0 hides them (the switch's new state) */
	public void setNoteInfoForNvr(String uid, byte sensorIndex, int display, int channel) {
		// Masking with 0xff sends the byte unsigned, so byte -56 goes out as 200. The last int 0
		// targets the app's pushes, while setNVRLocalNoteInfo sends 1.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_SET_NOTEINFO_REQ, channel, ints(sensorIndex & 0xff, display, 0));
	}

	/** The pushes the NVR box itself shows on its monitor. */
	public void setNVRLocalNoteInfo(String uid, byte sensorIndex, int display) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_SET_NOTEINFO_REQ, -1, ints(sensorIndex & 0xff, display, 1));
	}

	public void getHaichAllNoteInfo(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_REQ, -1, ints(0));
	}

	/* ------------------------------------------------------------------ NVR users and logs */

	public void getHaichUserList(String uid) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHUSER_REQ, -1, ints(0));
	}

	public void addHaichUser(String uid, String name, String password) {
		// Leading 1 adds a user with id 0; name and password use 24-byte fields, unlike the
		// 32-byte fields of the other commands.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EDIT_HAICHUSER_REQ, -1, concat(ints(1, 0), field(name, 24), field(password, 24)));
	}

	public void delHaichUser(String uid, int id) {
		// Leading 0 deletes by id; the name and password fields are sent empty.
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_EDIT_HAICHUSER_REQ, -1, concat(ints(0, id), field("", 24), field("", 24)));
	}

	/** The NVR's event log of one day (type 0 = all). */
	public void getHAICHLog(String uid, int year, int month, int day, int type) {
		send(uid, AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHLOG_REQ, -1, ints(year, month, day, type));
	}

	/** The event search of an NVR child also goes to NvrSetting_Manager, one EventInfo a record. */
	@Override
	void onEventList(String uid, byte[] data) {
		// The base class handles the list first; the lines below pass the same records to
		// NvrSetting_Manager as well.
		super.onEventList(uid, data);
		int channel = intAt(data, 0);
		// The count is clamped to the 16-byte records actually present after the 8-byte head: 56
		// bytes with a claimed count of 10 gives 3, and a negative count gives 0.
		int count = Math.max(0, Math.min(intAt(data, 4), (data.length - 8) / 16));
		for (int i = 0; i < count; i++) {
			int off = 8 + i * 16;
			int start = intAt(data, off);
			// The record at off + 12 is a duration, so the end is start plus it: start 3600 and
			// duration 45 give 3645.
			NvrSetting_Manager.getInstance().searchEventList(uid, new com.sylato.bean.EventInfo(channel,
					intAt(data, off + 4), start, start + intAt(data, off + 12), intAt(data, off + 8)), false);
		}
		// A null record with true marks the end of the search, so it is sent once after the
		// records, even when there are none.
		NvrSetting_Manager.getInstance().searchEventList(uid, null, true);
	}
}
