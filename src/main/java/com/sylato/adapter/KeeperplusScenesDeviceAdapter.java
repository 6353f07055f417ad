/*
 * Lists devices for a scene in one of three modes set by setIsDoorBellAdapter. Mode 0 shows
 * nicknames and selects on tap; mode 1 shows linked-device names and selects unless the camera was
 * already added; mode 2 shows linked names with a selection image and deletes the link on tap.
 * Taps are reported through ControlScenesInterface and do nothing without a listener. The mode
 * must be set before rows are first inflated, since visibility and colors are fixed at inflate
 * time.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.KeeperplusScenesFragment;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class KeeperplusScenesDeviceAdapter extends BaseAdapter
{
	private List<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
	private Context mContext = null;
	private ControlScenesInterface mControlScenesInterface;
	/**
	 * Mode 0, 1 or 2; any other value sets no text and no click listener.
	 */
	private int isDoorBellAdapter;

	public KeeperplusScenesDeviceAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	public void setData(List<DeviceInfo> list)
	{
		this.mDeviceInfoList.clear();
		this.mDeviceInfoList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setControlScenesInterface(ControlScenesInterface mControlScenesInterface)
	{
		this.mControlScenesInterface=mControlScenesInterface;
	}
	
	public void setIsDoorBellAdapter(int isDoorBellAdapter) {
		this.isDoorBellAdapter = isDoorBellAdapter;
	}

	@Override
	public int getCount()
	{
		return mDeviceInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDeviceInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.item_keeperpus_scenes_device, null);
			holder.device_name_tv=(TextView) convertView.findViewById(R.id.device_name_tv);
			holder.select_img=(ImageView)convertView.findViewById(R.id.select_img);
			holder.linke_camera_name_tv = (TextView)convertView.findViewById(R.id.linke_camera_name_tv);
			holder.linke_device_name_tv = (TextView)convertView.findViewById(R.id.linke_device_name_tv);
			// The layout for modes 1 and 2 is applied only when a row is inflated, and recycled
			// rows keep it.
			if (isDoorBellAdapter == 1 || isDoorBellAdapter == 2) {
				holder.linke_camera_name_tv.setVisibility(View.VISIBLE);
				holder.device_name_tv.setVisibility(View.GONE);
				holder.linke_device_name_tv.setVisibility(View.VISIBLE);
				if (isDoorBellAdapter == 2) {
					holder.select_img.setVisibility(View.VISIBLE);
					holder.linke_camera_name_tv.setTextColor(mContext.getResources().getColor(R.color.black));
				} else {
					holder.linke_device_name_tv.setTextColor(mContext.getResources().getColor(R.color.bg5));
				}
			}
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}

		final DeviceInfo mDeviceInfo=mDeviceInfoList.get(position);
		
		if (isDoorBellAdapter == 0) {
			holder.device_name_tv.setText(mDeviceInfo.nickName);
		} else if (isDoorBellAdapter == 2 || isDoorBellAdapter == 1) {
			// An empty nickname falls back to the camera string plus the first three UID
			// characters.
			if (StringUtils.isEmpty(mDeviceInfo.nickName)) {
				holder.linke_device_name_tv.setText(mContext.getString(R.string.SheXiangJi)+" "+StringUtils.substring(mDeviceInfo.UID, 0, 3));
			} else {
				holder.linke_device_name_tv.setText(mDeviceInfo.nickName);
			}
		}
		
		if (isDoorBellAdapter == 1) {
			convertView.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View arg0)
				{
					// In this mode getCameraHasAdd is checked first; when it returns true only a
					// short toast is shown, so an already added camera is not passed to
					// selectDevice.
					if(KeeperplusScenesFragment.getCameraHasAdd(mDeviceInfo)) {
						ToastUtils.show(mContext, mContext.getString(R.string.CiSheXiangJiYiCunZYSXJLDLB),
								Toast.LENGTH_SHORT);
					}else if (mControlScenesInterface!=null) {
						mControlScenesInterface.selectDevice(mDeviceInfo);
					}
				}
			});
		} else if (isDoorBellAdapter == 0) {
			convertView.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View arg0)
				{
					if (mControlScenesInterface!=null)
					{
						mControlScenesInterface.selectDevice(mDeviceInfo);
					} 
				}
			});
		} else if (isDoorBellAdapter == 2) {
			convertView.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View arg0)
				{
					if (mControlScenesInterface!=null)
					{
						mControlScenesInterface.delLinkedDevice(mDeviceInfo);
					} 
				}
			});
		}
		
		return convertView;
	}
	
	class ViewHolder
	{
		TextView device_name_tv;
		ImageView select_img;
		TextView linke_camera_name_tv;
		TextView linke_device_name_tv; // 名称
	}

	/**
	 * Row-tap callback: selectDevice serves modes 0 and 1, and delLinkedDevice serves mode 2.
	 */
	public interface ControlScenesInterface
	{
		void selectDevice(DeviceInfo mDeviceInfo);	
		void delLinkedDevice(DeviceInfo mDeviceInfo);
	}
}
