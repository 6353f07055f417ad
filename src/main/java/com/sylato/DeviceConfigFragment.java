/*
 * Shows the shared MainCameraFragment.DeviceList in two views that take turns on screen: a plain
 * ListView backed by the inner ImageAdapter, and a DragSortListView backed by
 * CameraManagementRiseAdapter for reordering. The title-bar text button flips isSort, which hides
 * one list and shows the other. Each flip and each resume calls fillData, which re-sorts the
 * shared list and hands it to both adapters. Tapping a row in the plain list opens
 * DeviceSettingActivity with that device's fields as extras. A drag-and-drop in the sort list
 * moves the item in its adapter and passes the new order, with the database helper, to
 * CameraDataUtil.sortingCameraList.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sylato.adapter.CameraManagementRiseAdapter;
import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DataBaseHelper;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.CameraDataUtil;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own click and item-click listener, so onClick dispatches on the clicked
 * view's id and onItemClick serves only the plain list.
 */
public class DeviceConfigFragment extends BaseContentFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the instance handed out by getInstance; once set it is reused, so its fields outlive a
	 * single view and must be reset in onCreateView.
	 */
	public static DeviceConfigFragment eventDeviceFragment = null;

	/**
	 * Creates the fragment on the first call only and returns that same object on every later
	 * call.
	 */
	public static DeviceConfigFragment getInstance() {

		Log.i("IOTCamera", "====into  eventDeviceFragment camera====");
		if (eventDeviceFragment == null) {
			eventDeviceFragment = new DeviceConfigFragment();
		}
		return eventDeviceFragment;
	}

	private ImageAdapter mAdapter;
	private ListView mListView;
	private ImageView back;
	private TextView title;

	private ImageView rightIco;
	private TextView right2_tv;
	private DragSortListView camera_list_rise;
	private CameraManagementRiseAdapter cameraRiseAdapter;
	private DataBaseHelper helper;
	private LinearLayout ll_no_connect_tips;
	/**
	 * Decides which of the two lists is visible and stops onResume from bringing the plain list
	 * back during sorting.
	 */
	private boolean isSort;// 单击 排序时为true
	private DragSortController mController;
	/**
	 * Scroll speed while dragging near an edge, where w is the library's drag-scroll weight. Above
	 * 0.8 the speed is the item count divided by 0.001, that is the count times 1000, so 5 items
	 * give 5000. Otherwise it is 10 times w, so 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8F) {
				return cameraRiseAdapter.getCount() / 0.001F;
			} else {
				return 10.0F * w;
			}
		}
	};
	/**
	 * Scratch copy of the sort adapter's list, refilled on each drop and passed to
	 * CameraDataUtil.sortingCameraList.
	 */
	private List<DeviceInfo> allCamera = new ArrayList<DeviceInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.CaiDan);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.list, null);

		// initView must run before isShowCamera below, which reads ll_no_connect_tips.
		initView(view);

		mListView = (ListView) view.findViewById(R.id.list);
		// ImageAdapter copies the entries of DeviceList into its own list, so later changes to
		// DeviceList appear only after fillData calls setData.
		mAdapter = new ImageAdapter(getActivity(), MainCameraFragment.DeviceList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		helper = DataBaseHelper.getInstance(getActivity());

		// Both adapters start from the same shared list; this one is visible only in sort mode.
		cameraRiseAdapter = new CameraManagementRiseAdapter(getActivity(),
				MainCameraFragment.DeviceList);
		camera_list_rise = (DragSortListView) view
				.findViewById(R.id.camera_list_rise);
		camera_list_rise.setAdapter(cameraRiseAdapter);
		// Resets sort mode for each new view, because the field may survive on the reused
		// instance.
		isSort = false;

		camera_list_rise.setDropListener(onDrop);
		camera_list_rise.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);

		camera_list_rise.setDragScrollProfile(ssProfile);
		// The controller only starts drags from the R.id.drag_handle child of a row; it is
		// installed as both float-view manager and touch listener so that touches on the handle
		// reach it.
		this.mController = this.buildController(camera_list_rise);
		
		  camera_list_rise.setFloatViewManager(mController);
		  camera_list_rise.setOnTouchListener(mController);
		  
		// Shows the empty-state tips instead of the plain list when DeviceList is empty.
		isShowCamera();
		return view;
	}


	/**
	 * 拖放Listener
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Drops back onto the same slot are ignored. Otherwise the dragged item is removed by
			// UID and re-inserted at to, so a drop from 3 to 1 moves the fourth row into second
			// place. The new order is copied into allCamera and given with the helper to
			// CameraDataUtil.sortingCameraList, then the adapter is reset with its own list to
			// redraw.
			if (from != to) {
				DeviceInfo itemInfo = (DeviceInfo) cameraRiseAdapter
						.getItem(to);

				DeviceInfo CameraInfo = (DeviceInfo) cameraRiseAdapter
						.getItem(from);
				cameraRiseAdapter.remove(CameraInfo.UID);
				cameraRiseAdapter.insert(CameraInfo, to);

				allCamera.clear();
				allCamera.addAll(cameraRiseAdapter.getmCameralist());
				CameraDataUtil.sortingCameraList(allCamera, helper);
				
				cameraRiseAdapter.setmDeviceInfo( cameraRiseAdapter.getmCameralist());
			}
		}
	};

	/**
	 * Builds the drag controller for a list.
	 */
	public DragSortController buildController(DragSortListView v) {

		DragSortController controller = new DragSortController(v);
		controller.setDragHandleId(R.id.drag_handle);

		return controller;
	}

	/**
	 * Back toggles the sliding menu; returning true for every key code reports each key as
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.toggleSlidingMenu();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is set only once onCreateView has run, so resumes before that do nothing.
		// isShowCamera runs only outside sort mode, because it would make the plain list visible
		// over the sort list.
		if (mAdapter != null) {
			fillData();
			mAdapter.notifyDataSetChanged();
			if (!isSort) {
				isShowCamera();
			}
		}
	}

	/**
	 * Binds the title bar: the left area toggles the menu, the right image opens the add-device
	 * chooser and right2_tv toggles sorting, all through onClick.
	 */
	private void initView(View view) {
		ll_no_connect_tips = (LinearLayout) view
				.findViewById(R.id.ll_no_connect_tips);

		back = (ImageView) view.findViewById(R.id.back);
		title = (TextView) view.findViewById(R.id.title);
		rightIco = (ImageView) view.findViewById(R.id.right_image2);

		title.setText(getResources().getString(R.string.SheXiangJiXuanZe));

		back.setImageResource(R.drawable.title_bar_guide_top_menu_press);
		back.setVisibility(View.VISIBLE);
		rightIco
				.setImageResource(R.drawable.title_bar_guide_connect_add_press);

		view.findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);

		right2_tv = (TextView) view.findViewById(R.id.right2_tv);
		right2_tv.setText(getString(R.string.PaiXu));
		right2_tv.setVisibility(View.VISIBLE);
		right2_tv.setOnClickListener(this);

	}

	/**
	 * Chooses between the empty tips and the plain list by the size of the shared DeviceList
	 * rather than the adapter's copy; the sort list is not touched.
	 */
	private void isShowCamera() {
		if (MainCameraFragment.DeviceList.size() > 0) {
			ll_no_connect_tips.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			ll_no_connect_tips.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows come from the adapter's copy, so the position is checked against the shared list
		// before reading from it.
		if (position < MainCameraFragment.DeviceList.size()) {
			DeviceInfo deviceInfo = MainCameraFragment.DeviceList.get(position);

			Bundle bundle = new Bundle();

			deviceInfo.n_gcm_count = 0;

			bundle.putString("dev_uuid", deviceInfo.UUID);
			bundle.putString("dev_uid", deviceInfo.UID);
			bundle.putString("dev_nickName", deviceInfo.nickName);
			bundle.putString("view_acc", deviceInfo.viewAccount);
			bundle.putString("view_pwd", deviceInfo.viewPassword);
			bundle.putInt("camera_channel", deviceInfo.channelIndex);
			bundle.putLong("db_id", deviceInfo.DBID);
			// isPublic travels as an int, 1 for true and 0 for false.
			bundle.putInt("camera_public", deviceInfo.isPublic ? 1 : 0);

			Intent intent = new Intent(getActivity(),
					DeviceSettingActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imageView;
		public ImageView camera_info;
		public ImageView cameraup;
		public TextView tvDeviceName;
		public TextView tvDeviceLocation;
		public TextView tvDevicestatus;
		public ImageView camera_status_iv;

	}

	private class ImageAdapter extends BaseAdapter {
		private Context context;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public ImageAdapter(Context context, List<DeviceInfo> list) {
			this.context = context;
			// deviceInfos is declared further down, but field initializers run before this body,
			// so the list already exists here; the entries are copied in, not the List itself.
			deviceInfos.addAll(list);

			// One placeholder drawable serves for loading, for an empty URI and for failure.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.home_bg01)
					.showImageForEmptyUri(R.drawable.home_bg01)
					.showImageOnFail(R.drawable.home_bg01)
					.build();
		}

		/**
		 * Replaces the copy with the given list's entries and redraws.
		 */
		public void setData(List<DeviceInfo> infos) {
			deviceInfos.clear();
			deviceInfos.addAll(infos);
			this.notifyDataSetChanged();
		}

		private List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();;

		@Override
		public int getCount() {

			return deviceInfos.size();
		}

		@Override
		public Object getItem(int position) {

			return deviceInfos.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final DeviceInfo deviceInfo = deviceInfos.get(position);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_device_list_item, null);
				holder.tvDeviceName = (TextView) convertView
						.findViewById(R.id.cuepointListItemPrimary);
				holder.tvDeviceLocation = (TextView) convertView
						.findViewById(R.id.cuepointListItemSecondary);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.cuepointListItemThumbnail);
				holder.tvDevicestatus = (TextView) convertView
						.findViewById(R.id.cuepointListItemThird);
				holder.camera_status_iv = (ImageView) convertView
						.findViewById(R.id.camera_status_iv);

				holder.cameraup = (ImageView) convertView
						.findViewById(R.id.cameraup);
				holder.camera_info = (ImageView) convertView
						.findViewById(R.id.camera_info);
				convertView.setTag(holder);
				// The move-up button is hidden when the row is created. Its tag holds the row
				// position and is refreshed on every bind, so the single listener made per row
				// view reads the current position.
				holder.cameraup.setVisibility(View.GONE);
				holder.cameraup.setTag(position);
				LogHelper.v("cameraup", "ClickdeviceInfo position ="+position);
				if(holder.cameraup != null){
					holder.cameraup.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View view) {
		
								// The position is read from the tag rather than captured, since
								// the view may since have been recycled for another row.
								Integer position = (Integer) ((ImageView) view)
										.getTag();
								DeviceInfo  ClickdeviceInfo = deviceInfos.get(position);
								
								// For a position such as 2, rows 2 and 1 trade places. Each
								// device's fields are written into the other's database row by
								// DBID, then the DBIDs are swapped in memory so each object still
								// names the row that now holds its data. Finally the two entries
								// of the shared DeviceList are swapped. Position 0 has nothing
								// above it and is ignored.
								if(position >0){
									DeviceInfo  UpClickdeviceInfo = deviceInfos.get(position-1);	
									LogHelper.v("cameraup", "ClickdeviceInfo = "+ClickdeviceInfo.UID+"  clickposition="+position+"  UpClickdeviceInfo.DBID="+UpClickdeviceInfo.DBID+"  ClickdeviceInfo.DBID="+ClickdeviceInfo.DBID);
		
									DatabaseManager d = new DatabaseManager(context);
									d.updateDeviceInfoByDBID(UpClickdeviceInfo.DBID, ClickdeviceInfo.UID, ClickdeviceInfo.nickName, "", "", ClickdeviceInfo.viewAccount, ClickdeviceInfo.viewPassword, ClickdeviceInfo.EventNotification, ClickdeviceInfo.channelIndex, ClickdeviceInfo.isPublic);
								    d = new DatabaseManager(context);
									d.updateDeviceInfoByDBID(ClickdeviceInfo.DBID, UpClickdeviceInfo.UID, UpClickdeviceInfo.nickName, "", "", UpClickdeviceInfo.viewAccount, UpClickdeviceInfo.viewPassword, UpClickdeviceInfo.EventNotification, UpClickdeviceInfo.channelIndex, UpClickdeviceInfo.isPublic);
												
										long a = ClickdeviceInfo.DBID;
									ClickdeviceInfo.DBID = UpClickdeviceInfo.DBID;
									UpClickdeviceInfo.DBID = a;
									Collections.swap(MainCameraFragment.DeviceList, position-1, position);
									mAdapter.notifyDataSetChanged();
								}
		
						}
					});
				}else{
					LogHelper.v("cameraup", "ClickdeviceInfo null ");
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.cameraup.setTag(position);
				LogHelper.v("cameraup", "holder null ");
			}

			// The status is set twice: first from the Status string, then overridden below by the
			// connection flags when one of them applies.
			holder.tvDeviceName.setText(deviceInfo.nickName);
			holder.tvDeviceLocation.setText(deviceInfo.location);

			String status = deviceInfo.Status;
			// A Status equal to the localized online or offline string gets the matching icon; any
			// other value hides the icon and shows the raw Status text.
			if (getResources().getString(R.string.ZaiXian).equals(status)) {

				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.home_icon_online01);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.ZaiXian));
				holder.tvDevicestatus.setTextColor(context.getResources().getColor(R.color.txt_light_black));

			} else if (getResources().getString(R.string.LiXian)
					.equals(status)) {

				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.setting_list_offline_icon);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.LiXian));

			} else {
				holder.camera_status_iv.setVisibility(View.GONE);

				holder.camera_status_iv
						.setImageResource(R.drawable.setting_list_offline_icon);
				holder.tvDevicestatus.setText(deviceInfo.Status);
			}

			// A snapshot is used only while the device is online; otherwise the default picture is
			// shown.
			if (deviceInfo.getSnapshot() != null && deviceInfo.online) {
				holder.imageView.setImageBitmap(deviceInfo.getSnapshot());
			} else {
				holder.imageView.setImageResource(R.drawable.home_pics_defualt);
			}

			// The checks run in order, so online wins over connectionStatus 8 and 9, those win
			// over offline without ChangePassword, and lineing comes last; if none applies, the
			// text from the block above stays.
			if (deviceInfo.online) {
				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.home_icon_online01);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.ZaiXian));
				holder.tvDevicestatus.setTextColor(context.getResources().getColor(R.color.txt_light_black));

			} else if (deviceInfo.connectionStatus == 8) {

				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.home_icon_offline);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.CuoWuMiMa));
				holder.tvDevicestatus.setTextColor(context.getResources().getColor(R.color.txt_light_black));

			} else if (deviceInfo.connectionStatus == 9) {

				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.home_icon_offline);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.RenShuYiMan));
				holder.tvDevicestatus.setTextColor(context.getResources().getColor(R.color.txt_light_black));

			} else if (deviceInfo.offline && !deviceInfo.ChangePassword) {

				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.home_icon_offline);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.LiXian));
				holder.tvDevicestatus.setTextColor(context.getResources().getColor(R.color.txt_light_black));

			} else if (deviceInfo.lineing) {

				holder.camera_status_iv.setVisibility(View.VISIBLE);
				holder.camera_status_iv
						.setImageResource(R.drawable.home_icon_offline);
				holder.tvDevicestatus.setText(getResources().getString(
						R.string.ZhengZaiLianJie));
				holder.tvDevicestatus.setTextColor(context.getResources().getColor(R.color.txt_light_black));

			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_ll:
			super.toggleSlidingMenu();
			break;

		// Each press flips sort mode, swaps which list is visible and the button label, and calls
		// fillData so the list coming into view shows the current sorted order.
		case R.id.right2_tv: { // 排序
			isSort = !isSort;
			if (isSort) {
				mListView.setVisibility(View.GONE);
				camera_list_rise.setVisibility(View.VISIBLE);
				right2_tv.setText(getString(R.string.WanCheng));

				fillData();

			} else {
				mListView.setVisibility(View.VISIBLE);
				camera_list_rise.setVisibility(View.GONE);

				right2_tv.setText(getString(R.string.PaiXu));

				fillData();

			}

		}
			break;

		case R.id.right_image2:
			Intent intent = new Intent(getActivity(), AddDeivceChooseActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Re-sorts the shared DeviceList with CameraDataUtil.sortCamera, then loads it into the sort
	 * adapter and copies it into ImageAdapter, whose setData also redraws.
	 */
	public void fillData() {
		CameraDataUtil.sortCamera();
		cameraRiseAdapter.setmDeviceInfo(MainCameraFragment.DeviceList);
		mAdapter.setData(MainCameraFragment.DeviceList);
	}

}
