/*
 * Shows devices found on the LAN as rows with their IP address and a choice marker. Rows for
 * devices already saved show an "added" label instead of the choice icon. The caller replaces the
 * whole list through addAll. checkCameraUid separately reads the local device table and reports
 * whether a device with the given UID is stored. It opens and closes its own database handle on
 * every call.
 */
package com.sylato.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描LanSearch的设备
 *
 */
public class SerachIPCLanDeivceAdapter extends BaseAdapter {
	private Context mContext;
	private List<DeviceInfo> mList = new ArrayList<DeviceInfo>();
	private String cameraName = "admin";
	private String cameraPwd = "admin";
	private Handler mHandler;
	private boolean isNext = false;
	private final int SELECT_NVR_CHANGE = 2009;
	
	public SerachIPCLanDeivceAdapter(Context context,
			Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
	}

	/**
	 * Clears the list before copying, so each call replaces the list and never merges with it. The
	 * row views are then redrawn.
	 */
	public void addAll(List<DeviceInfo> mList2) {
		mList.clear();
		mList.addAll(mList2);
		this.notifyDataSetChanged();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			
			convertView = View.inflate(mContext, R.layout.item_deivce_list2,
					null);
			viewHolder = new ViewHolder();
			viewHolder.deivce_name_tv = (TextView) convertView
					.findViewById(R.id.deivce_name_tv);
			viewHolder.choose_iv = (ImageView) convertView
					.findViewById(R.id.choose_iv);
			viewHolder.deivce_ip_tv = (TextView) convertView
					.findViewById(R.id.deivce_ip_tv);
			viewHolder.has_add_iv = (TextView) convertView
					.findViewById(R.id.has_add_iv);
			viewHolder.item_root = (LinearLayout) convertView
					.findViewById(R.id.item_root);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DeviceInfo mSearchResult = mList.get(position);

		
		// The row is set visible on every bind, since a recycled row may carry an earlier
		// visibility.
		viewHolder.item_root.setVisibility(View.VISIBLE);
		// A null entry leaves the row showing the text and icons of whatever it displayed before.
		if (mSearchResult != null) {
			viewHolder.deivce_ip_tv.setText(mSearchResult.getNvrIpStr());
			// Saved devices get the label in place of the choice icon, so they cannot show a
			// selection.
			if(mSearchResult.isSave()){
				viewHolder.has_add_iv.setVisibility(View.VISIBLE);
				viewHolder.choose_iv.setVisibility(View.GONE);
			}else {
				viewHolder.has_add_iv.setVisibility(View.GONE);
				viewHolder.choose_iv.setVisibility(View.VISIBLE);
			}

			// The icon image follows isIPCSelect even while the icon is hidden, so it is correct
			// if the row later becomes unsaved.
			if (mSearchResult.isIPCSelect) {
				viewHolder.choose_iv.setImageResource(R.drawable.guide_btn_choose);
			} else {
				viewHolder.choose_iv.setImageResource(R.drawable.guide_btn_choose_un);
			}
			
		}
		
		
		return convertView;
	}

	class ViewHolder {
		TextView deivce_name_tv;
		TextView deivce_ip_tv;
		ImageView choose_iv;
		TextView has_add_iv;
		LinearLayout item_root;
		LinearLayout footer_lan;
	}
	


	/**
	 * Returns true as soon as any row of the device table has the given UID. Only the first 50
	 * rows by _id are checked, so a device stored beyond them reads as absent.
	 */
	protected boolean checkCameraUid(String uid) {
		mContext.getResources();
		DatabaseManager dbManager = new DatabaseManager(mContext);
		SQLiteDatabase db = dbManager.getReadableDatabase();
		String DBUseTable = "device";
		// "_id LIMIT 50" is passed as the ORDER BY argument, so the rows are sorted by _id and
		// capped at 50.
		Cursor cursor = db.query(DBUseTable, new String[] {"_id", "dev_nickName", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification","adddevice_time", "snapshot", "ask_format_sdcard", "camera_public", "is_harassment"}, null, null, null, null, "_id LIMIT 50");
		boolean find_exist = false;
		while (cursor.moveToNext()) {
			long dbid = cursor.getLong(0);
			String nick = cursor.getString(1);
			String uuid = cursor.getString(2);
			String acc = cursor.getString(5);
			String pwd = cursor.getString(6);
			int event = cursor.getInt(7);
			int channel = cursor.getInt(8);
			byte[] sshot = cursor.getBlob(9);
			int sdcard = cursor.getInt(10);
			int camera_public = cursor.getInt(11);
			int is_harassment = cursor.getInt(12);
			DeviceInfo item = new DeviceInfo(dbid, uuid, nick, uuid, acc, pwd, "", event, channel, null);

			// Compares the UID of the DeviceInfo built from the row with the argument, and the
			// break stops the scan at the first match.
			if (item.UID.equals(uid)) {
				find_exist = true;
				break;
			}
		}
		// Runs after the loop whether or not a match ended it early, so both the cursor and the
		// database are closed on every path.
		cursor.close();
		db.close();
		return find_exist;
	}

}
