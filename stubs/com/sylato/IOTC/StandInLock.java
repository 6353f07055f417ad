/*
 * Stand-in (no vendor code) for the lock part of a finger lock (a StandInDevice of kind lock; a doorbell with a lock
 * opens too): the operations of IOTYPE_USER_EXT_CMD_REQ 21 and 30-35 (layouts in
 * CPPPPIPCChannelManagement.onLockReply and /work/tools/NOTES-12.md). It holds the lock users (204-B records: int
 * uIndicator, name[32], 3 passwords x 20 B @36, 5 fingerprint slots x 4 B @96, timer 12 B @116, flags @168) and the
 * lock log (time, type, user). A fingerprint slot sent valid with id 0 is "enrolled" at once: the slot gets the next
 * finger id and the lock pushes the enrolment result (op 36) a moment after its edit answer. Opening adds a log entry.
 */
package com.sylato.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StandInLock {

	static final int OP_GET_LOGS = 21, OP_GET_USERS = 30, OP_ADD_USER = 31, OP_EDIT_USER = 32, OP_DEL_USER = 33,
			OP_DEL_FINGER = 34, OP_OPEN = 35, OP_ENROL = 36;
	public static final int RECORD_SIZE = 204;
	/** log types (MessageUtils): opened from the app, opened by a fingerprint */
	public static final int LOG_OPEN_APP = 41, LOG_OPEN_FINGER = 42;
	private static final int LOG_SIZE = 38;

	/** One entry of the lock log. */
	public static class Log {
		public final int time;
		public final int type;
		public final String user;

		Log(int time, int type, String user) {
			this.time = time;
			this.type = type;
			this.user = user;
		}
	}

	private final StandInDevice device;
	/** the users' 204-B records, in order of uIndicator */
	public final List<byte[]> users = new ArrayList<byte[]>();
	public final List<Log> logs = new ArrayList<Log>();
	/** times the lock was opened */
	public volatile int opens = 0;
	/** enrolment result the lock pushes (0 done; a test may set 1 timeout, 2 same finger ...) */
	public volatile int enrolResult = 0;
	private int nextIndicator = 1;
	private int nextFingerId = 1;

	StandInLock(StandInDevice device) {
		this.device = device;
		if (device.kind == StandInDevice.KIND_LOCK) {
			byte[] owner = newUser("Owner");
			setFinger(owner, 0, 2, nextFingerId++);
			setPassword(owner, 0, "20161108");
			users.add(owner);
			users.add(newUser("Family"));
			int now = (int) (System.currentTimeMillis() / 1000);
			logs.add(new Log(now - 3600, LOG_OPEN_FINGER, "Owner"));
		}
	}

	static boolean handles(int op) {
		return op == OP_GET_LOGS || (op >= OP_GET_USERS && op <= OP_OPEN);
	}

	/* ------------------------------------------------------------------ state */

	public synchronized byte[] user(String name) {
		for (byte[] u : users) {
			if (StandInDevice.str(u, 4, 32).equals(name)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<String> userNames() {
		List<String> names = new ArrayList<String>();
		for (byte[] u : users) {
			names.add(StandInDevice.str(u, 4, 32));
		}
		return names;
	}

	/** finger ids enrolled for a user (0 = empty slot) */
	public static int[] fingerIds(byte[] user) {
		int[] ids = new int[5];
		for (int i = 0; i < 5; i++) {
			ids[i] = (user[98 + 4 * i] & 0xff) | ((user[99 + 4 * i] & 0xff) << 8);
		}
		return ids;
	}

	public static String password(byte[] user, int slot) {
		return StandInDevice.str(user, 36 + 20 * slot, 16);
	}

	private byte[] newUser(String name) {
		byte[] u = new byte[RECORD_SIZE];
		StandInDevice.putLe(u, 0, nextIndicator++);
		StandInDevice.putStr(u, 4, name, 32);
		for (int i = 0; i < 3; i++) {
			u[53 + 20 * i] = 2;
		}
		for (int i = 0; i < 5; i++) {
			u[97 + 4 * i] = 2;
		}
		StandInDevice.putLe(u, 116, 0);
		StandInDevice.putLe(u, 120, 24 * 60);
		u[125] = 0x7f;
		u[168] = 0x03;
		return u;
	}

	private static void setFinger(byte[] u, int slot, int type, int id) {
		u[96 + 4 * slot] = (byte) (id == 0 ? 0 : 0x03);
		u[97 + 4 * slot] = (byte) type;
		u[98 + 4 * slot] = (byte) id;
		u[99 + 4 * slot] = (byte) (id >> 8);
	}

	private static void setPassword(byte[] u, int slot, String password) {
		StandInDevice.putStr(u, 36 + 20 * slot, password, 16);
		u[52 + 20 * slot] = (byte) 0xff;
	}

	private int indexOf(int indicator) {
		for (int i = 0; i < users.size(); i++) {
			if (StandInDevice.le(users.get(i), 0) == indicator) {
				return i;
			}
		}
		return -1;
	}

	/* ------------------------------------------------------------------ requests */

	void answer(final StandInLink link, final int ch, int op, byte[] data) {
		int result = 0;
		byte[] extra = new byte[0];
		boolean enrol = false;
		synchronized (this) {
			switch (op) {
			case OP_GET_USERS:
				for (byte[] u : users) {
					link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch, StandInDevice.cat(StandInDevice.ints(op, 0), u));
				}
				break;
			case OP_ADD_USER: {
				if (data.length < 4 + RECORD_SIZE - 4 || StandInDevice.str(data, 4, 32).length() == 0) {
					result = -1;
					break;
				}
				byte[] u = new byte[RECORD_SIZE];
				System.arraycopy(data, 4, u, 4, RECORD_SIZE - 4);
				int indicator = nextIndicator++;
				StandInDevice.putLe(u, 0, indicator);
				for (int i = 0; i < 5; i++) {
					setFinger(u, i, u[97 + 4 * i] == 0 ? 2 : u[97 + 4 * i], 0);
				}
				u[168] = 0x03;
				users.add(u);
				extra = StandInDevice.ints(indicator);
				break;
			}
			case OP_EDIT_USER: {
				int index = data.length >= 4 + RECORD_SIZE ? indexOf(StandInDevice.le(data, 4)) : -1;
				if (index < 0) {
					result = -1;
					break;
				}
				byte[] u = new byte[RECORD_SIZE];
				System.arraycopy(data, 4, u, 0, RECORD_SIZE);
				byte[] old = users.get(index);
				for (int i = 0; i < 5; i++) {
					int id = fingerIds(u)[i];
					if ((u[96 + 4 * i] & 0x01) != 0 && id == 0) {
						// enrol a finger into this slot now
						setFinger(u, i, u[97 + 4 * i], enrolResult == 0 ? nextFingerId++ : 0);
						enrol = true;
					} else if (id != fingerIds(old)[i]) {
						// finger ids are the lock's: keep what it has
						System.arraycopy(old, 96 + 4 * i, u, 96 + 4 * i, 4);
					}
				}
				u[168] = old[168];
				users.set(index, u);
				break;
			}
			case OP_DEL_USER: {
				int index = indexOf(StandInDevice.le(data, 4));
				if (index < 0) {
					result = -1;
				} else {
					users.remove(index);
				}
				break;
			}
			case OP_DEL_FINGER: {
				int index = indexOf(StandInDevice.le(data, 4));
				int slot = StandInDevice.le(data, 8);
				if (index < 0 || slot < 0 || slot > 4 || fingerIds(users.get(index))[slot] == 0) {
					result = -1;
				} else {
					setFinger(users.get(index), slot, users.get(index)[97 + 4 * slot], 0);
				}
				break;
			}
			case OP_OPEN:
				if (device.kind == StandInDevice.KIND_LOCK || device.kind == StandInDevice.KIND_DOORBELL) {
					opens++;
					logs.add(new Log((int) (System.currentTimeMillis() / 1000), LOG_OPEN_APP,
							link.account == null ? "" : link.account));
				} else {
					result = -1;
				}
				break;
			case OP_GET_LOGS: {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(StandInDevice.ints(1), 0, 4);
				for (Log log : logs) {
					byte[] rec = new byte[LOG_SIZE];
					StandInDevice.putLe(rec, 0, log.time);
					rec[4] = (byte) log.type;
					rec[5] = (byte) (log.type >> 8);
					StandInDevice.putStr(rec, 6, log.user, 32);
					out.write(rec, 0, rec.length);
				}
				extra = out.toByteArray();
				break;
			}
			default:
				result = -1;
				break;
			}
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch, StandInDevice.cat(StandInDevice.ints(op, result), extra));
		if (enrol) {
			final int pushed = enrolResult;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
					link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch, StandInDevice.ints(OP_ENROL, pushed));
				}
			}, "StandInLock-enrol-" + device.uid);
			t.setDaemon(true);
			t.start();
		}
	}
}
