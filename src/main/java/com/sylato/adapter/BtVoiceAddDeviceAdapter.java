/*
 * Backs a list of devices where each row shows the nickname, a tab, a localized online or offline
 * label, and a radio button that mirrors the device's isSelected flag. Tapping a row flips
 * isSelected directly on the shared DeviceInfo object and redraws, so the caller reads the
 * selection back from the same objects it passed to setData. Rows whose device has offline set
 * only show a toast.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class BtVoiceAddDeviceAdapter extends BaseAdapter{

	private Context mContext;	
	/**
	 * Owned by the adapter: setData copies the elements in, so the caller's list object is not
	 * kept, though the DeviceInfo objects themselves are shared.
	 */
	private List<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
	
	public BtVoiceAddDeviceAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public void setData(List<DeviceInfo> list){
		mDeviceInfoList.clear();
		mDeviceInfoList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDeviceInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; recycled rows reuse the
		// ViewHolder stored as their tag.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_devicelist_sendvoice, null);
			holder = new ViewHolder();
			holder.deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.checkState = (RadioButton) convertView.findViewById(R.id.rb_state);			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
				
		final DeviceInfo device = (DeviceInfo) getItem(position);
		// INVISIBLE rather than GONE keeps the radio button's space, so names line up across
		// online and offline rows.
		if (device.online) {
			holder.checkState.setVisibility(View.VISIBLE);
			holder.deviceName.setText(device.nickName + "\t(" + mContext.getString(R.string.ZaiXian) + ")");

		} else {
			holder.checkState.setVisibility(View.INVISIBLE);
			holder.deviceName.setText(device.nickName + "\t(" + mContext.getString(R.string.LiXian) + ")");
		}
		
		// Both states are set explicitly because a recycled row still carries the checked state of
		// whatever device it showed before.
		if(device.isSelected){
			holder.checkState.setChecked(true);
		}else{
			holder.checkState.setChecked(false);
		}
				
		// A fresh listener is attached on every bind so it refers to the device now shown, not the
		// one the recycled view held earlier.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (device.offline) {
					ToastUtils.showShort(mContext, mContext.getText(R.string.DangQianSheBeiBuZaiX));
				} else {
					device.isSelected = !device.isSelected;
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
    class ViewHolder
    {
        TextView deviceName;
        LinearLayout voice_add_device_ll;
        LinearLayout device_onlie_ll;
		View divider_iv;
		RadioButton checkState;
    }

}
