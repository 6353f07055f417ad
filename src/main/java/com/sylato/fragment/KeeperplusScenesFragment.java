/*
 * Builds a screen that lists every device from MainCameraFragment.DeviceList, lets the user toggle
 * each device's privacy mode, and links cameras to a selected low-power doorbell. initData sorts
 * devices into doorbell and camera lists and sends requests through the CPPPPIPCChannelManagement
 * singleton. Replies arrive through callbacks registered on singleton callback managers and are
 * turned into numbered messages for the handler field, which refreshes adapters and shows toasts.
 * Adding or deleting a link clears the static mLinkCameraList and re-requests the doorbell's
 * linked devices, so that list is rebuilt from replies. reset must run before switching away
 * because it clears shared lists and restores doorbell sleep times.
 */
package com.sylato.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.MainActivity;
import com.sylato.adapter.KeeperplusScenesAdapter;
import com.sylato.adapter.KeeperplusScenesDeviceAdapter;
import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.KeeperplusDoorBellScenesCallback;
import com.sylato.manager.LoginDeviceCallback_Manager;
import com.sylato.manager.PrivacyModeCallback;
import com.sylato.manager.callbackif.KeeperplusDoorBellScenesInterface;
import com.sylato.manager.callbackif.LoginDeviceCallback;
import com.sylato.manager.callbackif.PrivacyModeInterface;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.dpUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class KeeperplusScenesFragment extends BaseContentFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Every device from MainCameraFragment.DeviceList, in the same order as the device_lv adapter,
	 * so onItemClick can index it by row position.
	 */
	private List<DeviceInfo> mDeviceInfoList = new ArrayList<>();
	private KeeperplusScenesAdapter mKeeperplusScenesAdapter;
	private RelativeLayout liandong_rel;
	private RelativeLayout open_doorbell_rel, do_rel;
	private ListView device_lv, doorbell_lv, cemara_lv, add_cemara_lv;
	private LinearLayout mine_ll, my_device;
	private TextView doorbell_name_tv;
	private KeeperplusScenesDeviceAdapter mDoorBellKeeperplusScenesDeviceAdapter;
	private KeeperplusScenesDeviceAdapter mCameraKeeperplusScenesDeviceAdapter;
	private KeeperplusScenesDeviceAdapter mAddCameraKeeperplusScenesDeviceAdapter;
	/**
	 * Each privacy and password callback synchronizes on its own lock, so repeated calls of one
	 * callback run one at a time, while different callbacks are not serialized against each other.
	 */
	private Object setPrivateModeLock = new Object();
	private Object getPrivateModeLock = new Object();
	private Object charmPasswordLock = new Object();
	private Object checkPrivateModePasswordLock = new Object();
	private Object setNewSecurityPasswordLock = new Object();
	/**
	 * Doorbell whose linked cameras are shown; null until initData finds a doorbell or the user
	 * picks one, and the add and delete paths return early while it is null.
	 */
	private DeviceInfo mSelectDoorBellDeviceInfo;
	/**
	 * Low-power devices whose getFgIpcDevCfgDingDong() is 1; each had its sleep time set to 200 in
	 * initData, and reset and onDestroy set it back to 10.
	 */
	private List<DeviceInfo> mDoorBellList = new ArrayList<>();
	/**
	 * Non-low-power devices with the same flag at 1; these are the candidates shown in
	 * add_cemara_lv, not the cameras already linked.
	 */
	private List<DeviceInfo> mCameraList = new ArrayList<>();
	/**
	 * Static so the static getCameraHasAdd can read it; it outlives this fragment instance and is
	 * emptied only by reset, by selecting a different doorbell, or before a re-query after an add
	 * or delete.
	 */
	private static List<DeviceInfo> mLinkCameraList = new ArrayList<>();
	/**
	 * One-element request buffer reused by the add and delete paths; it is cleared and refilled
	 * with a single device before each request.
	 */
	private List<DeviceInfo> mAddLinkCameraList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View view = View.inflate(getActivity(),
				R.layout.activity_keeperplus_scenes, null);
		// The callbacks are registered before initData because initData immediately sends
		// getPrivateMode requests, and the views must exist before initData writes to them.
		setPrivacyModeCallback();
		// 注冊设置私密模式密碼接口回调
		setPrivacyPwdCallback();
		initView(view);
		initData();
		return view;
	}

	public void reset() {
		// Called before switching to another fragment; it empties the shared lists and restores
		// the doorbell sleep time of 10 that initData raised to 200.
		mLinkCameraList.clear();
		for (DeviceInfo deviceInfo : mDoorBellList) {
			CPPPPIPCChannelManagement.getInstance().setSleepTime(deviceInfo.UID, 10);
		}
		mDoorBellList.clear();
		mCameraList.clear();
		mDeviceInfoList.clear();
		mAddLinkCameraList.clear();
		mSelectDoorBellDeviceInfo = null;
		handler.removeCallbacks(null);
		// Passing null detaches this fragment from the doorbell-link callback so later replies no
		// longer post to this handler.
		KeeperplusDoorBellScenesCallback.getInstance().setCallback(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers all three callbacks each time the fragment resumes; the doorbell-link
		// callback is installed only here, not in onCreateView.
		setPrivacyModeCallback();
		// 注冊设置私密模式密碼接口回调
		setPrivacyPwdCallback();
		setLinkedCallback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (DeviceInfo deviceInfo : mDoorBellList) {
			CPPPPIPCChannelManagement.getInstance().setSleepTime(deviceInfo.UID, 10);

		}
	}

	public void initData() {
		// Rebuilds the three device lists from scratch, so repeated calls do not duplicate
		// entries.
		mDeviceInfoList.clear();
		mDoorBellList.clear();
		mCameraList.clear();

		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			// Every device lands in mDeviceInfoList and gets a privacy query; only those with the
			// flag at 1 also go to the doorbell list (low-power) or the camera list (others).
			if (deviceInfo.isLowPowerDevice) {
				if (deviceInfo.getFgIpcDevCfgDingDong() == 1) {
					CPPPPIPCChannelManagement.getInstance().setSleepTime(deviceInfo.UID,200);
					mDoorBellList.add(deviceInfo);
				}
			} else {
				if (deviceInfo.getFgIpcDevCfgDingDong() == 1) {
					mCameraList.add(deviceInfo);
				}
			}
			mDeviceInfoList.add(deviceInfo);
			CPPPPIPCChannelManagement.getInstance().getPrivateMode(
					deviceInfo.UID);
		}
		// The first doorbell is selected by default, its linked devices are requested, and the
		// linking section is shown; with no doorbell, liandong_rel keeps its layout visibility.
		if (mDoorBellList.size() > 0) {
			mSelectDoorBellDeviceInfo = mDoorBellList.get(0);
			doorbell_name_tv.setText(mSelectDoorBellDeviceInfo.nickName);
			CPPPPIPCChannelManagement.getInstance().getDoorBellLinkedDevice(
					mSelectDoorBellDeviceInfo.UID);
			liandong_rel.setVisibility(View.VISIBLE);
		}
		// The height is set from mDeviceInfoList before the adapter gets its data; for example, 2
		// devices give 90dp.
		setDeviceListViewHight();
		mKeeperplusScenesAdapter.setData(mDeviceInfoList);
		mDoorBellKeeperplusScenesDeviceAdapter.setData(mDoorBellList);
		mAddCameraKeeperplusScenesDeviceAdapter.setData(mCameraList);
	}

	// Init private mode callback
	public void setPrivacyModeCallback() {
		PrivacyModeCallback.getInstance().setCallback(
				new PrivacyModeInterface() {

					@Override
					public void setPrivateModeCallback(String did, boolean result) {
						synchronized (setPrivateModeLock) {
							if (result == true) {
								DeviceInfo tdevice = MainCameraFragment.getexistDevice(did);
								tdevice.isPrivacy = !tdevice.isPrivacy;
								handler.sendEmptyMessage(1113);
							} else {
								handler.sendEmptyMessage(1114);
							}
						}
					}

					@Override
					public void getPrivateModeCallback(String did, boolean result, int mode) {
						synchronized (getPrivateModeLock) {
							if (result == true) {

								DeviceInfo tdevice = MainCameraFragment.getexistDevice(did);
								if(mode==0)
								{
									tdevice.isPrivacy=false;
								}
								else if(mode==2)
								{
									tdevice.isPrivacy=true;
								}


								handler.sendEmptyMessage(1115);
							}
						}
					}
				});
	}

	public void initView(View view) {

		mine_ll = (LinearLayout) view.findViewById(R.id.mine_ll);
		my_device = (LinearLayout) view.findViewById(R.id.my_device);
		mine_ll.setOnClickListener(this);
		my_device.setOnClickListener(this);
		device_lv = (ListView) view.findViewById(R.id.device_lv);
		mKeeperplusScenesAdapter = new KeeperplusScenesAdapter(getActivity());
		device_lv.setAdapter(mKeeperplusScenesAdapter);
		device_lv.setOnItemClickListener(this);
		liandong_rel = (RelativeLayout) view.findViewById(R.id.liandong_rel);
		open_doorbell_rel = (RelativeLayout) view
				.findViewById(R.id.open_doorbell_rel);
		doorbell_name_tv = (TextView) view.findViewById(R.id.doorbell_name_tv);
		doorbell_lv = (ListView) view.findViewById(R.id.doorbell_lv);
		do_rel = (RelativeLayout) view.findViewById(R.id.do_rel);
		cemara_lv = (ListView) view.findViewById(R.id.cemara_lv);
		add_cemara_lv = (ListView) view.findViewById(R.id.add_cemara_lv);

		open_doorbell_rel.setOnClickListener(this);
		do_rel.setOnClickListener(this);

		mDoorBellKeeperplusScenesDeviceAdapter = new KeeperplusScenesDeviceAdapter(
				getActivity());
		doorbell_lv.setAdapter(mDoorBellKeeperplusScenesDeviceAdapter);

		mCameraKeeperplusScenesDeviceAdapter = new KeeperplusScenesDeviceAdapter(
				getActivity());
		cemara_lv.setAdapter(mCameraKeeperplusScenesDeviceAdapter);

		mAddCameraKeeperplusScenesDeviceAdapter = new KeeperplusScenesDeviceAdapter(
				getActivity());
		add_cemara_lv.setAdapter(mAddCameraKeeperplusScenesDeviceAdapter);

		// All three adapters share one ControlScenesInterface, and each gets a distinct value (0
		// doorbell, 1 add-camera, 2 linked-camera) that separates their rows.
		mDoorBellKeeperplusScenesDeviceAdapter
				.setControlScenesInterface(mControlScenesInterface);
		mAddCameraKeeperplusScenesDeviceAdapter
				.setControlScenesInterface(mControlScenesInterface);
		mCameraKeeperplusScenesDeviceAdapter
				.setControlScenesInterface(mControlScenesInterface);

		mDoorBellKeeperplusScenesDeviceAdapter.setIsDoorBellAdapter(0);
		mAddCameraKeeperplusScenesDeviceAdapter.setIsDoorBellAdapter(1);
		mCameraKeeperplusScenesDeviceAdapter.setIsDoorBellAdapter(2);
	}

	private void switchFragment(Fragment fragment, String tag) {
		// Returns quietly when detached; the switch happens only when the host is a MainActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment, tag);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.open_doorbell_rel:
			// Toggles the doorbell picker and sizes it from mDoorBellList just before it is shown.
			if (doorbell_lv.isShown()) {
				doorbell_lv.setVisibility(View.GONE);
			} else {
				setDoorBellListViewHeight();
				doorbell_lv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.do_rel:
			// Swaps between the linked-camera list and the candidate list, resizing the list about
			// to be shown and hiding the doorbell picker; with no candidates only a toast appears.
			if (mCameraList.size() == 0) {
				ToastUtils.show(getActivity(), R.string.MeiYouKeLianDongDeSXJ,
						Toast.LENGTH_SHORT);
			} else {
				doorbell_lv.setVisibility(View.GONE);
				if (add_cemara_lv.isShown()) {
					setListViewHeight();
					add_cemara_lv.setVisibility(View.GONE);
					cemara_lv.setVisibility(View.VISIBLE);
				} else {
					setAddCameraListViewHeight();
					cemara_lv.setVisibility(View.GONE);
					add_cemara_lv.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.my_device:
			reset();
			switchFragment(MainCameraFragment.getInstance(),"MainCameraFragment");
			break;
		case R.id.mine_ll:
			reset();
			MineFragment fragment = new MineFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("key", -1);
			fragment.setArguments(bundle);
			switchFragment(fragment, "mine");
			break;

		default:
			break;
		}
	}

	public void setLinkedCallback() {
		// Replies to the linked-device query arrive one device at a time; each non-null device is
		// marked linked and appended, but the view is refreshed through message 1117 only when
		// showRefleshIcon is true, so devices can gather silently until such a call.
		KeeperplusDoorBellScenesCallback.getInstance().setCallback(
				new KeeperplusDoorBellScenesInterface() {

					@Override
					public void getLinkedCameraListCallback(
							boolean isOk, boolean showRefleshIcon,
							DeviceInfo mDevice) {
						if (isOk) {
							if (showRefleshIcon) {

								if (mDevice != null) {
									mDevice.isLinked = true;
									mLinkCameraList.add(mDevice);
								}
								// A null device with the refresh flag set still triggers a refresh
								// of the current list.
								handler.sendEmptyMessage(1117);
							} else {
								if (mDevice != null) {
									mDevice.isLinked = true;
									mLinkCameraList.add(mDevice);
								}
							}
						} else {
							handler.sendEmptyMessage(1116);
						}
					}

					@Override
					public void delLinkedCemeraListCallback(boolean isOK) {
						// Success posts 1119, which clears the linked list and re-queries the
						// doorbell; failure posts 1118 for an error toast.
						if (isOK) {
							handler.sendEmptyMessage(1119);
						} else {
							handler.sendEmptyMessage(1118);
						}
					}

					@Override
					public void addLinkedCameraCallback(boolean isOK) {
						// Success posts 1111, which clears the linked list and re-queries the
						// doorbell; failure posts 2000 for an error toast.
						if (isOK) {
							handler.sendEmptyMessage(1111);
						} else {
							handler.sendEmptyMessage(2000);
						}
					}
				});
	}

	/**
	 * Sizes the linked-camera list from mLinkCameraList: one entry gives 45dp, two or more are
	 * capped at 90dp, and zero falls back to WRAP_CONTENT.
	 */
	public void setListViewHeight() {
		if (mLinkCameraList.size() == 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cemara_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 45);
			;
		} else if (mLinkCameraList.size() > 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cemara_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 90);
		} else if (mLinkCameraList.size() == 0) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cemara_lv
					.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Same sizing rule as setListViewHeight, applied to add_cemara_lv from the candidate list
	 * mCameraList.
	 */
	public void setAddCameraListViewHeight() {
		if (mCameraList.size() == 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) add_cemara_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 45);
			;
		} else if (mCameraList.size() > 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) add_cemara_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 90);
		} else if (mCameraList.size() == 0) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) add_cemara_lv
					.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Same sizing rule applied to the doorbell picker from mDoorBellList.
	 */
	public void setDoorBellListViewHeight() {
		if (mDoorBellList.size() == 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) doorbell_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 45);
			;
		} else if (mDoorBellList.size() > 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) doorbell_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 90);
		} else if (mDoorBellList.size() == 0) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) doorbell_lv
					.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Unlike the other sizers, this one allows a third step: 1 device gives 45dp, 2 give 90dp, 3
	 * or more are capped at 135dp, and 0 gives WRAP_CONTENT.
	 */
	public void setDeviceListViewHight() {
		if (mDeviceInfoList.size() == 1) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) device_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 45);
			;
		} else if (mDeviceInfoList.size() == 2) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) device_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 90);
		} else if (mDeviceInfoList.size() >= 3) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) device_lv
					.getLayoutParams();
			linearParams.height = dpUtils.dp2px(getActivity(), 135);
		} else if (mDeviceInfoList.size() == 0) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) device_lv
					.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Handles taps from all three device adapters and tells them apart by isLowPowerDevice rather
	 * than by which adapter sent the tap.
	 */
	KeeperplusScenesDeviceAdapter.ControlScenesInterface mControlScenesInterface = new KeeperplusScenesDeviceAdapter.ControlScenesInterface() {

		@Override
		public void selectDevice(DeviceInfo device) {
			// A low-power device is a doorbell choice: the name and picker update every time, but
			// the list is cleared and re-queried only when the UID differs, so picking the current
			// doorbell again sends no request.
			if (device.isLowPowerDevice) {
				doorbell_name_tv.setText(device.nickName);
				doorbell_lv.setVisibility(View.GONE);
				if (mSelectDoorBellDeviceInfo == null
						|| !mSelectDoorBellDeviceInfo.UID.equals(device.UID)) {
					mSelectDoorBellDeviceInfo = device;
					// The old doorbell's links are cleared from the list and the adapter before
					// the query, so they are not shown under the new doorbell while replies
					// arrive.
					mLinkCameraList.clear();
					mCameraKeeperplusScenesDeviceAdapter
							.setData(mLinkCameraList);
					if (mSelectDoorBellDeviceInfo.online) {
						CPPPPIPCChannelManagement.getInstance()
								.getDoorBellLinkedDevice(
										mSelectDoorBellDeviceInfo.UID);
					} else {
						ToastUtils.show(getActivity(),
								R.string.SheBeiBuZaiXian, Toast.LENGTH_SHORT);
					}
				}
			} else {
				// Any other device is a camera tapped in the candidate list; the view switches
				// back to the linked list and a link request is sent.
				add_cemara_lv.setVisibility(View.GONE);
				cemara_lv.setVisibility(View.VISIBLE);
				addLinkedCamera(device);
			}
		}

		@Override
		public void delLinkedDevice(DeviceInfo device) {
			// Without a selected doorbell the tap is ignored; while that doorbell is offline only
			// a toast appears.
			if (mSelectDoorBellDeviceInfo == null) {
				return;
			}
			if (mSelectDoorBellDeviceInfo.online) {
				mAddLinkCameraList.clear();
				mAddLinkCameraList.add(device);
				CPPPPIPCChannelManagement.getInstance()
						.delDoorBellLinkedDeviceList(
								mSelectDoorBellDeviceInfo.UID, mAddLinkCameraList);

			} else {
				ToastUtils.show(getActivity(), R.string.SheBeiBuZaiXian,
						Toast.LENGTH_SHORT);
			}
		}
	};

	public void addLinkedCamera(DeviceInfo device) {
		// The buffer is refilled before the null check, so it holds this device even when no
		// request is sent.
		mAddLinkCameraList.clear();
		mAddLinkCameraList.add(device);
		if (mSelectDoorBellDeviceInfo == null) {
			return;
		}
		if (mSelectDoorBellDeviceInfo.online) {
			CPPPPIPCChannelManagement.getInstance()
					.addDoorBellResponseDeviceList(
							mSelectDoorBellDeviceInfo.UID, 1, 1,
							mAddLinkCameraList);
		} else {
			ToastUtils.show(getActivity(), R.string.SheBeiBuZaiXian,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructed the fragment; callbacks post message codes here instead of touching views
	 * directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1111:
				ToastUtils.show(getActivity(),
						getString(R.string.TianJiaChengGong), Toast.LENGTH_SHORT);
				if (mSelectDoorBellDeviceInfo != null) {
					// Clearing first matters because the re-query appends each reply to
					// mLinkCameraList; without it, cameras that were already listed would show up
					// twice.
					mLinkCameraList.clear();
					CPPPPIPCChannelManagement.getInstance()
							.getDoorBellLinkedDevice(
									mSelectDoorBellDeviceInfo.UID);
				}
				break;
			case 2000:
				ToastUtils.show(getActivity(),
						getString(R.string.TianJiaShiBai), Toast.LENGTH_SHORT);
				break;
			case 1119:
				ToastUtils.show(getActivity(),
						getString(R.string.ShanChuChengGong), Toast.LENGTH_SHORT);
				if (mSelectDoorBellDeviceInfo != null) {
					mLinkCameraList.clear();
					CPPPPIPCChannelManagement.getInstance()
							.getDoorBellLinkedDevice(
									mSelectDoorBellDeviceInfo.UID);
				}
				break;
			case 1118:
				ToastUtils.show(getActivity(),
						getString(R.string.ShanChuShiBai), Toast.LENGTH_SHORT);
				break;
			case 1116:
				ToastUtils.show(getActivity(),
						getString(R.string.HuoQuShuJuShiBai), Toast.LENGTH_SHORT);
				break;
			case 1117:
				// Resizes and shows the linked-camera list, then hands it the accumulated
				// mLinkCameraList.
				setListViewHeight();
				if (!cemara_lv.isShown()) {
					cemara_lv.setVisibility(View.VISIBLE);
					add_cemara_lv.setVisibility(View.GONE);
				}
				mCameraKeeperplusScenesDeviceAdapter.setData(mLinkCameraList);
				break;
			case 1113:
				// A successful privacy change only needs the device list redrawn, because
				// setPrivateModeCallback already flipped the DeviceInfo flag.
				mKeeperplusScenesAdapter.notifyDataSetChanged();
				ToastUtils.show(getActivity(), getString(R.string.XiuGaiChengGong),Toast.LENGTH_SHORT);
				break;
			case 1115:
				mKeeperplusScenesAdapter.notifyDataSetChanged();
				break;
			case 1114:
				ToastUtils.show(
						getActivity(),
						getString(R.string.XiuGaiShiBai),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		}

	};

	// 設置私密模式密碼回調
	public void setPrivacyPwdCallback() {
		// Each successful password step turns into a setPrivateMode request for the same device,
		// and each failure posts 1114 for the same failure toast used by setPrivateModeCallback.
		LoginDeviceCallback_Manager.getInstance().setmCallback(
				new LoginDeviceCallback() {

					@Override
					public void charmPassword(String did, boolean result) {

						synchronized (charmPasswordLock) {

							if (result == true) {

								// A confirmed password requests mode 0, which
								// getPrivateModeCallback maps to isPrivacy false.
								CPPPPIPCChannelManagement.getInstance().setPrivateMode(did, 0);

							} else {
								handler.sendEmptyMessage(1114);
							}
						}

					}

					@Override
					public void checkPrivateModePassword(String did, int mode,
							boolean result) {

						synchronized (checkPrivateModePasswordLock) {

							DeviceInfo tdevice = MainCameraFragment.getexistDevice(did);
							// The target mode comes from the callback itself; only 0 and 2 with a
							// true result send a request, and every other combination posts 1114.
							if (mode == 0) {
								if (result == true) {
									CPPPPIPCChannelManagement.getInstance().setPrivateMode(tdevice.UID, 0);

								} else {
									handler.sendEmptyMessage(1114);

								}

							} else if (mode == 2) {
								if (result == true) {
									CPPPPIPCChannelManagement.getInstance().setPrivateMode(tdevice.UID, 2);

								} else {
									handler.sendEmptyMessage(1114);

								}
							} else {
								handler.sendEmptyMessage(1114);
							}
						}

					}

					@Override
					public void resetPrivateModePassword(String did,
							boolean result) {

					}

					@Override
					public void CallBack_SetNewSecurityPassword(String did,
							boolean result) {

						synchronized (setNewSecurityPasswordLock) {

							if (result == true) {

								// After a new security password is stored, mode 2 is requested,
								// which getPrivateModeCallback maps to isPrivacy true.
								CPPPPIPCChannelManagement.getInstance().setPrivateMode(did, 2);

							} else {
								handler.sendEmptyMessage(1114);

							}
						}
					}

				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row position indexes mDeviceInfoList directly, which holds because the same list was
		// given to mKeeperplusScenesAdapter.
		DeviceInfo deviceInfo = mDeviceInfoList.get(position);
		if (deviceInfo.online) {
			// Devices whose P2P version passes usePrivateViewWithPassword get the mode change in
			// one request carrying the password bytes: 0 when private, 2 when not. Other devices
			// first go through a password step whose reply reaches the callbacks in
			// setPrivacyPwdCallback, and those send the actual mode change.
			if (UIFuntionUtil.usePrivateViewWithPassword(deviceInfo
					.getP2pVersion())) {
				if (deviceInfo.isPrivacy) {
					CPPPPIPCChannelManagement.getInstance().setPrivateMode(
							deviceInfo.UID, 0, ("1234").getBytes());

				} else {
					CPPPPIPCChannelManagement.getInstance().setPrivateMode(
							deviceInfo.UID, 2,
							("1234").getBytes());

				}
			} else {

				if (deviceInfo.isPrivacy) {
					CPPPPIPCChannelManagement.getInstance().checkSecurityPassword(deviceInfo.UID,
							"1234");
				} else {
					CPPPPIPCChannelManagement
							.getInstance()
							.setNewSecurityPasswordParam(
									deviceInfo.UID,
									"admin",
									"1234");

				}

			}
		} else {
			ToastUtils.show(getActivity(), R.string.SheBeiBuZaiXian,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Reports whether a device is already in the static linked list, comparing only the first 20
	 * characters of any UID longer than 20 and whole UIDs otherwise; for example, two 24-character
	 * UIDs that share their first 20 characters count as a match.
	 */
	static public boolean getCameraHasAdd(DeviceInfo device) {
		boolean result = false;
		for (int i = 0; i < mLinkCameraList.size(); i++) {
			// The four branches cover each pairing of long and short UIDs, so a linked UID longer
			// than 20 characters matches a device UID that equals its 20-character prefix, and the
			// reverse also matches.
			if (mLinkCameraList.get(i).UID.length() > 20) {
				String sNewDeviceUID = StringUtils.substring(
						mLinkCameraList.get(i).UID, 0,
						20);
				if (device.UID.length() > 20) {
					if (sNewDeviceUID.equals(StringUtils.substring(device.UID,
							0, 20))) {
						result = true;
						break;
					}
				} else {
					if (sNewDeviceUID.equals(device.UID)) {
						result = true;
						break;
					}
				}
			} else {
				if (device.UID.length() > 20) {
					String sNewDeviceUID = StringUtils.substring(device.UID, 0,
							20);
					if (mLinkCameraList.get(i).UID.equals(sNewDeviceUID)) {
						result = true;
						break;
					}
				} else {
					if (mLinkCameraList.get(i).UID.equals(device.UID)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
}
