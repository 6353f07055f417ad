/*
 * Shows the cameras in MainCameraFragment.DeviceList with name, location, status and a thumbnail,
 * and opens DownLoadFileListActivity for the camera that is tapped. onCreateView inflates the
 * layout and keeps the ListView; onActivityCreated, which runs after it, attaches an adapter over
 * the same shared list, so mListView is already set. A tap resets the device's n_gcm_count and
 * passes its ids, name, view credentials and channel as extras. getInstance hands out one static
 * instance.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.wise.brasalix.R;

import java.io.File;
import java.util.List;

/**
 * 摄像机列表
 */
public class FileDeviceFragment extends BaseContentFragment implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private ImageAdapter mAdapter;

	/**
	 * Shared instance returned by getInstance. Once created, every caller gets the same fragment
	 * object.
	 */
	public static FileDeviceFragment eventDeviceFragment = null;
	
	
	public static FileDeviceFragment getInstance() {

		Log.i("IOTCamera", "====into  eventDeviceFragment camera====");
		if (eventDeviceFragment == null) {
			eventDeviceFragment = new FileDeviceFragment();
		}
		return eventDeviceFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.CaiDan);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.list, null);
		mListView = (ListView) v.findViewById(R.id.list);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is given the DeviceList reference itself, so rows and click positions index
		// the same list.
		mAdapter = new ImageAdapter(getActivity(),
				MainCameraFragment.DeviceList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight to a DeviceList index, because the adapter wraps that same
		// list.
		DeviceInfo deviceInfo = MainCameraFragment.DeviceList.get(position);
		Bundle bundle = new Bundle();
		// Clears the device's counter on the shared object before the file list opens, so the
		// change is seen wherever DeviceList is read.
		deviceInfo.n_gcm_count = 0;
		bundle.putString("dev_uuid", deviceInfo.UUID);
		bundle.putString("dev_uid", deviceInfo.UID);
		bundle.putString("dev_nickName", deviceInfo.nickName);
		bundle.putString("view_acc", deviceInfo.viewAccount);
		bundle.putString("view_pwd", deviceInfo.viewPassword);
		// The ids, name and view credentials go in as strings and the channel as an int.
		bundle.putInt("camera_channel", deviceInfo.channelIndex);
		Intent intent = new Intent(getActivity(), DownLoadFileListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private class ImageAdapter extends BaseAdapter {
		private Context context;
		private List<DeviceInfo> deviceInfos;
		private DisplayImageOptions options;

		protected ImageLoader imageLoader = ImageLoader.getInstance();

		public ImageAdapter(Context context, List<DeviceInfo> deviceInfos) {
			super();
			this.context = context;
			this.deviceInfos = deviceInfos;
			// One drawable serves as the stub, the empty-URI image and the failure image, so a
			// missing thumbnail always looks the same.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.home_bg01)
					.showImageForEmptyUri(R.drawable.home_bg01).showImageOnFail(R.drawable.home_bg01).build();
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses rows: a new row gets a holder stored in its tag, and a recycled row gets its
			// holder back from the tag, so findViewById runs only once per row view.
			ViewHolder holder;
			DeviceInfo deviceInfo = deviceInfos.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_device_list_item, null);
				holder.tvDeviceName = (TextView) convertView
						.findViewById(R.id.cuepointListItemPrimary);
				holder.tvDeviceLocation = (TextView) convertView
						.findViewById(R.id.cuepointListItemSecondary);
				holder.tvDevicestatus = (TextView) convertView
						.findViewById(R.id.cuepointListItemThird);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.cuepointListItemThumbnail);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvDeviceName.setText(deviceInfo.nickName);
			holder.tvDeviceLocation.setText(deviceInfo.location);
			holder.tvDevicestatus.setText(deviceInfo.Status);
			if (deviceInfo.getSnapshot() != null) {
				holder.imageView.setImageBitmap(deviceInfo.getSnapshot());
			} else {
				File file = new File(deviceInfo.getLastDeviceSnapPath());
				if (file.exists()) {
					imageLoader.displayImage("file://"
							+ deviceInfo.getLastDeviceSnapPath(),
							holder.imageView, options);
				} else {

					// Set explicitly so a recycled row does not keep showing another device's
					// image.
					holder.imageView.setImageResource(R.drawable.home_bg01);
				}
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvDeviceName;
			public TextView tvDeviceLocation;
			public TextView tvDevicestatus;
			public ImageView imageView;

		}

	}
}
