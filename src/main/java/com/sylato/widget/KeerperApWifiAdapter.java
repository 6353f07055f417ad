/*
 * Binds KeeperApWifiInfo entries to item_wifi_list rows, each showing a name, a signal icon and a
 * lock icon. In selection mode, a row click marks only that entry as selected and redraws, which
 * turns it blue. It then hands the entry to the host activity by setting its
 * mCurSelectKeeperApWifiInfo and calling showSavePwd, and the context's class and the isVelbeVoAP
 * flag decide which activity type is used. In list mode the rows have no click handler of their
 * own.
 */
package com.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.KeeperApWifiInfo;
import com.sylato.keeperap.keerperApDeviceWifiListActivity;
import com.sylato.util.NetworkUtil;
import com.sylato.yilianap.VelbeVoApDeviceWifiListActivity;
import com.sylato.yilianap.VelbeVoSelectWifiActivity;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备热点配网时设备搜到的 Wi-Fi 列表：名称、信号、是否加密。
 * 选网模式下点一行即选中该 Wi-Fi，交给所在界面（记下选中项并填入保存的密码）；
 * 在 Wi-Fi 列表界面（setShowInWifiList(true)）点击交给 ListView 的 OnItemClickListener。
 */
public class KeerperApWifiAdapter extends BaseAdapter {
	private Context mContext;
	private List<KeeperApWifiInfo> mWifiList = new ArrayList<KeeperApWifiInfo>();
	private boolean isShowInWifiList;
	private boolean isVelbeVoAP;

	public KeerperApWifiAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<KeeperApWifiInfo> list) {
		// The given list is kept as is, not copied, and null becomes an empty list.
		mWifiList = list != null ? list : new ArrayList<KeeperApWifiInfo>();
		notifyDataSetChanged();
	}

	/** true：只列出 Wi-Fi，点击由 ListView 处理 */
	public void setShowInWifiList(boolean showInWifiList) {
		isShowInWifiList = showInWifiList;
	}

	/** true：所在界面是 VelbeVoSelectWifiActivity */
	public void isVelbeVoAP(boolean velbeVoAP) {
		// Only this flag lets selectWifi treat a VelbeVoSelectWifiActivity context as the host.
		isVelbeVoAP = velbeVoAP;
	}

	@Override
	public int getCount() {
		return mWifiList.size();
	}

	@Override
	public KeeperApWifiInfo getItem(int position) {
		return mWifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row and holder are created only when no recycled row is offered; otherwise the holder
		// is read back from the row's tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_wifi_list, null);
			holder = new ViewHolder();
			holder.wifissid = (TextView) convertView.findViewById(R.id.tv_wifi_ssid);
			holder.needPwd = (ImageView) convertView.findViewById(R.id.iv_wifi_needpwd);
			holder.level = (ImageView) convertView.findViewById(R.id.iv_wifi_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final KeeperApWifiInfo info = getItem(position);
		holder.wifissid.setText(info.mWifiName);
		holder.wifissid.setTextColor(info.isSelect && !isShowInWifiList
				? mContext.getResources().getColor(R.color.blue) : mContext.getResources().getColor(R.color.black));
		holder.level.setBackgroundResource(NetworkUtil.getWifiLevelRes(info.dwSignlLevel));
		// A dwEncType of 0 hides the lock icon, and any other value shows it.
		holder.needPwd.setVisibility(info.dwEncType == 0 ? View.GONE : View.VISIBLE);

		if (isShowInWifiList) {
			// setOnClickListener makes a view clickable even with null, and a recycled row may
			// still carry the selection-mode handler. setClickable(false) follows so the tap
			// reaches the ListView's OnItemClickListener.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectWifi(info);
				}
			});
		}
		return convertView;
	}

	private void selectWifi(KeeperApWifiInfo info) {
		for (KeeperApWifiInfo item : mWifiList) {
			// The comparison is by identity, so exactly the clicked entry stays selected even when
			// two entries share a name.
			item.isSelect = item == info;
		}
		notifyDataSetChanged();
		// The checks run in order, and a context matching none of the three types gets only the
		// highlight.
		if (isVelbeVoAP && mContext instanceof VelbeVoSelectWifiActivity) {
			VelbeVoSelectWifiActivity activity = (VelbeVoSelectWifiActivity) mContext;
			activity.mCurSelectKeeperApWifiInfo = info;
			activity.showSavePwd();
		} else if (mContext instanceof VelbeVoApDeviceWifiListActivity) {
			VelbeVoApDeviceWifiListActivity activity = (VelbeVoApDeviceWifiListActivity) mContext;
			activity.mCurSelectKeeperApWifiInfo = info;
			activity.showSavePwd();
		} else if (mContext instanceof keerperApDeviceWifiListActivity) {
			keerperApDeviceWifiListActivity activity = (keerperApDeviceWifiListActivity) mContext;
			activity.mCurSelectKeeperApWifiInfo = info;
			activity.showSavePwd();
		}
	}

	private class ViewHolder {
		TextView wifissid;
		ImageView needPwd;
		ImageView level;
	}
}
