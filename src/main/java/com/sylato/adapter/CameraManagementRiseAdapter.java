/*
 * Drives a list of cameras where each row shows nickname, location, a snapshot thumbnail, and a
 * status icon with localized status text. The adapter keeps a list of DeviceInfo objects that
 * callers can replace, refill, search or remove from by UID, or insert into at an index, each
 * change followed by notifyDataSetChanged. In getView the status comes from the first matching
 * test in a fixed order: online, connectionStatus 8, connectionStatus 9, offline without
 * ChangePassword, then lineing. Snapshots are shown only for online cameras.
 */
package com.sylato.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class CameraManagementRiseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as a private copy of the constructor's list.
	 */
	private List<DeviceInfo> mCameralist = new ArrayList<DeviceInfo>();

	public CameraManagementRiseAdapter(Context mContext, List<DeviceInfo> devicelist) {
		this.mContext = mContext;
		this.mCameralist.addAll(devicelist);
	}

	public List<DeviceInfo> getmCameralist() {
		return mCameralist;
	}

	/**
	 * Adopts the given list by reference, after which setData, insert and remove change that
	 * caller's list too.
	 */
	public void setmDeviceInfo(List<DeviceInfo> mDeviceInfo) {
		this.mCameralist = mDeviceInfo;
		notifyDataSetChanged();
	}

	public void setData(List<DeviceInfo> listinfo) {
		mCameralist.clear();
		mCameralist.addAll(listinfo);
		notifyDataSetChanged();

	}

	/**
	 * Linear search returning the first camera whose UID equals the argument, or null when none
	 * matches.
	 */
	public DeviceInfo getCamerabyIndex(String UID) {
		for (DeviceInfo dev : mCameralist) {
			if (dev.UID.equals(UID)) {
				return dev;
			}
		}
		return null;
	}

	public void removeCamerabyIndex(String UID) {
		// Only the first match is removed; the break is needed because continuing the for-each
		// after remove would throw ConcurrentModificationException on the next step.
		// notifyDataSetChanged runs even when nothing was removed.
		for (DeviceInfo dev : mCameralist) {
			if (dev.UID.equals(UID)) {
				mCameralist.remove(dev);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCameralist.size();
	}

	@Override
	public Object getItem(int position) {
		return mCameralist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		DeviceInfo cameraInfo = mCameralist.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera_rise, null);
			holder.tvDeviceName = (TextView) convertView.findViewById(R.id.cuepointListItemPrimary);
			holder.tvDeviceLocation = (TextView) convertView.findViewById(R.id.cuepointListItemSecondary);
			holder.imageView = (ImageView) convertView.findViewById(R.id.cuepointListItemThumbnail);
			holder.tvDevicestatus = (TextView) convertView.findViewById(R.id.cuepointListItemThird);
			holder.camera_status_iv = (ImageView) convertView.findViewById(R.id.camera_status_iv);
			holder.cameraup = (ImageView) convertView.findViewById(R.id.cameraup);
			holder.camera_info = (ImageView) convertView.findViewById(R.id.camera_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDeviceName.setText(cameraInfo.nickName);
		holder.tvDeviceLocation.setText(cameraInfo.location);

		String status = cameraInfo.Status;

		// The order of these tests matters: a camera with online set shows as online even if
		// connectionStatus is 8 or 9, and the offline label applies only when ChangePassword is
		// false.
		if (cameraInfo.online) {
			holder.camera_status_iv.setVisibility(View.VISIBLE);
			holder.camera_status_iv.setImageResource(R.drawable.home_icon_online01);
			holder.tvDevicestatus.setText(mContext.getResources().getString(R.string.ZaiXian));
			holder.tvDevicestatus.setTextColor(mContext.getResources().getColor(R.color.txt_light_black));
		} else if (cameraInfo.connectionStatus == 8) {
			holder.camera_status_iv.setVisibility(View.VISIBLE);
			holder.camera_status_iv.setImageResource(R.drawable.home_icon_offline);
			holder.tvDevicestatus.setText(mContext.getResources().getString(R.string.CuoWuMiMa));
			holder.tvDevicestatus.setTextColor(mContext.getResources().getColor(R.color.txt_light_black));
		} else if (cameraInfo.connectionStatus == 9) {
			holder.camera_status_iv.setVisibility(View.VISIBLE);
			holder.camera_status_iv.setImageResource(R.drawable.home_icon_offline);
			holder.tvDevicestatus.setText(mContext.getResources().getString(R.string.RenShuYiMan));
			holder.tvDevicestatus.setTextColor(mContext.getResources().getColor(R.color.txt_light_black));
		} else if (cameraInfo.offline && !cameraInfo.ChangePassword) {
			holder.camera_status_iv.setVisibility(View.VISIBLE);
			holder.camera_status_iv.setImageResource(R.drawable.home_icon_offline);
			holder.tvDevicestatus.setText(mContext.getResources().getString(R.string.LiXian));
			holder.tvDevicestatus.setTextColor(mContext.getResources().getColor(R.color.txt_light_black));
		} else if (cameraInfo.lineing) {
			holder.camera_status_iv.setVisibility(View.VISIBLE);
			holder.camera_status_iv.setImageResource(R.drawable.home_icon_offline);
			holder.tvDevicestatus.setText(mContext.getResources().getString(R.string.ZhengZaiLianJie));
			holder.tvDevicestatus.setTextColor(mContext.getResources().getColor(R.color.txt_light_black));
		}
		// Runs on every row bind, so it logs on each redraw, not once per data change.
		Log.i("op", cameraInfo.UID + ",<<<<<<<<<<<<<  cameraInfo.sortid=" + cameraInfo.sortid + "    mCameralist.SIZE=" + mCameralist.size());

		// Requires online as well as a snapshot, so an offline camera shows the default picture
		// even while an older snapshot is still stored.
		if (cameraInfo.getSnapshot() != null&&cameraInfo.online) {
			holder.imageView.setImageBitmap(cameraInfo.getSnapshot());
		} else {

			holder.imageView.setImageResource(R.drawable.home_pics_defualt);
		}

		return convertView;
	}

	/**
	 * Delegates to removeCamerabyIndex, so it too removes only the first camera with that UID.
	 */
	public void remove(String UID) {
		removeCamerabyIndex(UID);
	}

	/**
	 * index must be between 0 and the current size inclusive, or List.add throws
	 * IndexOutOfBoundsException; an index equal to the size appends.
	 */
	public void insert(DeviceInfo info, int index) {
		mCameralist.add(index, info);
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView imageView;

		public TextView tvDeviceName, tvDevicestatus;
		public ImageView camera_status_iv;

		public TextView tvDeviceLocation;

		public ImageView cameraup, camera_rise, camera_info;

	}
}
