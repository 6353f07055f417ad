/*
 * Shows a device's stored alarm log as a list, with tabs that lead to other views of the same
 * device. onCreate reads the device UID from the intent, looks up its DeviceInfo and builds the
 * views. It then loads log rows from the local database into dataList, which backs the list
 * adapter, and switches between the list and an empty placeholder. mStringMap and dataList are
 * kept across reloads, so tapping the first tab again skips rows already shown. The other two tabs
 * only open separate activities, and only when the device was found.
 */
package com.sylato;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.adapter.ListAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.AlarmLogBean;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DataBaseHelper;
import com.sylato.fragment.MainCameraFragment;
import com.wise.brasalix.R;
import com.velbevo.VelbevoDoorBellOSSInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllKindsOfLogActivity extends BaseActivity implements View.OnClickListener {

	private String mDevUID;
	private DeviceInfo mDeviceInfo;
	private FrameLayout event_playback_empty_fl;
	// 消息记录+历史事件+云消息
	private RelativeLayout xiaoxi_jilu_rel, shijian_jilu_rel, yun_xiaoxi_rel;
	// 消息记录+历史事件+云消息
	private View xiaoxi_jilu_line, shijian_jilu_line, yun_xiaoxi_line;
	// 消息记录+历史事件+云消息
	private TextView xiaoxi_jilu_tv, shijian_jilu_tv, yun_xiaoxi_tv;
	private ListView push_management_msg_lv;
	private List<AlarmLogBean> dataList = new ArrayList<AlarmLogBean>();
	private HashMap<String, String> mStringMap = new HashMap<String, String>();
	private ListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_kinds_of_log);
		// The UID is used both to find the device and to filter the database query in initData.
		mDevUID = getIntent().getStringExtra("uid");
		// mDeviceInfo is null-checked before every use below: when it is absent the cloud tab
		// stays hidden and the history and cloud taps do nothing.
		mDeviceInfo = MainCameraFragment.getexistDevice(mDevUID);
		initView();
		// initView must run first because initData hands the rows to mAdapter, which initView
		// creates.
		initData();
		checkDataView(dataList);
	}

	/**
	 * Initializing Views
	 */
	public void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("" + getString(R.string.RiZhi));
		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllKindsOfLogActivity.this.finish();
			}
		});
		findViewById(R.id.title_line).setVisibility(View.GONE);
		event_playback_empty_fl = (FrameLayout) findViewById(R.id.event_playback_empty_fl);
		// 消息记录+历史事件+云消息
		xiaoxi_jilu_rel = (RelativeLayout) findViewById(R.id.xiaoxi_jilu_rel);
		shijian_jilu_rel = (RelativeLayout) findViewById(R.id.shijian_jilu_rel);
		yun_xiaoxi_rel = (RelativeLayout) findViewById(R.id.yun_xiaoxi_rel);
		xiaoxi_jilu_line = findViewById(R.id.xiaoxi_jilu_line);
		shijian_jilu_line = findViewById(R.id.shijian_jilu_line);
		yun_xiaoxi_line = findViewById(R.id.yun_xiaoxi_line);
		xiaoxi_jilu_tv = (TextView) findViewById(R.id.xiaoxi_jilu_tv);
		shijian_jilu_tv = (TextView) findViewById(R.id.shijian_jilu_tv);
		yun_xiaoxi_tv = (TextView) findViewById(R.id.yun_xiaoxi_tv);
		xiaoxi_jilu_rel.setOnClickListener(this);
		shijian_jilu_rel.setOnClickListener(this);
		yun_xiaoxi_rel.setOnClickListener(this);
		// The cloud-message tab appears only for a known device whose getFgSupportOssServer()
		// returns exactly 1; otherwise GONE removes it from the layout entirely.
		if (null != mDeviceInfo && 1 == mDeviceInfo.getFgSupportOssServer()) {
			yun_xiaoxi_rel.setVisibility(View.VISIBLE);
		} else {
			yun_xiaoxi_rel.setVisibility(View.GONE);
		}
		TextPaint textPaint = xiaoxi_jilu_tv.getPaint();
		// Each underline is sized to its label's measured text width plus 20 pixels; for example a
		// label measuring 84.7 px is truncated to 84, giving a 104 px underline.
		int with1 = (int) Layout.getDesiredWidth(xiaoxi_jilu_tv.getText().toString(), 0, xiaoxi_jilu_tv.getText().length(), textPaint);
		xiaoxi_jilu_line.getLayoutParams().width = with1 + 20;
		TextPaint textPaint1 = shijian_jilu_tv.getPaint();
		int with2 = (int) Layout.getDesiredWidth(shijian_jilu_tv.getText().toString(), 0, shijian_jilu_tv.getText().length(), textPaint1);
		shijian_jilu_line.getLayoutParams().width = with2 + 20;
		TextPaint textPaint2 = yun_xiaoxi_tv.getPaint();
		int with3 = (int) Layout.getDesiredWidth(yun_xiaoxi_tv.getText().toString(), 0, yun_xiaoxi_tv.getText().length(), textPaint2);
		yun_xiaoxi_line.getLayoutParams().width = with3 + 20;
		// Only the first tab's underline stays visible at start, marking the local log as
		// selected.
		shijian_jilu_line.setVisibility(View.GONE);
		yun_xiaoxi_line.setVisibility(View.GONE);
		// 消息记录ListView
		push_management_msg_lv = (ListView) findViewById(R.id.push_management_msg_lv);
		// 消息记录适配器
		mAdapter = new ListAdapter(this);
		push_management_msg_lv.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both collections are emptied and then dropped so the rows and keys are not held after
		// the activity ends.
		mStringMap.clear();
		dataList.clear();
		mStringMap = null;
		dataList = null;
	}

	/**
	 * 根据数据是否为空切换列表与空视图
	 * 
	 * @param dataList
	 */
	private void checkDataView(List<AlarmLogBean> dataList) {
		if (dataList.size() == 0) {
			push_management_msg_lv.setVisibility(View.GONE);
			event_playback_empty_fl.setVisibility(View.VISIBLE);
		} else {
			push_management_msg_lv.setVisibility(View.VISIBLE);
			event_playback_empty_fl.setVisibility(View.GONE);
		}
	}

	/**
	 * 得到DataBase中的Log Data数据
	 */
	private void initData() {
		DataBaseHelper db = DataBaseHelper.getInstance(UbiaApplication.getInstance().getApplicationContext());

		AlarmLogBean logBean = null;
		// Every cursor row is counted, duplicates included, and only the first 300 can be added;
		// rows after that are not added.
		Cursor cursor = db.queryAllAlarmLog(mDevUID);
		int i = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				i++;
				if (i <= 300) {
					String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					String id = cursor.getString(cursor.getColumnIndex("did"));
					logBean = new AlarmLogBean();
					logBean.setContent(content);
					logBean.setCreatetime(createtime);
					// A row is skipped when an earlier row had the same createtime and did with
					// equal content; the key is a plain concatenation, so createtime "12:00" with
					// did "7" gives "12:007". Because mStringMap survives between calls, a reload
					// from the first tab skips rows already in dataList instead of appending them
					// twice.
					if (mStringMap.get(createtime + id) != null) {
						if (content.equals(mStringMap.get(createtime + id))) {
							continue;
						}
					}
					mStringMap.put(createtime + id, content);
					dataList.add(logBean);
				} else {
					String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
				}
			}
			// The cursor and database are closed only when a cursor came back; with a null cursor
			// nothing is read and the adapter still receives the current list.
			cursor.close();
			db.close();
		}
		mAdapter.setData(dataList);
	}

	/**
	 * Click Method
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.xiaoxi_jilu_rel:
			shijian_jilu_line.setVisibility(View.GONE);
			xiaoxi_jilu_line.setVisibility(View.VISIBLE);
			yun_xiaoxi_line.setVisibility(View.GONE);
			initData();
			checkDataView(dataList);
			break;
		case R.id.shijian_jilu_rel:
			// The history and cloud tabs pass the device UID under both "uid" and "dev_uid" plus
			// its UUID, and open without a transition animation.
			bundle = new Bundle();
			if (null != mDeviceInfo) {
				bundle.putString("uid", mDeviceInfo.UID);
				bundle.putString("dev_uid", mDeviceInfo.UID);
				bundle.putString("dev_uuid", mDeviceInfo.UUID);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(AllKindsOfLogActivity.this, KannskyDoorbellHistoryEventActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.yun_xiaoxi_rel:
			bundle = new Bundle();
			if (null != mDeviceInfo) {
				bundle.putString("uid", mDeviceInfo.UID);
				bundle.putString("dev_uid", mDeviceInfo.UID);
				bundle.putString("dev_uuid", mDeviceInfo.UUID);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(this, VelbevoDoorBellOSSInfoActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.left_ll:
			finish();
			break;
		}
	}

}
