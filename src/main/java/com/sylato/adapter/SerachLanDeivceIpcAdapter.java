/*
 * Feeds a list of LAN search results to a list view and marks which ones are new. The constructor
 * reads device UIDs from the search_history table once. While drawing each row, checkIsNewDevice
 * compares the row's UID against those UIDs and, failing a match, scans the device table. Rows
 * carry their own isCheck, isSelect and iscamera flags. changeCheck sets isCheck on at most one
 * row, while a tap toggles isSelect, mirrors it into the hosting activity's mSelectedCamera and
 * posts a count to the handler. The context passed in must be an AddDeivceIpcLanSearchActivity,
 * since the click handler casts to it.
 */
package com.sylato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.AddDeivceIpcLanSearchActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SerachLanDeivceIpcAdapter extends BaseAdapter {
	private List<LanSearchResult> mList = new ArrayList<LanSearchResult>();
	private String cameraName = "admin";
	private String cameraPwd = "admin";
	private Context mContext;
	private Handler mHandler;
	private boolean isNext = false;
	private int hasSelectCount = 0;
	/**
	 * UIDs from earlier searches, loaded once at construction and not refreshed afterwards; only
	 * the UID field of each entry is filled.
	 */
	private List<DeviceInfo> DeviceList_SearchHistory = Collections.synchronizedList(new ArrayList<DeviceInfo>());
	/**
	 * The what code of the messages sent to mHandler after a tap changes the selection.
	 */
	private final int SELECT_IPC_CHANGE = 1111;
	public SerachLanDeivceIpcAdapter(Context mContext, Handler handler) {
		this.mContext = mContext;
		this.mHandler = handler;
		getAllHistoryDevice();
	}
	
	/**
	 * Reads up to 1000 rows of search_history in _id order and keeps only column 1 (dev_uid); the
	 * cursor and database are closed before returning.
	 */
	private void getAllHistoryDevice() {
		DatabaseManager mManager = new DatabaseManager(mContext);
		SQLiteDatabase mDb = mManager.getReadableDatabase();
		Cursor cursor = mDb.query("search_history", new String[] { "_id", "dev_uid", "search_event_type", "search_start_time", "search_stop_time" }, null, null, null,null, "_id LIMIT 1000");
		while (cursor.moveToNext()) {
			String uid = cursor.getString(1);
			DeviceInfo mTempInfo = new DeviceInfo();
			mTempInfo.UID = uid;
			DeviceList_SearchHistory.add(mTempInfo);
		}
		cursor.close();
		mDb.close();
	}
	
	/**
	 * A UID counts as new only if it is in neither the search history nor the device table. The
	 * in-memory history is checked first, so a match there skips the database query; uid must not
	 * be null.
	 */
	private boolean checkIsNewDevice(String uid) {
		boolean isNew = true;
		for(DeviceInfo d : DeviceList_SearchHistory){
			if(uid.equals(d.UID)){
				return false;
			}
		}
		boolean hasAdd = checkCameraUid(uid);
		if(hasAdd){
			isNew = false;
		}
		return isNew;
	}

	
	
	/**
	 * Replaces the contents rather than appending. The result objects themselves are shared with
	 * the caller, so flags set on them here are visible there too.
	 */
	public void addAll(List<LanSearchResult>  list){
		mList.clear();
		for(int i = 0;i<list.size();i++){
			mList.add(list.get(i));	
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first row whose isCheck is set, or null if there is none.
	 */
	public LanSearchResult getCheckItem(){
		for(int i = 0; i<mList.size();i++){
			if(mList.get(i).isCheck){
				return mList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Sets isCheck only on nowPosition and clears it everywhere else, so a position outside the
	 * list leaves every row unchecked.
	 */
	public void changeCheck(int nowPosition){
		for(int i = 0; i<mList.size();i++){
			if(i == nowPosition){
				mList.get(i).isCheck = true;
			}else{
				mList.get(i).isCheck = false;
			}
		}
		notifyDataSetChanged();
	}
		
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position<mList.size()) {
			return mList.get(position);
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_lan_search_ipc_list,null);
			holder = new ViewHolder();
			holder.deivce_name_tv = (TextView) convertView.findViewById(R.id.deivce_name_tv);
			holder.choose_iv = (ImageView) convertView.findViewById(R.id.choose_iv);
			holder.deivce_ip_tv = (TextView) convertView.findViewById(R.id.deivce_ip_tv);
			holder.has_add_iv = (TextView) convertView.findViewById(R.id.has_add_iv);
			holder.item_root = (LinearLayout) convertView.findViewById(R.id.item_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		final LanSearchResult mSearchResult = (LanSearchResult) mList.get(position);
		holder.item_root.setVisibility(View.VISIBLE);
		if(mSearchResult!=null){
			holder.deivce_name_tv.setText(mSearchResult.UID);
			// A UID not found in the history list makes checkIsNewDevice query the device table
			// while this row is drawn.
			if(checkIsNewDevice(mSearchResult.UID)){
				holder.deivce_name_tv.setTextColor(mContext.getResources().getColor(R.color.blue_light));
			}else{
				holder.deivce_name_tv.setTextColor(Color.TRANSPARENT);
				holder.deivce_name_tv.setTextColor(mContext.getResources().getColor(R.color.txt_black));
			}
			
			// Non-camera results override the colour chosen above with red, so this check must
			// stay after that one.
			if(mSearchResult.iscamera == false){
				holder.deivce_name_tv.setTextColor(Color.TRANSPARENT);
				holder.deivce_name_tv.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			
			holder.deivce_ip_tv.setText("IP:"+mSearchResult.IP);
			// Checked rows show the has_add_iv label; the block below may make it visible again
			// for non-camera rows whatever isCheck is.
			if(mSearchResult.isCheck==true){
				holder.has_add_iv.setVisibility(View.VISIBLE);
			}else{
				holder.has_add_iv.setVisibility(View.GONE);
			}
			
			if(mSearchResult.iscamera == false){
				holder.has_add_iv.setText(mContext.getText(R.string.WuXiaoSheBei));
				holder.has_add_iv.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.has_add_iv.setVisibility(View.VISIBLE);
			}else{
				holder.has_add_iv.setText(mContext.getText(R.string.YiJia));
				holder.has_add_iv.setTextColor(mContext.getResources().getColor(R.color.bg_color_pop));
			}
			
			// The choose mark appears only for rows selected by a tap that are not also checked.
			if (mSearchResult.isSelect == true&&mSearchResult.isCheck==false) {
				holder.choose_iv.setVisibility(View.VISIBLE);
			} else {
				holder.choose_iv.setVisibility(View.GONE);
			}
		}
		
		// The listener is set again on every bind so it closes over this row's result, not the one
		// a recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSearchResult != null){
					if(!mSearchResult.iscamera){
						ToastUtils.showShort(mContext, R.string.SheBeiWuXiaoBuShiKYDSB);
						return;
					}
					// Checked rows are not toggled; only unchecked camera rows change isSelect.
					if(mSearchResult.isCheck){
						ToastUtils.showShort(mContext, R.string.GaiSheYingJiYiCunZQSRLYGBH);
					}else{
						mSearchResult.isSelect = !mSearchResult.isSelect;
						// The count is rebuilt on each tap as the number of checked rows, and the
						// message carries it plus the activity's selection size. For example, one
						// checked row and two selected cameras send 3.
						hasSelectCount = 0;
						for(LanSearchResult mmSearchResult : mList){
							if(mmSearchResult.isCheck){
								hasSelectCount++;
							}
						}
						if(mSearchResult.isSelect==true){
							((AddDeivceIpcLanSearchActivity)mContext).mSelectedCamera.add(mSearchResult);
						}else{
							((AddDeivceIpcLanSearchActivity)mContext).mSelectedCamera.remove(mSearchResult);
						}
						Message msg = new Message();
						msg.obj = hasSelectCount+((AddDeivceIpcLanSearchActivity)mContext).mSelectedCamera.size();
						msg.what = SELECT_IPC_CHANGE;
						mHandler.sendMessage(msg);
						
						notifyDataSetChanged();
					}
				}
			}
		});

		return convertView;
	}


	class ViewHolder {
		TextView deivce_name_tv,has_add_iv,deivce_ip_tv;
		ImageView choose_iv;
		LinearLayout item_root,footer_lan;
	}
	/**
	 * Scans up to 100 rows of the device table in _id order and reports whether any dev_uid equals
	 * uid, stopping at the first match. The cursor and database are closed whether or not a match
	 * was found.
	 */
	protected boolean checkCameraUid(String uid) {
		mContext.getResources();
		DatabaseManager mDatabaseManager = new DatabaseManager(mContext);
		SQLiteDatabase mDb = mDatabaseManager.getReadableDatabase();
		Cursor cursor = mDb.query("device", new String[]{"_id","dev_nickName","dev_uid","dev_name","dev_pwd","view_acc","view_pwd","event_notification","camera_channel","snapshot","ask_format_sdcard","camera_public","is_harassment"}, null, null, null, null,"_id LIMIT 100");
	  
		boolean hasAdd = false;
		while(cursor.moveToNext()){
			long id = cursor.getLong(0);
			String nickName = cursor.getString(1);
			String cameraUid = cursor.getString(2);
			String viewAcc = cursor.getString(5);
			String viewPwd = cursor.getString(6);
			int eventNotification = cursor.getInt(7);
			int cameraChannel = cursor.getInt(8);
			cursor.getBlob(9);
			cursor.getInt(10);
			cursor.getInt(11);
			cursor.getInt(12);
     	
			final DeviceInfo mDeviceInfo =  new DeviceInfo(id,cameraUid,nickName,cameraUid,viewAcc,viewPwd,"",eventNotification,cameraChannel,null);
			if(mDeviceInfo.UID.equals(uid)){
				hasAdd =true;
				break;
			}
		}
		cursor.close();
		mDb.close();
	
		return hasAdd;
	}
}
