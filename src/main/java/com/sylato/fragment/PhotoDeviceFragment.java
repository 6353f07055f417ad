/*
 * Lists the devices in the shared MainCameraFragment.DeviceList, showing each one's name, location
 * and thumbnail, and opens CameraPhotoListActivity for the tapped device. The adapter holds the
 * same list object as DeviceList, and onItemClick indexes that list directly, so row positions and
 * click positions agree. The adapter is attached in onActivityCreated, after onCreateView has
 * found the ListView.
 */
package com.sylato.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.sylato.CameraPhotoListActivity;
import com.sylato.base.BaseFragment;
import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.io.File;
import java.util.List;

public class PhotoDeviceFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private ImageAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.list, null);
		mListView = (ListView) rootView.findViewById(R.id.list);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because it needs the mListView found there, and
		// getActivity() is attached by this point.
		mAdapter = new ImageAdapter(getActivity(), MainCameraFragment.DeviceList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private class ImageAdapter extends BaseAdapter {
		private Context context;
		private List<DeviceInfo> deviceInfos;

		/**
		 * ImageLoader singleton, used only for thumbnails loaded from a snapshot file on disk.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		/**
		 * Stores a reference to the given list rather than a copy. Every placeholder state,
		 * whether loading, an empty URI or a failed load, uses home_bg01.
		 */
		public ImageAdapter(Context context, List<DeviceInfo> deviceInfos) {
			this.context = context;
			this.deviceInfos = deviceInfos;
			// 各占位图均使用 home_bg01

			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.home_bg01)
					.showImageForEmptyUri(R.drawable.home_bg01)
					.showImageOnFail(R.drawable.home_bg01)
					.build();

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

		/**
		 * Reuses convertView through the ViewHolder kept in its tag. Every branch below sets the
		 * image view, so a recycled row does not keep the previous device's thumbnail.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DeviceInfo info = deviceInfos.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_device_list_item, null);
				holder.tvDeviceName = (TextView) convertView.findViewById(R.id.cuepointListItemPrimary);
				holder.tvDeviceLocation = (TextView) convertView.findViewById(R.id.cuepointListItemSecondary);
				holder.imageView = (ImageView) convertView.findViewById(R.id.cuepointListItemThumbnail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvDeviceName.setText(info.nickName);
			holder.tvDeviceLocation.setText(info.location);
			
			if (info.getSnapshot()!=null) {  
				holder.imageView.setImageBitmap(info.getSnapshot());  
			} else {  
				File file = new File(info.getLastDeviceSnapPath());
				if (file.exists()) {
					String imageUri = "file://" + info.getLastDeviceSnapPath(); 
					imageLoader.displayImage(imageUri, holder.imageView, options);	
				} else {
					 holder.imageView.setImageResource(R.drawable.home_bg01); 
				}  
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvDeviceName;
			public TextView tvDeviceLocation;
			public ImageView imageView;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The DeviceInfo goes out as the deviceInfo extra, so its class must be Serializable or
		// Parcelable for this putExtra overload to compile.
		DeviceInfo info = MainCameraFragment.DeviceList.get(position);
		
		Intent intent = new Intent(getActivity(),CameraPhotoListActivity.class);
		intent.putExtra("deviceInfo", info);
		startActivity(intent);
		
	}

}
