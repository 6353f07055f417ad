/*
 * Lists devices returned by a search and lets the user pick one to add. onCreate reads the
 * searchType extra, defaulting to WIFI_SEARCH_TYPE, then sets the title and starts the matching
 * search. The Wi-Fi search runs as an AsyncTask whose result array replaces the contents of
 * mDeviceSearchResult, the same list DeviceAdapter reads. Tapping a row starts AddDeviceActivity
 * for that result, and an OK reply is passed back to this activity's caller before it finishes.
 */
package com.sylato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceSearchResult;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备搜索界面
 * 
 */
public class DeviceListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * 局域网WIFI搜索方式
	 */
	public static final int WIFI_SEARCH_TYPE = 0;
	/**
	 * 蓝牙搜索方式
	 */
	public static final int BLUETOOTH_SEARCH_TYPE = 1;
	private DeviceAdapter mAdapter;
	private ListView mListView;// 设备列表View
	private TextView mTvEmpty;// 设备为空时显示的View
	/**
	 * Set once in onCreate from the searchType extra and reused by doRefresh.
	 */
	private int mSerachType;// 搜索类型
	private static final int MENU_REFRESH = 101;// 刷新
	/**
	 * Request code that marks the AddDeviceActivity reply in onActivityResult.
	 */
	private static final int SEARCH_RESULT_REQUEST = 201;// Intent请求值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		mListView = (ListView) findViewById(R.id.list);
		// The adapter keeps a reference to mDeviceSearchResult rather than a copy, so a search
		// only has to refill that list and notify. The field is declared below but is initialized
		// before onCreate runs.
		mAdapter = new DeviceAdapter(this, mDeviceSearchResult);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mTvEmpty = (TextView) findViewById(R.id.empty);
		// A missing extra means a Wi-Fi search; any value other than the two constants starts no
		// search and leaves the title unchanged.
		mSerachType = getIntent().getIntExtra("searchType", WIFI_SEARCH_TYPE);
		if(mSerachType == WIFI_SEARCH_TYPE) {
			setTitle(R.string.JuYuWangTianJia);
			doWifiSearch();
		} else if(mSerachType == BLUETOOTH_SEARCH_TYPE) {
			setTitle(R.string.LanYaTianJia);
			doBuletoothSearch();
		}
	}
	
	private void doBuletoothSearch() {
		// Bluetooth search does nothing
	}

	/**
	 * Hides the empty text before searching again with the type read in onCreate.
	 */
	private void doRefresh() {
		mTvEmpty.setVisibility(View.GONE);
		if(mSerachType == WIFI_SEARCH_TYPE) {
			doWifiSearch();
		} else if(mSerachType == BLUETOOTH_SEARCH_TYPE) {
			doBuletoothSearch();
		}
	}	

	/**
	 * WIFI域搜索
	 */
	private void doWifiSearch() {
		// The progress bar is shown on the UI thread before the background step and dismissed in
		// onPostExecute. A null result clears the list and shows the empty text. Otherwise each
		// entry's UID and IP byte arrays become trimmed strings and, together with the port, a
		// DeviceSearchResult. The thread pool executor lets the task run alongside other
		// AsyncTasks.
		new AsyncTask<Void, Void, st_LanSearchInfo[] >() {

			private MyProgressBar mProgressBar;

			protected void onPreExecute() {
				mProgressBar = new MyProgressBar(DeviceListActivity.this);
				mProgressBar.show();
			}

			@Override
			protected st_LanSearchInfo[] doInBackground(Void... params) {

				return null;
			}

			protected void onPostExecute(st_LanSearchInfo[] result) {
				mProgressBar.dismiss();
				mDeviceSearchResult.clear();
				if(result == null) {
					mTvEmpty.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				} 
				else {
					mTvEmpty.setVisibility(View.GONE);
					for (st_LanSearchInfo info : result) {
						// String.trim removes every char at or below a space, so trailing NUL
						// padding in the byte arrays is dropped too.
						DeviceSearchResult deviceResult = new DeviceSearchResult(new String(info.UID).trim(), new String(info.IP).trim(), info.port);
						mDeviceSearchResult.add(deviceResult);
					}
					mAdapter.notifyDataSetChanged();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class DeviceAdapter extends BaseAdapter {

		private Context context;
		private List<DeviceSearchResult> deviceSearchResult;

		public DeviceAdapter(Context context, List<DeviceSearchResult> deviceSearchResult) {
			this.context = context;
			this.deviceSearchResult = deviceSearchResult;
		}

		@Override
		public int getCount() {

			return deviceSearchResult.size();
		}

		@Override
		public Object getItem(int position) {

			return deviceSearchResult.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused when given; its child views are still looked up on every
			// bind.
			if(null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
			}

			DeviceSearchResult deviceInfo = deviceSearchResult.get(position);

			TextView tvUID = (TextView) convertView.findViewById(R.id.deviceUid);
			TextView tvIp = (TextView) convertView.findViewById(R.id.deviceIp);

			tvUID.setText(deviceInfo.UID);
			tvIp.setText(deviceInfo.IP);

			return convertView;
		}
	}

	private List<DeviceSearchResult> mDeviceSearchResult = new ArrayList<DeviceSearchResult>();

	/**
	 * Only the UID is passed on, and the request code lets onActivityResult recognize the reply.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceSearchResult result = mDeviceSearchResult.get(position);
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("selectUID", result.UID);
		startActivityForResult(intent, SEARCH_RESULT_REQUEST);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**添加设备结束后关闭当前Activity*/
		if(requestCode == SEARCH_RESULT_REQUEST && resultCode == Activity.RESULT_OK) {
			// The reply data is forwarded unchanged to this activity's caller.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
