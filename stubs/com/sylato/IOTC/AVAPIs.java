/*
 * Stand-in for the vendor's UBIC audio/video channel library (AVAPIs of the Ubia "UBIC" SDK, a
 * TUTK AV variant; native, on no registry): sign-in on a session, IOCTRL messages both ways,
 * A/V frames from the device and talk audio to it. Works on the in-process links of IOTCAPIs.
 */
package com.sylato.IOTC;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps AV indexes, taken from a counter that only grows, to session links of IOTCAPIs once the
 * device accepts the sign-in; the other calls look the index up (after avClientStop it gives
 * AV_ER_INVALID_AVINDEX) and then use that link's queues. Frame reads poll with a zero wait and
 * return AV_ER_DATA_NOREADY when no frame comes.
 */
public class AVAPIs {

	public static final int AV_ER_NoERROR = 0;
	public static final int AV_ER_INVALID_ARG = -20000;
	public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
	public static final int AV_ER_EXCEED_MAX_CONNECTION = -20004;
	public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_TIMEOUT = -20011;
	public static final int AV_ER_DATA_NOREADY = -20012;
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
	public static final int AV_ER_INVALID_AVINDEX = -20020;

	private static final Map<Integer, StandInLink> sChannels = new HashMap<Integer, StandInLink>();
	private static int sNextIndex = 0;

	/**
	 * Signs in on a connected session.
	 * @return the AV index, or a negative AV_ER_ code
	 */
	public static int avClientStart(int sid, String account, String password, int timeoutSec,
			int[] servType, int channel) {
		StandInLink link = IOTCAPIs.link(sid);
		if (link == null) {
			return AV_ER_INVALID_SID;
		}
		if (link.closed) {
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		}
		int result = link.device.login(link, account, password);
		if (result != 0) {
			return result < 0 && result != -1 ? AV_ER_EXCEED_MAX_CONNECTION : AV_ER_WRONG_VIEWACCorPWD;
		}
		if (servType != null && servType.length > 0) {
			servType[0] = link.device.kind;
		}
		synchronized (AVAPIs.class) {
			int index = sNextIndex++;
			sChannels.put(index, link);
			return index;
		}
	}

	public static void avClientStop(int avIndex) {
		synchronized (AVAPIs.class) {
			sChannels.remove(avIndex);
		}
	}

	public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int size) {
		StandInLink link = link(avIndex);
		if (link == null) {
			return AV_ER_INVALID_AVINDEX;
		}
		if (link.closed) {
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		}
		byte[] data = new byte[Math.max(0, Math.min(size, buf == null ? 0 : buf.length))];
		if (data.length > 0) {
			System.arraycopy(buf, 0, data, 0, data.length);
		}
		link.request(ioType, 0, data);
		return AV_ER_NoERROR;
	}

	/**
	 * @return the payload size, AV_ER_TIMEOUT when nothing came, AV_ER_SESSION_CLOSE_BY_REMOTE
	 */
	public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
		StandInLink link = link(avIndex);
		if (link == null) {
			return AV_ER_INVALID_AVINDEX;
		}
		StandInLink.Msg msg;
		try {
			msg = link.closed ? null : link.take(timeoutMs);
		} catch (InterruptedException e) {
			return AV_ER_TIMEOUT;
		}
		if (msg == null) {
			return link.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
		}
		if (msg.data.length > maxSize || msg.data.length > buf.length) {
			return AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		ioType[0] = msg.ioType;
		System.arraycopy(msg.data, 0, buf, 0, msg.data.length);
		return msg.data.length;
	}

	/**
	 * @return the frame size, AV_ER_DATA_NOREADY when no frame waits
	 */
	public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMaxSize, int[] outBufSize,
			int[] outFrmSize, byte[] frmInfo, int frmInfoMaxSize, int[] outFrmInfoSize, int[] frmNo) {
		StandInLink link = link(avIndex);
		if (link == null) {
			return AV_ER_INVALID_AVINDEX;
		}
		return copyFrame(link, link.videoToApp, buf, bufMaxSize, outBufSize, outFrmSize, frmInfo,
				frmInfoMaxSize, outFrmInfoSize, frmNo);
	}

	public static int avRecvAudioData(int avIndex, byte[] buf, int bufMaxSize, byte[] frmInfo,
			int frmInfoMaxSize, int[] frmNo) {
		StandInLink link = link(avIndex);
		if (link == null) {
			return AV_ER_INVALID_AVINDEX;
		}
		return copyFrame(link, link.audioToApp, buf, bufMaxSize, null, null, frmInfo, frmInfoMaxSize,
				null, frmNo);
	}

	/** talk: app audio to the device */
	public static int avSendAudioData(int avIndex, byte[] buf, int size, byte[] frmInfo, int frmInfoSize) {
		StandInLink link = link(avIndex);
		if (link == null) {
			return AV_ER_INVALID_AVINDEX;
		}
		if (link.closed) {
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		}
		byte[] data = new byte[Math.min(size, buf.length)];
		System.arraycopy(buf, 0, data, 0, data.length);
		link.device.onTalkAudio(link, data);
		return AV_ER_NoERROR;
	}

	private static int copyFrame(StandInLink link, java.util.concurrent.LinkedBlockingQueue<StandInLink.Frame> q,
			byte[] buf, int bufMaxSize, int[] outBufSize, int[] outFrmSize, byte[] frmInfo,
			int frmInfoMaxSize, int[] outFrmInfoSize, int[] frmNo) {
		if (link.closed) {
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		}
		StandInLink.Frame f;
		try {
			f = StandInLink.takeFrame(q, 0);
		} catch (InterruptedException e) {
			return AV_ER_DATA_NOREADY;
		}
		if (f == null) {
			return AV_ER_DATA_NOREADY;
		}
		if (f.data.length > bufMaxSize || f.data.length > buf.length) {
			return AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		System.arraycopy(f.data, 0, buf, 0, f.data.length);
		int infoLen = Math.min(f.info.length, Math.min(frmInfoMaxSize, frmInfo.length));
		System.arraycopy(f.info, 0, frmInfo, 0, infoLen);
		if (outBufSize != null) {
			outBufSize[0] = f.data.length;
		}
		if (outFrmSize != null) {
			outFrmSize[0] = f.data.length;
		}
		if (outFrmInfoSize != null) {
			outFrmInfoSize[0] = infoLen;
		}
		if (frmNo != null) {
			frmNo[0]++;
		}
		return f.data.length;
	}

	static synchronized StandInLink link(int avIndex) {
		return sChannels.get(avIndex);
	}
}
