/*
 * Scans nearby Wi-Fi for networks whose SSID contains "MyAP" and lists them so the user can pick
 * one and go on to FastConfigureCameraActivity. Each search clears the list, starts a rotating
 * animation and calls loadWifiList. Its background task turns Wi-Fi on, starts a scan and waits,
 * then reads the results on the UI thread. Until a matching SSID appears it schedules another scan
 * one second later. Once one is found, the animation stops, a hint replaces the searching panel,
 * and the matches fill mApList, which the adapter displays.
 */
package com.sylato;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.SoftApInfo;
import com.sylato.util.PassValueUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import com.linearlistview.LinearListView;
import kankan.wheel.widget.adapter.SoftApListAdapter;

public class AddDeivceResetActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "AddDeivceResetActivity";
	private ImageView back;
	private TextView title;
	private WifiAdmin wifiAdmin;
	private ImageView rightIco;
	private ImageView mSearchAnim;
	private Animation mIvFrameAnim;
	private LinearLayout mLlSearch;
	private LinearListView mApLv;
	private SoftApListAdapter mApAdapter;
	private ArrayList<SoftApInfo> mApList;
	/**
	 * Set to true when a search starts and to false once scan results have been applied.
	 */
	private Boolean mIsSearchingEvent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_reset);
		initView();
	}
	
	private void initView(){
		back =(ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ZhongZhiSheXiangJi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco = (ImageView)findViewById(R.id.right_image2);
		rightIco.setImageResource(R.drawable.selector_search_img);
		rightIco.setVisibility(View.VISIBLE);
		rightIco.setOnClickListener(this);
		
		wifiAdmin = new WifiAdmin(this);
		
		
		//动画资源
		mSearchAnim =(ImageView) findViewById(R.id.iv_searchap_anim);
		//加载动画
		mIvFrameAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotation);
		
		mLlSearch =(LinearLayout) findViewById(R.id.ll_search_ap);
		mApLv =(LinearListView) findViewById(R.id.lv_wise_ap);
		// The adapter holds this same list instance, so clearing or adding to mApList shows up
		// after notifyDataSetChanged.
		mApList = new ArrayList<SoftApInfo>();
		mApAdapter = new SoftApListAdapter(this, mApList);
		mApLv.setAdapter(mApAdapter);
		mApLv.setOnItemClickListener(itemClickListener);
		
		searchMyCameraList();
	}
	
	
	private void searchMyCameraList(){
		//清除列表内容
		mApList.clear();
		//开启动画
		mSearchAnim.startAnimation(mIvFrameAnim);
		
		// Hides the pick-an-AP hint and shows the searching panel; loadWifiList swaps them back
		// when a MyAP SSID is seen.
		findViewById(R.id.tv_select_apconnect).setVisibility(View.GONE);
		mLlSearch.setVisibility(View.VISIBLE);
		
		mApAdapter.notifyDataSetChanged();
		loadWifiList(0);
		mApLv.setAdapter(mApAdapter);
		mApAdapter.notifyDataSetChanged();
		mIsSearchingEvent = true;

	}
	
	@Override
	protected void onRestart() {
		searchMyCameraList();
		super.onRestart();
	}

	/**
	 * second is the pause in milliseconds between starting the scan and reading its results: the
	 * first search passes 0 and retries pass 1000.
	 */
	private void loadWifiList(final int second){
		new AsyncTask<Void, Void, Void>(){
			protected void onPreExecute() {
				
			}
			@Override
			protected Void doInBackground(Void... params) {
				wifiAdmin.openWifi();
				wifiAdmin.startScan(AddDeivceResetActivity.this);
				// The pause gives the scan started above time to produce results before
				// onPostExecute reads them.
				try {
					Thread.sleep(second);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			} 
			
			private String myap_ssid;
			private String[] wifiListItems;
			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread, so it may change views and mApList directly.
				List<ScanResult> wifiList = wifiAdmin.getWifiList();
				
				if(wifiList==null){
					mApAdapter.notifyDataSetChanged();
					mIsSearchingEvent=false;
					if(mApList.size() == 0){
						ToastUtils.showShort(AddDeivceResetActivity.this, getText(R.string.WeiSouSuoDaoKeYongSXJ));
					}
					return;
				}
				
				//查找myap
				boolean hasMyAP = false;
				// This first pass only decides whether any SSID contains "MyAP"; indexOf matches
				// anywhere in the name, so "Cam_MyAP_01" counts.
				for(int i=0;i<wifiList.size();i++){
					if(wifiList.get(i).SSID.indexOf("MyAP")!=-1){
						hasMyAP = true;
						mSearchAnim.clearAnimation();
						
						mLlSearch.setVisibility(View.GONE);
						findViewById(R.id.tv_select_apconnect).setVisibility(View.VISIBLE);
						
						break;
					}
				}
				// With no results or no match, another scan is queued with a 1000 ms pause, but
				// not once the activity is finishing; the search animation keeps running in the
				// meantime.
				if(wifiList.size() == 0 || hasMyAP == false){
					//延时1秒再重新扫描
					if (!isFinishing())
						loadWifiList(1000);
					return;
				}
				
				
				wifiListItems = new String[wifiList.size()];
				// The second pass appends every matching SSID to mApList in scan order;
				// non-matching networks are only logged.
				for(int i=0;i<wifiList.size();i++){
					ScanResult scan = wifiList.get(i);
					wifiListItems[i] = scan.SSID;
					Log.i("wifi","ssid:"+scan.SSID);
					if(wifiList.get(i).SSID.indexOf("MyAP")!=-1){
						myap_ssid = wifiList.get(i).SSID;
						mApList.add(new SoftApInfo(scan.SSID));	
					}
				}

				mApAdapter.notifyDataSetChanged();
				mIsSearchingEvent=false;
				if(mApList.size() == 0){
					ToastUtils.showShort(AddDeivceResetActivity.this, getText(R.string.WeiSouSuoDaoKeYongSXJ));
				}
				
			}
		}.execute();
		
	}
	
	
	
	LinearListView.OnItemClickListener itemClickListener = new LinearListView.OnItemClickListener(){
		@Override
		public void onItemClick(LinearListView parent, View view, int position,
				long id) {
			// The chosen SSID is handed to the next screen through PassValueUtil under the key
			// "soft ap ssid" before it is started.
			PassValueUtil.putValue("soft ap ssid", mApList.get(position).ssid);
			Intent intent = new Intent(AddDeivceResetActivity.this,FastConfigureCameraActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// The back area closes the screen, and the search icon clears the list and starts a new
		// scan.
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.right_image2:
			searchMyCameraList();
			break;
		default:
			break;
		}
	}

}
