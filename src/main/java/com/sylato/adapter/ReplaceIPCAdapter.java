/*
 * Lists DeviceInfo entries in two forms chosen by isSave. An unsaved entry shows its IP string and
 * the ip_tv view. A saved entry instead shows its nickname with a channel number and the
 * has_add_iv view. addAll replaces the list and triggers a redraw, and rows are reused through the
 * holder kept in each view's tag.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class ReplaceIPCAdapter extends BaseAdapter {
	private Context mContext;
	private List<DeviceInfo> mList = new ArrayList<DeviceInfo>();
	private String cameraName = "admin";
	private String cameraPwd = "admin";
	private boolean isNext = false;
	

	public ReplaceIPCAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Clears before adding, so each call replaces the previous contents; the argument must be
	 * non-null.
	 */
	public void addAll(List<DeviceInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		View view = null;
		// A fresh row is inflated only when no recycled view is offered. Otherwise the recycled
		// view is returned with its stored holder.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_replace_ipc, null);
			mHolder = new ViewHolder();
			mHolder.has_add_iv = (TextView) view.findViewById(R.id.has_add_iv);
			mHolder.deivce_ip_tv = (TextView) view.findViewById(R.id.deivce_ip_tv);
			mHolder.final_divider = (View) view.findViewById(R.id.final_divider);
			mHolder.ip_tv = (TextView) view.findViewById(R.id.ip_tv);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (ViewHolder) view.getTag();
		}
		
		final DeviceInfo mDevice = mList.get(position);
		// Exactly one of the two views is visible after each bind, since a recycled row may come
		// from the other state.
		if (mDevice.isSave()) {
			mHolder.ip_tv.setVisibility(View.GONE);
			mHolder.has_add_iv.setVisibility(View.VISIBLE);
		}else {
			mHolder.ip_tv.setVisibility(View.VISIBLE);
			mHolder.has_add_iv.setVisibility(View.GONE);
		}
		
		if (mDevice != null) {
			if (!mDevice.isSave()) { // 扫描到的IP 还没有动规划
				mHolder.deivce_ip_tv.setText(mDevice.getNvrIpStr());
			} else {
				// The stored channel index is shown plus one, so index 0 appears as 1.
				mHolder.deivce_ip_tv.setText(mDevice.nickName + "(" + mContext.getString(R.string.TongDao) + (mDevice.getiChannel() + 1) + ")");
			}
		}
		return view;
	}

	class ViewHolder {
		TextView deivce_ip_tv;
		TextView ip_tv;
		View final_divider;
		TextView has_add_iv;
		TextView deivce_name_tv;
		ImageView choose_iv;
		LinearLayout item_root;
		LinearLayout footer_lan;
	}

}
