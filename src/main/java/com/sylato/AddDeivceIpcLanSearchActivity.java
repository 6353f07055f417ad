/*
 * Lists cameras found on the local network and lets the user pick some to add. onCreate creates a
 * DeviceSerachHelper and hands it MyHandle, which expects each found device as a SEARCHLAN_SUCCESS
 * message. MyHandle marks whether the device is already known, appends new UIDs to mList,
 * refreshes the adapter and records the UID in search history. Selection is held both in each
 * item's isSelect flag and in mSelectedCamera, and mHandler keeps the select-all icon in step with
 * a selected count. Finishing with one camera opens a config screen; with several, each is
 * registered remotely or stored locally, then MainActivity is opened.
 */
package com.sylato;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.adapter.SerachLanDeivceIpcAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.DeviceSerachHelper;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddDeviceInfoActivity;
import com.velbevo.ConfigAddVelbevoDeviceInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddDeivceIpcLanSearchActivity extends BaseActivity implements
		View.OnClickListener ,BridgeService.AddCameraInterface{

	private static String TAG = "AddDeivceIpcLanSearchActivity";
	private TextView title;
	private ImageView back;
	private ImageView rightIco;
	private TextView data_suggest_tv;

	private SerachLanDeivceIpcAdapter mSerachLanDeivceAdapter;
	private WifiAdmin wifiInfo;
	private WeakReference<WifiManager> wifiManager;
	private TextView wifi_name;
	private ListView lv_deivce_list;
	private boolean isSearching = false;
	private LinearLayout list_tips;
	/**
	 * Cameras the user has ticked; the finish button branches on whether it holds one, several or
	 * none.
	 */
	public List<LanSearchResult> mSelectedCamera = new ArrayList<LanSearchResult>();
	/**
	 * Distinct devices found so far, kept unique by UID through hasContain; it backs the adapter
	 * and is flushed to search history in onDestroy.
	 */
	private List<LanSearchResult> mList = new ArrayList<LanSearchResult>();
	private TextView add_device_indicate;
	private ImageView select_imgs;
	private Button camera_select_finish;
	private LinearLayout list_ll, list_tips2;
	private boolean isSelectAll = false;
	/**
	 * Also used as the password and user name when a device is stored locally or registered
	 * remotely in the multi-select path.
	 */
	private String cameraName = "admin";// 摄像机名
	private String cameraPwd = "admin";// 摄像机密码
	private boolean isVRmode = false;
	private int faceDirection = 0;
	 private View addTipView;
	public static final int MATCH_GATEWAY_RESULT = 18;
	private MyHandle mHandle;
	 private final int SELECT_IPC_CHANGE = 1111;// 列表选中数量变化

	// 根据列表中选中的数量更新"全选"图标
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_IPC_CHANGE:
				// The count arrives boxed as an Integer in msg.obj and is compared with
				// mList.size(): with 3 listed, a count of 3 sets isSelectAll and the ticked icon,
				// while 2 clears them.
				int selectCount = (Integer) msg.obj;

				if (mList.size() == selectCount) {
					isSelectAll = true;
					select_imgs.setImageResource(R.drawable.guide_btn_choose);
				} else {
					isSelectAll = false;
					select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_lan_search);
		wifiManager = new WeakReference<WifiManager>(
				(WifiManager) getSystemService(WIFI_SERVICE));
		wifiInfo = new WifiAdmin(AddDeivceIpcLanSearchActivity.this);
		initView();
		// mHandle must exist before initData, which hands it to the search helper.
		mHandle = new MyHandle();
		initData();
		// setWifiEnabled only requests the change, so onResume can still see a disabled state
		// shortly afterwards.
		WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifi_service.isWifiEnabled()) {
			wifi_service.setWifiEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wifiManager = new WeakReference<WifiManager>(
				(WifiManager) getSystemService(WIFI_SERVICE));
		// While Wi-Fi is disabled the network name row is hidden and the SSID lookup is skipped.
		if(wifiManager.get().getWifiState() == WifiManager.WIFI_STATE_DISABLED){
			wifi_name.setVisibility(View.GONE);
			return;
		}
		wifiInfo = new WifiAdmin(AddDeivceIpcLanSearchActivity.this);
		
		if (wifiInfo != null && wifiManager.get().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			wifi_name.setVisibility(View.VISIBLE);
			// An empty SSID shows a single space instead of a bare "Wi-Fi: " prefix.
			if (wifiInfo.getSSID().length() < 1) {
				wifi_name.setText(" ");
			} else {
				String wifiName = "Wi-Fi: "+ wifiInfo.getSSID();
				wifi_name.setText(wifiName);
			}
		}

	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		rightIco = (ImageView) findViewById(R.id.right_image);
		wifi_name = (TextView) findViewById(R.id.add_camera_wifi_name);
		data_suggest_tv = (TextView) findViewById(R.id.data_suggest_tv);
		lv_deivce_list = (ListView) findViewById(R.id.lv_deivce_list);
		title.setText(this.getResources()
				.getString(R.string.JuYuWangSouSuoTianJ));
		
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
	
		rightIco.setImageResource(R.drawable.selector_search_img);
		rightIco.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		list_tips = (LinearLayout) findViewById(R.id.list_tips);
		// The adapter receives mHandler, whose SELECT_IPC_CHANGE case updates the select-all icon
		// from a selected count.
		mSerachLanDeivceAdapter = new SerachLanDeivceIpcAdapter(this, mHandler);

		add_device_indicate = (TextView) findViewById(R.id.add_device_indicate);
		add_device_indicate.setText(R.string.QingXuanZeXuYaoTianJDSXJSB);
		select_imgs = (ImageView) findViewById(R.id.select_imgs);
		findViewById(R.id.select_all_rel).setOnClickListener(this);
		findViewById(R.id.select_finish).setOnClickListener(this);
		if (UIFuntionUtil.isKannSkyAddView()) {
			findViewById(R.id.select_finish).setBackgroundResource(
					R.drawable.selector_velbevo_btn);
			((Button) findViewById(R.id.select_finish)).setTextColor(getResources().getColor(R.color.white));
		}

		lv_deivce_list.setVisibility(View.VISIBLE);
		lv_deivce_list.setAdapter(mSerachLanDeivceAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.select_all_rel:
			// The selection is rebuilt on every toggle. Selecting all ticks every row but queues
			// only devices whose isCheck is false. Deselecting clears every flag and removes the
			// listed devices from the selection.
			mSelectedCamera.clear();
			isSelectAll = !isSelectAll;
			if (isSelectAll) {
				select_imgs.setImageResource(R.drawable.guide_btn_choose);

				for (LanSearchResult mLanSearchResult : mList) {
					mLanSearchResult.isSelect = true;
					if (!mLanSearchResult.isCheck)
						mSelectedCamera.add(mLanSearchResult);
				}
			} else {
				select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
				for (LanSearchResult mLanSearchResult : mList) {
					mLanSearchResult.isSelect = false;
				}
				mSelectedCamera.removeAll(mList);
			}
			// Re-submits mList so the rows redraw with the new isSelect flags.
			mSerachLanDeivceAdapter.addAll(mList);
			break;
		case R.id.select_finish:
			// Single camera: store it in search history if it is not there yet, then open a config
			// screen with its UID. onActivityResult passes a 1114 result for request 1113 back to
			// this screen's caller.
			if (mSelectedCamera.size() == 1) {
				if (!MainCameraFragment
						.hasAddInHistroyDb(mSelectedCamera.get(0).UID)) {
					DatabaseManager mDbManager = new DatabaseManager(
							AddDeivceIpcLanSearchActivity.this);
					mDbManager.addSearchHistory(mSelectedCamera.get(0).UID, 3,
							0, 0);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent;
				if (UIFuntionUtil.showKaanskySetUpDev()) {
					intent = new Intent(this,
							ConfigAddVelbevoDeviceInfoActivity.class);
				} else {
					intent = new Intent(this,
							ConfigAddDeviceInfoActivity.class);
				}
				intent.putExtra("SCANRESULT_STR",
						mSelectedCamera.get(0).UID);
				intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 0xff00);
				intent.putExtra("ADDTYPE_CONFIG_STR", 0xff00);
				intent.putExtra("hasAdd", true);
				startActivityForResult(intent, 1113);
			} else if (mSelectedCamera.size() > 1) {

				// Several cameras: each UID is first written to search history. It is then
				// rejected if it is already in the local device list or shorter than 8 characters;
				// otherwise it is added on a background thread.
				for (int i = 0; i < mSelectedCamera.size(); i++) {
					LanSearchResult mLanSearchResult = mSelectedCamera.get(i);
					String nickName =  this.getString(R.string.SheXiangJi);
					if(UIFuntionUtil.isSineojiName()){
						nickName ="Sineoji";
					}
					DatabaseManager mDbManager = new DatabaseManager(this);
					mDbManager.addSearchHistory(mLanSearchResult.UID, 3, 0, 0);
					boolean hasAdd = false;
					if(MainCameraFragment.getLoaclDevice(mLanSearchResult.UID) !=null){
						hasAdd= true;
					}
					if (hasAdd)
					{
						getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
					}
					else if (mLanSearchResult.UID.length() < 8) {
						Toast.makeText(
								this,
								getText(R.string.SheXiangJiGuanLianShiB)
										.toString(), Toast.LENGTH_SHORT).show();
						UbiaApplication.add_mycamera = true;
					} else if (mLanSearchResult != null
							&& mLanSearchResult.UID.length() > 3) {// 直接UID前3位为nickName
						final String finalNickName = nickName;
						final LanSearchResult LanSearchResult2 = mLanSearchResult;
						AddDeivceIpcLanSearchActivity mcontext = this;
						new Thread(new Runnable() {

							@Override
							public void run() {
								// A logged-in user has the device registered remotely through
								// MyHttpThread. Otherwise the device is written straight to the
								// local database and tagged for notifications.
								if (MainCameraFragment.loginUserUI()) {
									new MyHttpThread() {

										@Override
										public void doWork() {
											// The nickname is the label, a space and the first
											// three UID characters, so UID ABC123XYZ becomes the
											// label followed by " ABC".
											final boolean isSuccess = EyedotRegisteredUtil
													.addDevice(
															LanSearchResult2.UID,
															cameraPwd,
															finalNickName
																	+ " "
																	+ LanSearchResult2.UID
																			.substring(
																					0,
																					3));

											// The toast and the error report touch the UI, so they
											// are posted back to the main thread.
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (isSuccess) {
														NotificationTagManager
																.getInstance()
																.addTag(
																		LanSearchResult2.UID);
														UbiaApplication.add_mycamera = true;
														Toast.makeText(
																AddDeivceIpcLanSearchActivity.this,
																getText(
																		R.string.ChengGongTianJiaSheBei)
																		.toString(),
																Toast.LENGTH_SHORT)
																.show();

													} else {
														UbiaApplication
																.getInstance()
																.errorMsg(
																		EyedotRegisteredUtil.errorCode);
													}
												}
											});

										};
									}.start();
								} else {
									DatabaseManager mDbManager = new DatabaseManager(
											mcontext);
									mDbManager
											.addDevice(
													finalNickName
															+ " "
															+ LanSearchResult2.UID
																	.substring(
																			0,
																			3),
													LanSearchResult2.UID,
													finalNickName
															+ " "
															+ LanSearchResult2.UID
																	.substring(
																			0,
																			3),
													cameraPwd,
													cameraName,
													cameraPwd,
													3,
													0,
													0,
													0,
													0,
													0,
													1,
													faceDirection,
													isVRmode ? 1
															: 0);

									NotificationTagManager.getInstance()
											.addTag(LanSearchResult2.UID);
									UbiaApplication.add_mycamera = true;
								}
							}
						}).start();
					}
				}
				// Offline adds have no completion callback, so success is announced here at once;
				// logged-in adds toast from their own HTTP callbacks.
				if (!MainCameraFragment.loginUserUI()) {
					Toast.makeText(
							this,
							getText(R.string.ChengGongTianJiaSheBei)
									.toString(), Toast.LENGTH_SHORT).show();
				}
				// MainActivity is started without waiting for the background add threads to
				// finish.
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();

			} else {
				// Nothing selected: prompt the user to choose a camera.
				Toast.makeText(
						this,
						getText(R.string.QingXuanZeXuYaoTianJDSXJSB)
								.toString(), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.left_ll:
			close();
			break;
		case R.id.right_image:
			
			// Restarts the search and then refreshes the Wi-Fi label. Unlike onResume, an SSID of
			// one character or fewer leaves the label as it was.
			mDeviceSerachHelper.Research();
			if(wifiManager.get().getWifiState() == WifiManager.WIFI_STATE_DISABLED){
				wifi_name.setVisibility(View.GONE);
				return;
			}
			wifiInfo = new WifiAdmin(AddDeivceIpcLanSearchActivity.this);
			
			if (wifiInfo != null && wifiManager.get().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				if(wifiInfo.getSSID().length() > 1){
					wifi_name.setVisibility(View.VISIBLE);
					String wifiName = "Wi-Fi: "+ wifiInfo.getSSID();
					wifi_name.setText(wifiName);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the title-bar back button. Any other key also sets add_mycamera
		// before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			close();
			return true;
		} else {
			UbiaApplication.add_mycamera = true;
			return super.onKeyDown(keyCode, event);
		}
	}

	private void close() {
		UbiaApplication.add_mycamera = true;
		finish();
	}

	/*************************** do search in lan ***********************/
	DeviceSerachHelper mDeviceSerachHelper;
	private static final int SEARCHLAN_ERROR = 18;
	private static final int SEARCHLAN_SUCCESS = 17;
	private static final int GET_ALL_LANSEARCH_ITEM = 2222;
	/**
	 * Clears earlier results and shows the searching hint before listening starts, so replies are
	 * appended to an empty list.
	 */
	private void initData() {
		mList.clear();
		isSearching = true;
		data_suggest_tv.setText(this.getResources().getString(
				R.string.ZhengZaiSouSuo));
		data_suggest_tv.setVisibility(View.VISIBLE);
		mDeviceSerachHelper = new DeviceSerachHelper(24220);
		mDeviceSerachHelper.setCallBackAndStartListenSearch(mHandle);
	}

	private void startSearch() {
		mList.clear();
		data_suggest_tv.setText(this.getResources().getString(
				R.string.ZhengZaiSouSuo));
		data_suggest_tv.setVisibility(View.VISIBLE);

		new Thread(new SearchThread()).start();
		mHandle.sendEmptyMessageDelayed(SEARCHLAN_SUCCESS, 3000);
	}

	private class SearchThread implements Runnable {
		@Override
		public void run() {
			LogHelper.d("deviceinfo", "Search device in lan -- Start");
		}
	}

	class MyHandle extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
			case SEARCHLAN_SUCCESS:// 扫描完成
				// A message with a null obj still ends the searching state and updates the hint.
				LanSearchResult mDeiceInfo = (LanSearchResult) msg.obj;
				if(mDeiceInfo!=null)
				{
					// isCheck marks devices already known to MainCameraFragment; select-all skips
					// them when filling mSelectedCamera.
					mDeiceInfo.isCheck = MainCameraFragment.CheckgetexistDevice(mDeiceInfo.UID);
					mDeiceInfo.iscamera = mDeiceInfo.getFgSupportCamera() == 1;
					// Repeated replies from one UID are listed once, but the search-history check
					// still runs for each reply.
					if(!hasContain(mDeiceInfo.UID)){
						mList.add(mDeiceInfo);
						mSerachLanDeivceAdapter.addAll(mList);						
					}
					if (!hasAddInDb(mDeiceInfo.UID)) {
						DatabaseManager mDbManager = new DatabaseManager(
								AddDeivceIpcLanSearchActivity.this);
						mDbManager.addSearchHistory(mDeiceInfo.UID, 3, 0, 0);
					}
				}
				isSearching = false;
				// With nothing found, the searching hint is replaced by the no-camera message.
				if (mList.size() > 0) {
					data_suggest_tv.setVisibility(View.GONE);
					lv_deivce_list.setVisibility(View.VISIBLE);
				} else {
					data_suggest_tv.setText(getResources().getString(
							R.string.WeiJianCeDaoSheXiangJ));
					data_suggest_tv.setVisibility(View.VISIBLE);

				}
				break;
			case SEARCHLAN_ERROR:
				isSearching = false;
				data_suggest_tv.setText(getResources().getString(
						R.string.WeiJianCeDaoSheXiangJ));
				data_suggest_tv.setVisibility(View.VISIBLE);
				break;
			// Writes to search history every listed UID that is not already there, the same loop
			// onDestroy runs.
			case GET_ALL_LANSEARCH_ITEM:
				for(int i=0;i<mList.size();i++){
					LanSearchResult l = mList.get(i);
					if(!hasAddInDb(l.UID)){
						DatabaseManager mDbManager = new DatabaseManager(
								AddDeivceIpcLanSearchActivity.this);
						mDbManager.addSearchHistory(l.UID, 3, 0, 0);
					}
				}
			
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void callBackSearchResultData(int cameraType,String strMac,String strName,
	String strDeviceID,String strIPAddress,int port) {
	    Log.i("IOTCamera", "have resouce.  IPAddress = "+strIPAddress+", DeviceID = "+strDeviceID+", strMac = "+strMac+", prot = "+port);
	  
		// Dashes are removed from the device ID, so AB-CD becomes ABCD. Unlike MyHandle, this adds
		// without the hasContain check or an adapter refresh.
		mList.add(new LanSearchResult(strIPAddress, StringUtils.replaceStr(strDeviceID, "-", ""), strMac, port));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 1114 result from the config screen closes this screen and forwards the same code and
		// data.
		if (1113==requestCode && 1114==resultCode) {
			setResult(resultCode, data);
			finish();
		}
	}
	
	/**
	 * Linear, case-sensitive UID scan of mList.
	 */
	boolean hasContain(String uid){
		boolean hasContain = false;
		for(LanSearchResult l:mList){
			if(l.UID.equals(uid)){
				hasContain = true;
				break;
			}
		}
		return hasContain;
	}
	
	@Override
	protected void onDestroy() {
		// Flushes listed UIDs missing from search history before the listener is stopped.
		for(int i=0;i<mList.size();i++){
			LanSearchResult l = mList.get(i);
			if(!hasAddInDb(l.UID)){
				DatabaseManager mDbManager = new DatabaseManager(
						AddDeivceIpcLanSearchActivity.this);
				mDbManager.addSearchHistory(l.UID, 3, 0, 0);
			}
		}
		if(mDeviceSerachHelper!=null){
			mDeviceSerachHelper.StopListen();
		}
		super.onDestroy();
	}
	
	/**
	 * Case-sensitive UID scan of the shared MainCameraFragment.DeviceList_SearchHistory list.
	 */
	private boolean hasAddInDb(String uid){
		boolean hasContain = false;
		for(int i=0;i<MainCameraFragment.DeviceList_SearchHistory.size();i++){
			if(MainCameraFragment.DeviceList_SearchHistory.get(i).UID.equals(uid)){
				hasContain = true;
				break;
			}
		}
		return hasContain;
	}
}
