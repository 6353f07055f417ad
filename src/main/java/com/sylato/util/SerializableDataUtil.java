/*
 * Stores one Java-serialized object per device and data kind as <base path><UID>.dat, each kind
 * with its own UbiaApplication base path. Each writer creates the parent folder, replaces the
 * whole file with a single ObjectOutputStream record, and prints then swallows any exception. Each
 * reader returns the stored object, or null when the file is missing or cannot be read. Results
 * come back as Object, so callers must cast them to the type they wrote; a mismatch surfaces only
 * at that cast.
 */
package com.sylato.util;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableDataUtil {

	// ---------------------------分类--------------------------------
	public static void writeCategoryObject(Object categoryObject,
			DeviceInfo device) {
		// A null device writes nothing here and in writeAlbumObject, while the collection,
		// search-history, door-bell and finger-lock writers fall back to a NOUID file.
		if (device == null)
			return;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			File file = new File(UbiaApplication.DATA_CATEGORY_SAVE_URL
					+ device.UID + ".dat");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				// FileOutputStream opens without append, so each write replaces the earlier object
				// and the file always holds one record.
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(categoryObject);
			oos.flush();
			fos.flush();
			// Closing oos also closes fos, so the following close has no further effect.
			oos.close();
			fos.close();
			System.out.println("序列化成功。");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads device.UID directly, so a non-null device is required. It returns null when nothing
	 * was saved yet; a corrupt file or a changed class fails inside readObject, is printed, and
	 * also gives null.
	 */
	public static Object readCategoryObject(DeviceInfo device) {
		Object categoryObject = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(UbiaApplication.DATA_CATEGORY_SAVE_URL
					+ device.UID + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(file.toString());
				ois = new ObjectInputStream(fis);
				categoryObject = ois.readObject();
				fis.close();
				ois.close();
				if (categoryObject != null)
					System.out.println("反序列化成功。");
			}

		} catch (Exception e) {
			System.out.println("反序列化异常。" + e.getMessage());
			e.printStackTrace();
		}
		return categoryObject;
	}

	// --------------------------分类------------------------------------

	// --------------------------相册------------------------------------
	public static void writeAlbumObject(Object categoryObject, DeviceInfo device) {
		// Same null-device rule and single-record overwrite as writeCategoryObject, under
		// DATA_ALBUM_SAVE_URL.
		if (device == null)
			return;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			File file = new File(UbiaApplication.DATA_ALBUM_SAVE_URL
					+ device.UID + ".dat");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(categoryObject);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			System.out.println("序列化成功。");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Like readCategoryObject, it needs a non-null device and returns null for a missing or
	 * unreadable file.
	 */
	public static Object readAlbumObject(DeviceInfo device) {
		Object categoryObject = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(UbiaApplication.DATA_ALBUM_SAVE_URL
					+ device.UID + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(file.toString());
				ois = new ObjectInputStream(fis);
				categoryObject = ois.readObject();
				fis.close();
				ois.close();
				if (categoryObject != null)
					System.out.println("反序列化成功。");
			}
		} catch (Exception e) {
			System.out.println("反序列化异常。" + e.getMessage());
			e.printStackTrace();
		}
		return categoryObject;
	}

	// --------------------------相册------------------------------------

	// --------------------------收藏------------------------------------

	public static Object readCollectionAlbumObject(DeviceInfo device) {
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// A null device maps to the shared NOUID.dat file, so data written without a device is
			// read back from the same file.
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			File file = new File(UbiaApplication.DATA_COLLECTION_ALBUM_URL
					+ uid + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(file.toString());
				ois = new ObjectInputStream(fis);
				obj = ois.readObject();
				fis.close();
				ois.close();
				if (obj != null)
					System.out.println("反序列化成功。");
			}
		} catch (Exception e) {
			System.out.println("反序列化异常。" + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Accepts a null device and writes NOUID.dat, which matches readCollectionAlbumObject's
	 * fallback for the no-device case.
	 */
	public static void writeCollectionAlbumObject(Object obj, DeviceInfo device) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			File file = new File(UbiaApplication.DATA_COLLECTION_ALBUM_URL
					+ uid + ".dat");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			System.out.println("序列化成功。");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gives an empty string for a null device, unlike the NOUID fallback the static methods use.
	 */
	private String getUID(DeviceInfo device) {
		String uid = "";
		if (device != null) {
			uid = device.UID;
		}
		return uid;
	}

	// --------------------------收藏------------------------------------
	// --------------------------搜索记录------------------------------------

	public static void writeSearchHistoryObject(Object obj, DeviceInfo device) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// Same NOUID fallback and one-record file as the collection methods, under
			// DATA_SEARCH_HISTORY_SAVE_URL.
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			File file = new File(UbiaApplication.DATA_SEARCH_HISTORY_SAVE_URL
					+ uid + ".dat");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			System.out.println("序列化成功。");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object readSearchHistoryObject(DeviceInfo device) {
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			File file = new File(UbiaApplication.DATA_SEARCH_HISTORY_SAVE_URL
					+ uid + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(file.toString());
				ois = new ObjectInputStream(fis);
				obj = ois.readObject();
				fis.close();
				ois.close();
				if (obj != null)
					System.out.println("反序列化成功。");
			}
		} catch (Exception e) {
			System.out.println("反序列化异常。" + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}

	// --------------------------搜索记录------------------------------------

	// --------------------------可视门铃访问记录------------------------------------

	public static Object readDoorRBellLogObject(DeviceInfo device,String recordType) {
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			// recordType goes in front of the UID with no separator: recordType "call" with UID
			// "ABC" reads DATA_DOOR_BELL_LOG_URL + "callABC.dat", so reader and writer must pass
			// the same recordType.
			File file = new File(
					UbiaApplication.DATA_DOOR_BELL_LOG_URL+recordType + uid + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(file.toString());
				ois = new ObjectInputStream(fis);
				obj = ois.readObject();
				fis.close();
				ois.close();
				if (obj != null) {
					System.out.println("日志反序列化成功。"+recordType);
				}

			}

		} catch (Exception e) {
			System.out.println("日志反序列化异常。" + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * One file per record type and device; each write replaces the earlier object for that pair,
	 * so the whole log must be passed every time.
	 */
	public static void writeDoorRBellLogObject(Object obj, DeviceInfo device,String recordType) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			File file = new File(
					UbiaApplication.DATA_DOOR_BELL_LOG_URL+recordType + uid + ".dat");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			System.out.println("日志序列化成功。"+recordType);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// --------------------------可视门铃访问记录------------------------------------
	// --------------------------指纹锁------------------------------------

	public static Object readFingerLockObject(DeviceInfo device) {
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			// Keyed only by UID under DATA_FINGER_LOCK_URL, with the NOUID fallback for a null
			// device.
			File file = new File(
					UbiaApplication.DATA_FINGER_LOCK_URL + uid + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(file.toString());
				ois = new ObjectInputStream(fis);
				obj = ois.readObject();
				fis.close();
				ois.close();
				if (obj != null)
					System.out.println("反序列化成功。");
			}

		} catch (Exception e) {
			System.out.println("反序列化异常。" + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Overwrites the finger-lock file for the device, creating its folder first; failures are
	 * printed and not reported to the caller.
	 */
	public static void writeFingerLockObject(Object obj, DeviceInfo device) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			String uid = "NOUID";
			if (device != null)
				uid = device.UID;
			File file = new File(
					UbiaApplication.DATA_FINGER_LOCK_URL + uid + ".dat");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			System.out.println("序列化成功。");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// --------------------------指纹锁------------------------------------
}
