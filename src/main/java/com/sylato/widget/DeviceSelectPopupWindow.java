/*
 * Shows a full-screen popup listing the NVR host devices from MainCameraFragment.DeviceList, where
 * each host can be expanded to show its child cameras so the user can pick cameras from one host.
 * Selection state is kept on the shared DeviceInfo objects (isSelected, isOpen). The selected
 * cameras are copied into mSelected_ipc_list on the hosting EventDeviceShowUpActivity, so the
 * context must be that activity. DeviceAdapter draws one row per host and gives each row a new
 * IPCItemAdapter for its cameras; after each tap, both adapters update the host and camera flags
 * together and refresh the outer list. The finish button posts message 323 to the supplied handler
 * only when at least one camera is selected.
 */
package com.sylato.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylato.EventDeviceShowUpActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectPopupWindow extends PopupWindow implements OnClickListener {

	LayoutInflater inflater;

	private View conentView;

	private ListView mLvDeviceList;

	private Context mContext;

	private ScrollView sc_event_search;

	private boolean isShowCameraList = true;

	private Handler mHandler;

	private View parent;

	private List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();

	@SuppressLint("InflateParams")
	public DeviceSelectPopupWindow(final Activity context, View parent, Handler mHandler, long Time, long endTime) {
		super();
		if (context != null) {
			resetData();
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.popup_screening_event2, null);
			mContext = context;
			this.parent = parent;
			this.mHandler = mHandler;
			// 设置PopupWindow的View
			this.setContentView(conentView);

			// 设置PopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);

			// 设置PopupWindow弹出窗体的高
			this.setHeight(LayoutParams.MATCH_PARENT);

			// 设置PopupWindow弹出窗体可点击
			this.setFocusable(true);

			// The popup is focusable but does not accept outside touches; together with the
			// interceptor below, a touch outside the window does not close it.
			this.setOutsideTouchable(false);

			// 刷新状态
			this.update();

			// 设置PopWindow弹出窗体的背景
			this.setBackgroundDrawable(new ColorDrawable(0x66000000));

			// 设置PopupWindow弹出窗体的动画效果
			this.setAnimationStyle(R.style.AnimationPopEvent);

			// initView must run after conentView is inflated, because it looks up the list and
			// buttons inside it.
			initView();

			// Returning true for ACTION_OUTSIDE consumes that event here, so the popup's own
			// handling never sees it; every other event returns false and is handled normally.
			this.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Works on the shared static list, so it also changes the flags other screens see; each host's
	 * child list must be non-null.
	 */
	public void resetData() {
		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			deviceInfo.isSelected = false;
			deviceInfo.isOpen = false;
			for (int i = 0; i < deviceInfo.getNvrList().size(); i++) {
				deviceInfo.getNvrList().get(i).isSelected = false;
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mLvDeviceList = (ListView) conentView.findViewById(R.id.nvr_event_list);

		// The adapter is given this same deviceInfos instance, so when showPopupWindow clears and
		// refills it later, the adapter sees the new contents after notifyDataSetChanged.
		setDevicesData();
		mAdapter = new DeviceAdapter(deviceInfos);
		mLvDeviceList.setAdapter(mAdapter);
		conentView.findViewById(R.id.select_finish).setOnClickListener(this);
		conentView.findViewById(R.id.select_imgs).setOnClickListener(this);
	}

	/**
	 * Keeps only devices with isNvrHost set, in DeviceList order; clearing first stops hosts from
	 * being duplicated when the popup is shown again.
	 */
	private void setDevicesData() {
		deviceInfos.clear();
		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			if (deviceInfo.isNvrHost) {
				deviceInfos.add(deviceInfo);
			}
		}
	}

	private DeviceAdapter mAdapter;

	/**
	 * Works as a toggle: if the popup is already showing, a call dismisses it; otherwise the host
	 * list is rebuilt and the popup is shown below the given anchor at offset 0,0.
	 */
	public void showPopupWindow(View parent) {

		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			setDevicesData();
			mAdapter.notifyDataSetChanged();
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Does nothing when pw is null or not showing.
	 */
	public void dismissPopupWindow(PopupWindow pw) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	/**
	 * Shows one row per host from the list passed in; it keeps a reference to that list rather
	 * than a copy.
	 */
	public class DeviceAdapter extends BaseAdapter {

		private List<DeviceInfo> deviceInfos;

		public DeviceAdapter(List<DeviceInfo> cameraLiscts) {
			this.deviceInfos = cameraLiscts;
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			if (deviceInfos != null && deviceInfos.size() > 0) {
				return deviceInfos.size();
			} else {
				return 0;
			}
		}

		@Override
		public DeviceInfo getItem(int position) {

			if (deviceInfos != null && deviceInfos.size() > 0) {
				return deviceInfos.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// The row views are looked up once and cached in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_devicelist_screening, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
				viewHolder.checkState = (ImageView) convertView.findViewById(R.id.rb_state);
				viewHolder.rb_state_ll = (LinearLayout) convertView.findViewById(R.id.rb_state_ll);
				viewHolder.divider_iv = convertView.findViewById(R.id.divider_iv);
				viewHolder.nvr_ipc_img = (ImageView) convertView.findViewById(R.id.nvr_ipc_img);
				viewHolder.ipc_listView = (ScrollViewOfListView) convertView.findViewById(R.id.ipc_list);
				viewHolder.ipc_distance = convertView.findViewById(R.id.ipc_distance);
				viewHolder.divider_iv = convertView.findViewById(R.id.divider_iv);
				viewHolder.device_offline_ll = (RelativeLayout) convertView.findViewById(R.id.device_offline_ll);
				viewHolder.device_onlie_ll = (LinearLayout) convertView.findViewById(R.id.device_onlie_ll);
				viewHolder.tv_device_offline_name = (TextView) convertView.findViewById(R.id.tv_device_offline_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final DeviceInfo device = getItem(position);

			// The online flag picks which of the two row layouts is visible; in both, the nickname
			// is followed by a tab and the online or offline label in parentheses.
			if (device.online) {
				viewHolder.device_offline_ll.setVisibility(View.GONE);
				viewHolder.device_onlie_ll.setVisibility(View.VISIBLE);
				viewHolder.deviceName.setText(device.nickName + "\t(" + mContext.getString(R.string.ZaiXian) + ")");
			} else {
				viewHolder.device_offline_ll.setVisibility(View.VISIBLE);
				viewHolder.device_onlie_ll.setVisibility(View.GONE);
				viewHolder.tv_device_offline_name
						.setText(device.nickName + "\t(" + mContext.getString(R.string.LiXian) + ")");
			}
			if (device.isSelected) {
				viewHolder.checkState.setImageResource(R.drawable.guide_btn_choose);
			} else {
				viewHolder.checkState.setImageResource(R.drawable.guide_btn_choose_un);
			}

			// An open host shows its camera list, a down arrow, the spacer and the divider; a
			// closed host hides all three and shows the normal arrow.
			if (device.isOpen) {
				viewHolder.ipc_listView.setVisibility(View.VISIBLE);
				viewHolder.nvr_ipc_img.setImageResource(R.drawable.setting_list_arrow_down);
				viewHolder.ipc_distance.setVisibility(View.VISIBLE);
				viewHolder.divider_iv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ipc_listView.setVisibility(View.GONE);
				viewHolder.nvr_ipc_img.setImageResource(R.drawable.selector_account_arrow);
				viewHolder.ipc_distance.setVisibility(View.GONE);
				viewHolder.divider_iv.setVisibility(View.GONE);
			}
			// Tapping the check area toggles this host and clears every other host and its
			// cameras, so at most one host stays selected. Example: host A with cameras a1, a2 is
			// selected, then B is tapped; A, a1 and a2 become unselected, B and all its cameras
			// become selected, and the activity list is replaced with B's cameras. Deselecting a
			// host empties that list.
			viewHolder.rb_state_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					device.isSelected = !device.isSelected;
					for (DeviceInfo other : deviceInfos) {
						if (other != device) {
							other.isSelected = false;
							for (DeviceInfo ipc : other.getNvrList()) {
								ipc.isSelected = false;
							}
						}
					}
					if (device.isSelected) {
						((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.clear();
						for (DeviceInfo ipc : device.getNvrList()) {
							ipc.isSelected = true;
							((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.add(ipc);
						}

					} else {
						((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.clear();
						for (DeviceInfo ipc : device.getNvrList()) {
							ipc.isSelected = false;
						}
					}

					// Redrawing every row also rebuilds each camera adapter from the updated
					// flags.
					notifyDataSetChanged();
				}
			});
			// Tapping the rest of the row expands or collapses it; an offline device or one with
			// no cameras shows a toast instead. This check uses the offline field, not online.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (device.offline) {
						ToastUtils.show(mContext, mContext.getString(R.string.DangQianSheBeiBuZaiX), 0);
					} else {

						if (device.getNvrList().size() == 0) {
							ToastUtils.show(mContext, mContext.getString(R.string.MeiSheBei), 0);
						} else {
							device.isOpen = device.isOpen ? false : true;
							notifyDataSetChanged();
						}
					}
				}
			});

			// A new camera adapter is made on every bind; it gets the host and this adapter so
			// that camera taps can update the host's check mark and refresh the list.
			IPCItemAdapter ipcItemAdapter = new IPCItemAdapter();
			ipcItemAdapter.setData(device.getNvrList(), device, this);
			viewHolder.ipc_listView.setAdapter(ipcItemAdapter);

			return convertView;
		}

	}

	class ViewHolder {
		TextView deviceName;
		ImageView checkState;
		ImageView nvr_ipc_img;
		LinearLayout rb_state_ll;
		View ipc_distance;
		View divider_iv;
		ScrollViewOfListView ipc_listView;
		RelativeLayout device_offline_ll;
		LinearLayout device_onlie_ll;
		TextView tv_device_offline_name;
	}

	/**
	 * Only the select_finish id is handled here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.select_finish:
			// An empty activity selection shows a toast and returns without notifying the handler.
			if (((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.size() == 0) {
				ToastUtils.show(mContext, mContext.getString(R.string.QingXuanZeSheBei), 0);
				return;
			}
			// The popup does not dismiss itself here; whatever handles message 323 decides what
			// happens next.
			mHandler.sendEmptyMessage(323);
			break;
		}
	}

	/**
	 * Keeps its own copy of the host's camera list, but the DeviceInfo objects inside it are
	 * shared, so flag changes affect the originals.
	 */
	class IPCItemAdapter extends BaseAdapter {

		private List<DeviceInfo> ipcItemList = new ArrayList<DeviceInfo>();

		private DeviceInfo mDev;

		private DeviceAdapter mDeviceAdapter;

		/**
		 * Must be called before rows are drawn, because the click handlers use mDev and
		 * mDeviceAdapter.
		 */
		public void setData(List<DeviceInfo> dataList, DeviceInfo dev, DeviceAdapter deviceAdapter) {
			ipcItemList.clear();
			ipcItemList.addAll(dataList);
			mDev = dev;
			mDeviceAdapter = deviceAdapter;
			notifyDataSetChanged();
		}

		public IPCItemAdapter() {

		}

		@Override
		public int getCount() {
			return ipcItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return ipcItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {

				convertView = View.inflate(mContext, R.layout.ipc_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rb_state = (ImageView) convertView.findViewById(R.id.rb_state);
				viewHolder.ipc_img = (ImageView) convertView.findViewById(R.id.ipc_img);
				viewHolder.ipc_name = (TextView) convertView.findViewById(R.id.ipc_name_tv);
				viewHolder.ipc_distance = convertView.findViewById(R.id.divider_line);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			final DeviceInfo device = ipcItemList.get(position);

			// Only the first camera row shows the top divider line.
			if (position != 0) {
				viewHolder.ipc_distance.setVisibility(View.GONE);
			} else {
				viewHolder.ipc_distance.setVisibility(View.VISIBLE);
			}

			if (device.isSelected) {
				viewHolder.rb_state.setImageResource(R.drawable.guide_btn_choose);
			} else {
				viewHolder.rb_state.setImageResource(R.drawable.guide_btn_choose_un);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the activity list already holds cameras and the first one's UID differs
					// from the tapped camera's UID, the device that getexistDevice returns for
					// that UID is deselected, along with every listed camera. The list is then
					// rebuilt from the selected cameras of this host.
					device.isSelected = !device.isSelected;
					if (((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.size() > 0
							&& !device.UID.equals(((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.get(0).UID)) {
						DeviceInfo exit_dev = MainCameraFragment
								.getexistDevice(((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.get(0).UID);
						exit_dev.isSelected = false;
						for (DeviceInfo ipc : ((EventDeviceShowUpActivity) mContext).mSelected_ipc_list) {
							ipc.isSelected = false;
						}
					}
					((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.clear();

					for (DeviceInfo item : ipcItemList) {
						if (item.isSelected) {
							((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.add(item);
						}
					}

					// The host is checked only when all of its cameras are selected. Example: with
					// 3 cameras, 2 selected gives 2 != 3, so the host is unchecked; selecting the
					// third gives 3 == 3, so the host is checked.
					if (((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.size() == ipcItemList.size()) {
						mDev.isSelected = true;

					} else {
						mDev.isSelected = false;
					}

					// Only the outer adapter is refreshed; that rebinds the host rows and gives
					// each one a new camera adapter, which redraws these rows.
					mDeviceAdapter.notifyDataSetChanged();
				}
			});

			// Shows the camera's snapshot when it has one, otherwise a default thumbnail.
			if (device.getSnapshot() != null) {
				viewHolder.ipc_img.setImageBitmap(device.getSnapshot());
			} else {
				viewHolder.ipc_img.setImageResource(R.drawable.timeline_searchresults_video_default);
			}

			viewHolder.ipc_name.setText(device.nickName);
			return convertView;
		}

		class ViewHolder {
			ImageView rb_state;
			ImageView ipc_img;
			TextView ipc_name;
			View ipc_distance;
		}
	}

}
