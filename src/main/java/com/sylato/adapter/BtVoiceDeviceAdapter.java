/*
 * Shows a list of device name strings followed by one extra trailing row that acts as an add
 * button, and forwards taps to a BtVoiceAddDeviceInterface set by the owner. Tapping the trailing
 * row calls BtAddDevice, tapping a name calls editAddDevice with that name, and long-pressing a
 * name calls longDevice with it. Until an interface is set, taps are ignored.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sylato.widget.AlwaysMarqueeTextView;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class BtVoiceDeviceAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDeviceInfoList = new ArrayList<String>();
	/**
	 * Optional callback; every call site checks it for null, so events before
	 * setBtVoiceAddDeviceInterface is called are dropped.
	 */
	private BtVoiceAddDeviceInterface mBtVoiceAddDeviceInterface;
	public BtVoiceDeviceAdapter(Context context) {
		this.mContext = context;
	}

	public void setBtVoiceAddDeviceInterface(BtVoiceAddDeviceInterface mBtVoiceAddDeviceInterface) {
		this.mBtVoiceAddDeviceInterface = mBtVoiceAddDeviceInterface;
	}

	public void setData(List<String> listDevice) {
		mDeviceInfoList.clear();
		mDeviceInfoList.addAll(listDevice);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// One more than the name count to make room for the add row: three names give a count of
		// 4, with position 3 as the add row, and an empty list still yields the single add row.
		return mDeviceInfoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add row has no string, so its position, boxed as an Integer, is returned instead;
		// callers must not cast every item to String.
		return (position < mDeviceInfoList.size()) ? mDeviceInfoList.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the adapter's live list, so changes made through it are not drawn until
	 * notifyDataSetChanged is called.
	 */
	public List<String> getDeviceInfoList() {
		return mDeviceInfoList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bt_music, null);
			holder = new ViewHolder();
			holder.deviceName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.song_name_tv);
			holder.bt_voice_add_device_ll = (LinearLayout) convertView.findViewById(R.id.bt_voice_add_device_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add row is the one whose position equals the name count; it shows the add layout and
		// hides the name text, while name rows do the reverse.
		if (position == mDeviceInfoList.size()) {
			holder.bt_voice_add_device_ll.setVisibility(View.VISIBLE);
			holder.deviceName.setVisibility(View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == mDeviceInfoList.size()) {
						if(mBtVoiceAddDeviceInterface!=null){
							mBtVoiceAddDeviceInterface.BtAddDevice();
						}
					} 
				}
			});
		} else {
			holder.bt_voice_add_device_ll.setVisibility(View.GONE);
			holder.deviceName.setVisibility(View.VISIBLE);
			final String mDeviceInfo = mDeviceInfoList.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == mDeviceInfoList.size()) {					
						if(mBtVoiceAddDeviceInterface!=null){
							mBtVoiceAddDeviceInterface.BtAddDevice();
						}
					} else {			
						if(mBtVoiceAddDeviceInterface!=null){
							mBtVoiceAddDeviceInterface.editAddDevice(mDeviceInfo);
						}
					}
				}
			});		

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(mBtVoiceAddDeviceInterface!=null){
						mBtVoiceAddDeviceInterface.longDevice(mDeviceInfo);
					}
					// Returning true consumes the long press so the ordinary click listener does
					// not also fire.
					return true;
				}
			});
			holder.deviceName.setText(mDeviceInfo);
		}

		return convertView;
	}

	class ViewHolder {
		AlwaysMarqueeTextView deviceName;
		LinearLayout bt_voice_add_device_ll;
	}

	public interface BtVoiceAddDeviceInterface {	
		void BtAddDevice();
		void editAddDevice(String name);
		void longDevice(String name);

	}

}
