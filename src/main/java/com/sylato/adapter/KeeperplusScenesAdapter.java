/*
 * Lists devices with an icon, a nickname and a switch image that reflects each device's isPrivacy
 * flag. setData replaces the list, and getView picks the icon from the device kind and its privacy
 * state. No clicks are handled here.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class KeeperplusScenesAdapter extends BaseAdapter
{
	/**
	 * Owned copy of the devices, replaced by setData and read by position in getView.
	 */
	private List<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
	private Context mContext = null;

	public KeeperplusScenesAdapter(Context context)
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
			convertView=View.inflate(mContext, R.layout.item_keeperplus_scenes, null);
			holder.device_img=(ImageView)convertView.findViewById(R.id.device_img);
			holder.device_name_tv=(TextView) convertView.findViewById(R.id.device_name_tv);
			holder.control_img=(ImageView)convertView.findViewById(R.id.control_img);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}

		final DeviceInfo mDeviceInfo=mDeviceInfoList.get(position);
		
		// The icon is chosen in two steps. Low-power devices get one family; other devices get the
		// music family when getFgSupportMusicXMLY() is 1 and a general family otherwise. Within
		// each family, isPrivacy selects the off variant, giving six icons in all.
		if (mDeviceInfo.isLowPowerDevice)
		{
			if (mDeviceInfo.isPrivacy)
			{
				holder.device_img.setImageResource(R.drawable.keeperlive_main2_menlingoff);
			}else{
				holder.device_img.setImageResource(R.drawable.keeperlive_main2_menling);
			}
		}else {
			if (mDeviceInfo.getFgSupportMusicXMLY()==1)
			{
				if (mDeviceInfo.isPrivacy)
				{
					holder.device_img.setImageResource(R.drawable.keeperlive_main2_yinyueoff);
				}else {
					holder.device_img.setImageResource(R.drawable.keeperlive_main2_yinyue);
				}
			}else {
				if (mDeviceInfo.isPrivacy)
				{
					holder.device_img.setImageResource(R.drawable.keeperlive_main2_shebeioff);
				}else {
					holder.device_img.setImageResource(R.drawable.keeperlive_main2_shebei);
				}
			}
			
		}
		
		holder.device_name_tv.setText(mDeviceInfo.nickName);
		
		// The switch shows off while privacy is on, and on otherwise.
		if (mDeviceInfo.isPrivacy)
		{
			holder.control_img.setImageResource(R.drawable.setting_switch_off);
		}else{
			holder.control_img.setImageResource(R.drawable.setting_switch_on);
		}
		
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView device_img;
		TextView device_name_tv;
		ImageView control_img;
	}

}
