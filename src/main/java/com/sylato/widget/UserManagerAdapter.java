/*
 * Binds a list of users to recycled rows that show each name and login count. setData replaces the
 * list and refreshes the rows. A holder cached on each row avoids repeated view lookups.
 */
package com.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylato.bean.SmartHomeUserInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备用户列表（在线、待审核、暂离）：用户名和登录的手机数；左滑菜单由 SlidingMenuListView 提供
 */
public class UserManagerAdapter extends BaseAdapter {
	private Context mContext;
	private List<SmartHomeUserInfo> mUserList = new ArrayList<SmartHomeUserInfo>();

	public UserManagerAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<SmartHomeUserInfo> list) {
		// Keeps the caller's list object itself, not a copy, so later changes to that list need
		// notifyDataSetChanged to show. Null becomes an empty list.
		mUserList = list != null ? list : new ArrayList<SmartHomeUserInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public SmartHomeUserInfo getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.widget_item_user_manager, null);
			holder = new ViewHolder();
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_manager_name_tv);
			holder.login_num_tv = (TextView) convertView.findViewById(R.id.user_manager_login_num_tv);
			// The holder travels on the view's tag, so a recycled view reuses the TextViews
			// already found.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SmartHomeUserInfo info = getItem(position);
		holder.user_name_tv.setText(info.getcUserName());
		// The login count is formatted into the DengLuShuLiang string resource.
		holder.login_num_tv.setText(mContext.getString(R.string.DengLuShuLiang, info.getbLoginNums()));
		return convertView;
	}

	private class ViewHolder {
		TextView user_name_tv;
		TextView login_num_tv;
	}
}
