package com.tutk.IOTC;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files on a camera's card, as DownLoadFileListActivity lists and downloads them: the list
 * pieces (0x1301) and the download replies (0x1303) go to the screen's handler (what = io type,
 * "data" = the reply); the bytes of a download (replies with command 2: 92-B head, the segment's
 * offset @84 and size @88, then the bytes) are written into the target file and the bytes written
 * so far go to the handler as 0x3F5, "value".
 */
class DeviceFiles {
	private static final String TAG = "DeviceFiles";
	static final int FILE_START = 1;
	static final int FILE_DATA = 2;
	static final int MSG_WRITTEN = 0x3F5;
	private static final int HEAD_SIZE = AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp.SIZE;

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, File> targets = new ConcurrentHashMap<String, File>();

	static void listen(String uid, Handler handler) {
		if (handler != null) {
			handlers.put(uid, handler);
		}
	}

	static void target(String uid, File file) {
		targets.put(uid, file);
	}

	/** @return true when the reply was one of the file replies */
	static boolean onReply(String uid, int ioType, byte[] data) {
		if (ioType != AVIOCTRLDEFs.IOTYPE_USER_FILE_LIST_RSP && ioType != AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RSP) {
			return false;
		}
		Handler handler = handlers.get(uid);
		if (ioType == AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RSP && data.length >= HEAD_SIZE) {
			int command = Packet.byteArrayToInt_Little(data, 0);
			File file = targets.get(uid);
			if (command == FILE_DATA) {
				int offset = Packet.byteArrayToInt_Little(data, 84);
				int size = Math.min(Packet.byteArrayToInt_Little(data, 88), data.length - HEAD_SIZE);
				if (file != null && write(file, offset, data, size)) {
					Bundle bundle = new Bundle();
					bundle.putLong("value", (long) offset + size);
					post(handler, MSG_WRITTEN, bundle);
				}
				return true;
			}
			if (command == FILE_START && file != null && Packet.byteArrayToInt_Little(data, 4) == 0) {
				// a new download starts the file again from the segment's offset
				write(file, Packet.byteArrayToInt_Little(data, 84), data, -1);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		post(handler, ioType, bundle);
		return true;
	}

	/** Writes size bytes after the head at offset (size -1: cuts the file there). */
	private static boolean write(File file, int offset, byte[] data, int size) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
			return false;
		}
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			if (size < 0) {
				out.setLength(Math.max(offset, 0));
			} else {
				out.seek(offset);
				out.write(data, HEAD_SIZE, size);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writing " + file + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
					// nothing to do
				}
			}
		}
	}

	private static void post(Handler handler, int what, Bundle bundle) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
