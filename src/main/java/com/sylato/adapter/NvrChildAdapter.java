/*
 * Lists DeviceInfo entries, each row showing the nickname with its channel index and a text for
 * the entry's record type. addAll replaces the whole list rather than appending to it, then
 * triggers a redraw. getView reuses recycled rows through the holder kept in the view's tag.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class NvrChildAdapter extends BaseAdapter {
	private Context mContext;
	private List<DeviceInfo> mNvrDeviceList = new ArrayList<DeviceInfo>();
	public NvrChildAdapter(Context context) {
		this.mContext = context;
	}
	/**
	 * Despite the name, this clears first, so each call replaces the previous contents rather than
	 * extending them. The argument must be non-null.
	 */
	public void addAll(List<DeviceInfo> list) {
		mNvrDeviceList.clear();
		mNvrDeviceList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mNvrDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNvrDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if(convertView==null){
			convertView = View.inflate(mContext, R.layout.item_setting_nvr_child, null);
			mHolder = new ViewHolder();
			mHolder.nvr_child_name_tv = (TextView) convertView.findViewById(R.id.nvr_child_name_tv);
			mHolder.nvr_child_record_model_tv = (TextView) convertView.findViewById(R.id.nvr_child_record_model_tv);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}

		DeviceInfo dev = mNvrDeviceList.get(position);
		// The channel index is shown as stored, with no offset. For example, nickname "Cam" on
		// channel 2 becomes "Cam(" plus the channel label plus "2)".
		mHolder.nvr_child_name_tv.setText(dev.nickName + "(" + mContext.getString(R.string.TongDao) + dev.getiChannel() + ")" );
		String recodeType = "";
		// Record types 0 to 6 each map to one string resource. Any other value leaves the text
		// empty, which also clears text left over on a recycled row.
		switch (dev.getRecodeTypeForNvr()) {
		case 0:
			recodeType = mContext.getString(R.string.GuanBi);
			break;
		case 1:
			recodeType = mContext.getString(R.string.YiDongZhenCe);
			break;
		case 2:
			recodeType = mContext.getString(R.string.BaoJingLuXiang);
			break;
		case 3:
			recodeType = mContext.getString(R.string.YiDongHeBaoJing);
			break;
		case 4:
			recodeType = mContext.getString(R.string.QuanTianHouHeYiDong);
			break;
		case 5:
			recodeType = mContext.getString(R.string.QuanTianHouHeBaoJing);
			break;
		case 6:
			recodeType = mContext.getString(R.string.QuanTianHou);
			break;
		default:
			break;
		}
		mHolder.nvr_child_record_model_tv.setText(recodeType);
		
		return convertView;
	}
	class ViewHolder{
		TextView nvr_child_name_tv;
		TextView nvr_child_record_model_tv;
	}

}
