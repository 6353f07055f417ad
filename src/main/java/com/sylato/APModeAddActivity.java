/*
 * Shows the access-point account and password pairs that a device reports, and passes the one the
 * user picks on to FastConfigureCameraActivity. onCreate reads the device and the isFailAgain flag
 * from the launching intent, sets up the list, installs a callback on the Nvr_Manager singleton
 * and then asks CPPPPChannelManagement for the device's AP accounts. The callback collects entries
 * in mAPlist until an end marker arrives, then signals mHandler, which loads the collected list
 * into the adapter. A tap launches the configure screen, and a result code of 1112 from it is
 * passed back up before this screen closes.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.APModeWifi;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class APModeAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The handler's message code; the same value 1111 also appears as a plain literal request code
	 * in onItemClick and onActivityResult.
	 */
	protected static final int GET_ALL_AP_MODE = 1111;
	
	private PopupWindow popWindow;
	private WifiListAdapter mAdapter;
	private ListView mWifiList;
	private DeviceInfo deviceInfo;

	/**
	 * Not used here; it is passed on unchanged to the configure screen.
	 */
	private boolean isFailAgain = false;
	/**
	 * Filled by the callback and read by the handler; the adapter copies it rather than holding
	 * it.
	 */
	private List<APModeWifi> mAPlist = new ArrayList<APModeWifi>();
	private WifiAdmin wifiAdmin;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifilist);
		initTitle();
		mWifiList = (ListView) findViewById(R.id.lv_wifi_list);
		// The launching intent must carry extras with a DeviceInfo under "deviceInfo"; otherwise
		// this line or the UID request at the end of onCreate fails.
		deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfo");
		isFailAgain = getIntent().getBooleanExtra("isFailAgain",false);
		mWifiList.setOnItemClickListener(this);
		wifiAdmin = new WifiAdmin(this);
		// With Wi-Fi off, only a toast is shown and no scan starts, but the AP account request
		// below is still sent.
		if (!wifiAdmin.isWifiEnabled()){
			ToastUtils.showShort(APModeAddActivity.this, ""+getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
		}
		else {
			wifiAdmin.startScan(APModeAddActivity.this);
		}
		mAdapter = new WifiListAdapter(APModeAddActivity.this);
		mWifiList.setAdapter(mAdapter);
		
		// The callback is installed before the request, so any reply to the request finds this
		// activity's callback in place.
		setCallBack();
		
		CPPPPChannelManagement.getInstance().getApAccout(deviceInfo.UID);
	}
	public void setCallBack(){
		// This replaces whatever callback the manager held before; only getNvrApAccout does any
		// work here.
		Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {
			
			@Override
			public void startPlayLive(boolean isSuccess) {
			}
			
			@Override
			public void searchNvrDeviceInfo(boolean isSuccess, DeviceInfo deviceInfo) {
			}
			
			@Override
			public void replaceNvrChildChannel(boolean isSuccess) {
			}
			
			@Override
			public void nvrChildConectInfo(DeviceInfo device,int mode) {
			}
			
			@Override
			public void getNvrInfo(String uid, boolean isSuccess, int type, int channelCount) {
			}
			
			@Override
			public void getNvrDeviceList(String uid, boolean isSuccess, DeviceInfo deviceInfo) {
			}
			
			@Override
			public void getNvrChildDeviceConnectionState(String uid, int index, int state, int channel, boolean isSuccess) {
			}
			
			@Override
			public void getNvrChildDeviceCurrentImg(String uid, int Channel, Bitmap img) {
			}
			
			@Override
			public void editNvrDevicePwd(String uid, boolean isSuccess) {
			}
			
			@Override
			public void editNvrDevice(String uid, boolean isSuccess) {
			}
			
			@Override
			public void delNvrDevice(String uid, boolean isSuccess) {
			}
			
			@Override
			public void channelHasNewChange(String uid) {
			}
			
			@Override
			public void addNvrDevice(String uid, boolean isSuccess) {
			}
			
			@Override
			public void getNvrApAccout(String accout, String pwd, boolean isEnd) {
				// Entries arrive one by one; isEnd marks that the list is complete
				if(isEnd){
					// The call carrying isEnd adds no entry, so three accounts followed by an end
					// call give a list of size 3.
					mHandler.sendEmptyMessage(GET_ALL_AP_MODE);
					return;
				}
				
				APModeWifi wifi = new APModeWifi(accout, pwd);
				mAPlist.add(wifi);
			}

			@Override
			public void startApConnectionListener(boolean isSuccess) {
			}
		});
	}
	 private class WifiListAdapter extends BaseAdapter {

			private List<APModeWifi> mList = new ArrayList<APModeWifi>();
			private Context mContext;

			public WifiListAdapter(Context context) {
				this.mContext = context;
			}

			/**
			 * Clearing and then copying into the adapter's own list means later changes to the
			 * source list show up only on the next setData.
			 */
			public void setData(List<APModeWifi> list) {
				mList.clear();
				mList.addAll(list);
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return mList != null ? mList.size() : 0;
			}

			@Override
			public APModeWifi getItem(int position) {
				// Out-of-range positions yield null rather than throwing.
				return mList != null && mList.size()>position ? mList.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View arg1, ViewGroup arg2) {
				ViewHolder vh = null;
				// A recycled row already holds its ViewHolder in its tag, so inflation and lookups
				// happen only for new rows.
				if(arg1 == null){
					arg1 = View.inflate(mContext, R.layout.item_ap_mode_list, null);
					vh = new ViewHolder();
					vh.wifissid = (TextView) arg1.findViewById(R.id.tv_wifi_ssid);
					vh.wifiPwd = (TextView) arg1.findViewById(R.id.tv_wifi_pwd);
					arg1.setTag(vh);
				}
				else vh = (ViewHolder) arg1.getTag();

				APModeWifi wifi = getItem(position);

				// getItem is non-null here because the list only asks for positions below
				// getCount.
				vh.wifissid.setText(wifi.account);
				vh.wifiPwd.setText(wifi.pwd);
				return arg1;
			}

		}
	private class ViewHolder
	{
		 TextView wifissid;
		 TextView wifiPwd;
	}
	
	private void initTitle() {
		((ImageView)findViewById(R.id.back)).setBackgroundResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText(R.string.XuanZeWiFi);
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through the adapter's getItem, so this is the same APModeWifi the
		// row displays.
		APModeWifi wifi = (APModeWifi) parent.getItemAtPosition(position);
		
		Intent intent = new Intent(APModeAddActivity.this,FastConfigureCameraActivity.class);
		intent.putExtra("SSID_STR", wifi.account);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceInfo", deviceInfo);//这个是待添加的设备信息。UID
		intent.putExtra("SSID_KEY_STR2", wifi.pwd);
		intent.putExtra("isFailAgain",isFailAgain);
		intent.putExtras(bundle);
		// Request code 1111 is matched in onActivityResult.
		startActivityForResult(intent,1111);
	}
	
	
    /**
     * A Handler with no Looper argument binds to the looper of the thread that creates it, here
     * the one constructing the activity.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            switch (msg.what) {
			case GET_ALL_AP_MODE:
				Log.i("kkp", ""+mAPlist.size());
				mAdapter.setData(mAPlist);
				break;
			}
        }
    };
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result 1112 for this request is forwarded and closes this screen; any other result
		// leaves the list open.
		if(requestCode==1111 && resultCode==1112)
		{
			setResult(resultCode,data);
			finish();
		}
	}
}
