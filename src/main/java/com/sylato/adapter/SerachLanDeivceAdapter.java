/*
 * Lists NVR results from a LAN scan, one row per result, showing the UID and IP. Results whose UID
 * MainCameraFragment.CheckgetexistDevice reports as known are flagged isCheck and shown as already
 * added. UIDs found neither in the stored search history nor in the device table are coloured blue
 * as new. Tapping a row that is not already added toggles its isSelect flag and adds it to or
 * removes it from the host activity's mSelectedCamera list. It then sends a SELECT_NVR_CHANGE
 * message with a count to the handler. The click handler casts the context to
 * AddDeivceLanSearchActivity, so the adapter must be built with that activity for taps to work.
 */
package com.sylato.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.tutk.IOTC.LanSerchNVRResult;
import com.sylato.AddDeivceLanSearchActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 扫描LanSearch的设备
 *
 */
public class SerachLanDeivceAdapter extends BaseAdapter {
	private Context mContext;
	private List<LanSerchNVRResult> mList = new ArrayList<LanSerchNVRResult>();
	private String cameraName = "admin";
	private String cameraPwd = "admin";
	private Handler mHandler;
	private boolean isNext = false;
	private final int SELECT_NVR_CHANGE = 2009;
	private List<LanSearchResult> mSelectedCamera = new ArrayList<>(); // 存放被选中的Camera
	/**
	 * Wrapped with Collections.synchronizedList, so single add calls on it are synchronized. It is
	 * filled once from the database in the constructor.
	 */
	private List<DeviceInfo> DeviceList_SearchHistory = Collections.synchronizedList(new ArrayList<DeviceInfo>()); // 搜索设备的历史记录
	private int hasSelectCount = 0;

	public SerachLanDeivceAdapter(Context context,
								  Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		getAllHistoryDevice();
	}
	/**
	 * Reads up to 1000 search_history rows ordered by _id and keeps only the dev_uid column as
	 * bare DeviceInfo objects. It runs once, in the constructor, so history written later is not
	 * seen by this adapter.
	 */
	private void getAllHistoryDevice(){

		DatabaseManager dbManager = new DatabaseManager(mContext);
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor cursor = db.query("search_history", new String[]{"_id", "dev_uid", "search_event_type", "search_start_time", "search_stop_time"}, null, null, null, null, "_id LIMIT 1000");
		String uid;
		DeviceInfo deviceInfo;

		while (cursor.moveToNext()) {
			uid = cursor.getString(1);

			deviceInfo = new DeviceInfo();
			deviceInfo.UID = uid;
			DeviceList_SearchHistory.add(deviceInfo);

		}
		cursor.close();
		db.close();
	}

	/**
	 * A UID counts as new only when it is in neither the search history nor the device table. Each
	 * call runs a database query through checkCameraUid, and getView calls this for every row it
	 * binds.
	 */
	private boolean checkIsNewDevice(String uid){
		//查询搜索历史记录（搜索过但是没有添加过的）
		for(DeviceInfo deviceInfo : DeviceList_SearchHistory){
			if(uid.equals(deviceInfo.UID)){
				return false;
			}
		}

		//在设备列表中的不是新设备
		if(checkCameraUid(uid)){
			return false;
		}
		return true;
	}

