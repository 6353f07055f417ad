/*
 * Keeps device order in preferences, under a prefix followed by the UID. sortingCameraList stores
 * each device's list index. sortCamera reads those indexes back into sortid and reorders the
 * shared device list in place while holding that list's lock.
 */
package com.sylato.util;

import com.sylato.bean.DeviceInfo;
import com.sylato.db.DataBaseHelper;
import com.sylato.fragment.MainCameraFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设备列表的顺序：拖动排序后记下每台设备的位置（配置项 "CAMERA_SORT_ID"+UID），再按它排设备列表
 */
public class CameraDataUtil {

	private static final String SORT_KEY = "CAMERA_SORT_ID";

	/**
	 * 按列表当前顺序给设备编号并保存
	 */
	public static void sortingCameraList(List<DeviceInfo> cameraList, DataBaseHelper helper) {
		if (cameraList == null) {
			return;
		}
		for (int i = 0; i < cameraList.size(); i++) {
			DeviceInfo info = cameraList.get(i);
			info.sortid = i;
			PreferenceUtil.getInstance().putInt(SORT_KEY + info.UID, i);
		}
	}

	/**
	 * 按保存的顺序排设备列表，没排过的设备放在后面
	 */
	public static void sortCamera() {
		List<DeviceInfo> list = MainCameraFragment.DeviceList;
		synchronized (list) {
			for (DeviceInfo info : list) {
				// Devices with no stored position get Integer.MAX_VALUE, so they sort last.
				info.sortid = PreferenceUtil.getInstance().getInt(SORT_KEY + info.UID, Integer.MAX_VALUE);
			}
			List<DeviceInfo> sorted = new ArrayList<DeviceInfo>(list);
			// Collections.sort is stable, so unsaved devices keep their current relative order.
			// The explicit comparison avoids the overflow that subtracting MAX_VALUE would cause.
			Collections.sort(sorted, new Comparator<DeviceInfo>() {
				@Override
				public int compare(DeviceInfo lhs, DeviceInfo rhs) {
					return lhs.sortid < rhs.sortid ? -1 : (lhs.sortid == rhs.sortid ? 0 : 1);
				}
			});
			list.clear();
			list.addAll(sorted);
		}
	}
}