	/**
	 * Sets isCheck on the passed result objects themselves, so the caller's objects are changed
	 * too.
	 */
	public void addAll(List<LanSerchNVRResult> mList2) {
		mList.clear();
		for(int i =0;i<mList2.size(); i++) {
			LanSerchNVRResult lanSearchResult = mList2.get(i);

			if (MainCameraFragment.CheckgetexistDevice(lanSearchResult.UID)) {
				lanSearchResult.isCheck = true;
			} else {
				lanSearchResult.isCheck = false;
			}
			mList.add(lanSearchResult);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the first result flagged isCheck, or null when none is flagged or the list is empty.
	 */
	public LanSerchNVRResult getCheckItem() {
		for(int i =0;i<mList.size(); i++) {
			if(mList.get(i).isCheck){
				return mList.get(i);
			}
		}
		return null;

	}
	//更改原始数据
	public void changeCheck(int p) {

		// Leaves exactly the item at p flagged isCheck and clears all others. A p outside the list
		// clears every flag.
		for(int i=0;i<mList.size();i++){
			if(i ==p){
				mList.get(i).isCheck = true;
			}
			else {
				mList.get(i).isCheck = false;
			}
		}
		notifyDataSetChanged();
		return;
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
			
			convertView = View.inflate(mContext, R.layout.item_deivce_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.deivce_name_tv = (TextView) convertView
					.findViewById(R.id.deivce_name_tv);
			viewHolder.choose_iv = (ImageView) convertView
					.findViewById(R.id.choose_iv);
			viewHolder.final_divider = convertView
					.findViewById(R.id.final_divider);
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
		// Only the last row shows the bottom divider. Every other row hides it again, because
		// recycled rows may have shown it.
		if (position == mList.size() - 1) {
			viewHolder.final_divider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.final_divider.setVisibility(View.GONE);
		}
		
		final LanSerchNVRResult mSearchResult = mList.get(position);

		
		viewHolder.item_root.setVisibility(View.VISIBLE);
		if (mSearchResult != null) {
			viewHolder.deivce_name_tv.setText(mSearchResult.UID);
			// For example, a UID that is in search_history is drawn in txt_black even if it is
			// absent from the device table.
			if(checkIsNewDevice(mSearchResult.UID)){
				viewHolder.deivce_name_tv.setTextColor(mContext.getResources().getColor(R.color.blue_light));
			}else {
				viewHolder.deivce_name_tv.setTextColor(0);
				viewHolder.deivce_name_tv.setTextColor(mContext.getResources().getColor(R.color.txt_black));
			}
			viewHolder.deivce_ip_tv.setText("IP:"+mSearchResult.IP);
			// Rows for devices that are already present show the "added" label in place of the
			// choice icon.
			if(mSearchResult.isCheck){
				viewHolder.has_add_iv.setVisibility(View.VISIBLE);
				viewHolder.choose_iv.setVisibility(View.GONE);
			}else {
				viewHolder.has_add_iv.setVisibility(View.GONE);
				viewHolder.choose_iv.setVisibility(View.VISIBLE);
			}

			if (mSearchResult.isSelect) {
				viewHolder.choose_iv.setImageResource(R.drawable.guide_btn_choose);
			} else {
				viewHolder.choose_iv.setImageResource(R.drawable.guide_btn_choose_un);
			}
			
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSearchResult != null) {
					if(mSearchResult.isCheck){
						// Already-present devices cannot be selected, so the tap only shows a
						// toast.
						ToastUtils.showShort(mContext,R.string.GaiSheYingJiYiCunZQSRLYGBH);
					}else {
						// 点击开始选中
						mSearchResult.isSelect = !mSearchResult.isSelect;
						
						// The count is rebuilt from the isCheck flags, not from isSelect. The
						// message carries that count plus the size of the activity's selection.
						// Example: 2 present devices and 1 newly selected row give 2 + 1 = 3.
						hasSelectCount = 0;
						for (LanSerchNVRResult dev : mList){
							if (dev.isCheck){
								hasSelectCount++;
							}
						}
						if(mSearchResult.isSelect){
							((AddDeivceLanSearchActivity)mContext).mSelectedCamera.add(mSearchResult);
						}else {
							((AddDeivceLanSearchActivity)mContext).mSelectedCamera.remove(mSearchResult);
						}
						Message msg = new Message();
						msg.obj = hasSelectCount+((AddDeivceLanSearchActivity)mContext).mSelectedCamera.size();
						msg.what = SELECT_NVR_CHANGE;
						mHandler.sendMessage(msg);
						// Redraws the rows so the choice icon reflects the toggled isSelect flag.
						SerachLanDeivceAdapter.this.notifyDataSetChanged();
					}
				}
			}
		});
		
		
		return convertView;
	}

	class ViewHolder {
		TextView deivce_name_tv;
		TextView deivce_ip_tv;
		View final_divider;
		ImageView choose_iv;
		TextView has_add_iv;
		LinearLayout item_root;
		LinearLayout footer_lan;
	}
	


	/**
	 * Works like the device lookup in SerachIPCLanDeivceAdapter, but checks up to 100 rows ordered
	 * by _id and reads camera_channel for the channel value. It returns true at the first row
	 * whose built DeviceInfo has the given UID.
	 */
	protected boolean checkCameraUid(String uid) {
		mContext.getResources();
		DatabaseManager dbManager = new DatabaseManager(mContext);
		SQLiteDatabase db = dbManager.getReadableDatabase();
		String DBUseTable = "device";
		Cursor cursor = db.query(DBUseTable, new String[] {"_id", "dev_nickName", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification","camera_channel", "snapshot", "ask_format_sdcard", "camera_public", "is_harassment"}, null, null, null, null, "_id LIMIT 100");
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

			if (item.UID.equals(uid)) {
				find_exist = true;
				break;
			}
		}
		// Both the cursor and the database are closed on every path, including an early break on a
		// match.
		cursor.close();
		db.close();
		return find_exist;
	}

}
