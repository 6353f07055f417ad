package com.velbevo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.push.PushWifiStateCallback_Manager;
import com.baidu.push.PushWifiStatebackInterface;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.listener.AudioEchoListener;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.EventDeviceFragment;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NvrSetting_Manager;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.Session_Manager;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.manager.callbackif.NvrSettingInterface;
import com.sylato.manager.callbackif.SessionManagerInterface;
import com.sylato.util.AudioEncoder;
import com.sylato.util.FileUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.vr.GLView;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener,
View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioEchoListener,
IRegisterIOTCListener,getCountBack,BridgeService.CallBack_GSetSystemParmCallbackResult,BridgeService.PlayInterface,ShouldClearBuffer,AudioEncoder.AudioRecordResult{

	int PPPP_MODE;
	
	private String mDevUID;
	private GLView monitorGlview;
	
	private MyProgressBar mProgressBar;//播放loading
	
	private int mNvrChannel;	
	
	private TextView text_relay;
	private TextView title;
	private boolean isHorizontal = false;
	private Handler mHandler;
	private int size;
	private boolean isNeedDecoder;
	boolean StartisIFrame;

	Bitmap bitmap;

	private boolean isOneShow;

	private DeviceInfo mDevice;//设备的相关属性只用这一个

	private String mDevUUID;
	
	private Handler handler ;
	private boolean isPlaying = false;

	private DeviceInfo tempNvrDevice;
	private boolean reConing = false;
	private DeviceInfo mMainDevice;

	private String mConnStatus;

	// 标记是否开启音频 为false的时候是不开启音频也就是静音
	private boolean IsmVoiceComeFromDev;

	private ViewListPagerAdapter mViewPageAdapter;

	private boolean isChangeChannelPlay;

	private int streamType = 2;

	// 标记，是否播放音频 false为不播放
	boolean LastIsListen;


	private void savePhoto2() {
		if (FileUtils.isSDCardValid()) {
			File appDir = new File(UbiaApplication.PHOTO_SAVE_URL + mDevUID + "/");
			LogHelper.i("IOTCamera", "抓图：" + appDir.getAbsolutePath());
			if (!appDir.exists()) {
				try {
					appDir.mkdirs();
				} catch (SecurityException e) {

				}
			}
			String fileName = appDir.getAbsoluteFile() + "/" + getFileNameWithTime();
			if (bitmap != null && saveImage(fileName, bitmap))// 保存图片
			{
				MediaScannerConnection.scanFile(this, new String[] { fileName.toString() },
						new String[] { "image/*" }, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								LogHelper.i("ExternalStorage", "Scanned " + path + ":");
								LogHelper.i("ExternalStorage", "-> uri=" + uri);
								Message msg = handler.obtainMessage();
								msg.what = 98;
								handler.sendMessage(msg);
							}
						});
			} else
			{
				Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.PaiZhaoShiBai), Toast.LENGTH_SHORT).show();
			}
		} else
		{
			Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.NinDeShouJiWeiAnZSDK).toString(),
					Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 获取截图并保存本地
	 */
	public void lastsnap() {
		if (monitorGlview != null) {
			this.bitmap = monitorGlview.getLastPlayingView();
		}
		if (this.bitmap == null || mDevice == null) {
			return;
		}
		if (FileUtils.isSDCardValid()) {
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/");
			File appChild = new File(appDir.getAbsolutePath() + "/" + mDevUID);
			if (!appDir.exists()) {
				try {
					appDir.mkdir();
				} catch (SecurityException e) {

				}
			}
			if (!appChild.exists()) {
				try {
					appChild.mkdir();
				} catch (SecurityException e) {

				}
			}
			String fileName = appChild.getAbsoluteFile() + "/" + mDevUID + mDevice.getiChannel() + ".jpg";
			Bitmap tempBitmap = bitmap;
			LogHelper.i("IOTCamera", "抓图：" + fileName);
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				if (tempBitmap != null) {
					saveImage(fileName, tempBitmap);// 保存图片
				}
			}
			else
				LogHelper.v("IOTCamera", "this.bitmap is  null------------------");
		} else {
			Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.NinDeShouJiWeiAnZSDK).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogHelper.v("main", "LiveView on onPause");
		lastsnap();
		if (monitorGlview != null && mDevUID != null && CPPPPChannelManagement.getInstance() != null) {
			isPlaying = false;
			CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mDevUID, mNvrChannel);	
			monitorGlview.deattachCamera();
		}
		StopAllSpeak();
	}

	private int mOnlineNm;
	protected void dealData() {
		mOnlineNm = -1;	
		// 获取设备状态
		if ( mDevice == null && !StringUtils.isEmpty(mDevUID)) {
			DeviceInfo device =  MainCameraFragment.getexistDevice(mDevUID);
			if (device !=null ) {
				List<DeviceInfo> tempNvrList =  device.getNvrList();
				this.mMainDevice =  MainCameraFragment.getexistDevice(mDevUID);
				if (tempNvrList !=null && tempNvrList.size()>0) {
					for (int i = 0; i< tempNvrList.size(); i++) {
						if (tempNvrList.get(i).getiChannel() == mNvrChannel) {
							mDevice = tempNvrList.get(i);
							mDevice.setiChannel(mNvrChannel);
							break;
						}
					}
				}else { // 单品
					mDevice = MainCameraFragment.getexistDevice(mDevUID);
				}
			}
		}

		Display getOrient = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		int UI_Y = getOrient.getOrientation();

		if ((0 == UI_Y) || (2 == UI_Y)) {
			setupViewInPortraitLayout();
		} else {
			setupViewInLandscapeLayout();
		}
		PushWifiStateCallback_Manager.getInstance().setmCallback(new PushWifiStatebackInterface() {
			
			@Override
			public void PushWifiStatecallback(String uid, final int state ) {				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (mProgressBar != null) {
							mProgressBar.dismiss();
						}
						if(state==1)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==0)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.SheZhiWiFiCG));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==2)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.LianJieShiBaiKeNengYYMMCWLYXZYSCZQPZZXLJ));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==3)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.YongShangCiZhengQuePeiZZXLJSZWiFiCG));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==4)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.YongShangCiZhengQuePeiZZXLJSZwifiLJSBKNYYMMCWLYXZ));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}
					}
				});				
			}
		});
		
		NvrSetting_Manager.getInstance().setmCallback(new NvrSettingInterface() {
			
			@Override
			public void searchEventList(String uid, EventDeviceFragment.EventInfo eventInfo, boolean succeed) {
				
			}
			
			@Override
			public void setNvrTimeZone(boolean succeed) {
			}
			
			@Override
			public void setNvrChildRecordType(boolean succeed) {
			}
			
			@Override
			public void setConversionNvrChannelResult(String uid, boolean succeed) {
				if (succeed && tempNvrDevice != null ) {
					mDevice = tempNvrDevice;
					isNeedDecoder = true;
					IsmVoiceComeFromDev = false;
					LastIsListen = false;
					StopAudio();
					StopTalk();
					handler.sendEmptyMessage(123);
				}
			}
			
			@Override
			public void getNvrTimeZone(int serviceId, int nvrChannelNum, int eLanguageType) {

			}
			
			@Override
			public void getNvrChildRecordType(int serviceId, int eChildDevType, boolean succeed) {

			}
		});

		Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {

			@Override
			public void searchNvrDeviceInfo(boolean status, DeviceInfo deviceInfo) {

			}

			@Override
			public void editNvrDevicePwd(String uid, boolean succeed) {
				if (succeed) {
					Message msgMessage = mHandler.obtainMessage(0x1e61);
					msgMessage.obj = uid;
					mHandler.sendMessage(msgMessage);
				}else {
					mHandler.sendEmptyMessage(0x1e62);
				}
			}

			@Override
			public void getNvrInfo(String UID, boolean succeed, int chlAccout, int devAccout) {

			}

			@Override
			public void getNvrChildDeviceCurrentImg(String UID, int channel, Bitmap AvatarBitmap) {

			}

			@Override
			public void startApConnectionListener(boolean succeed) {

			}

			@Override
			public void getNvrApAccout(String UID, String apAccout, boolean succeed) {

			}

			@Override
			public void channelHasNewChange(String uid) {
				if (uid.equals(mDevice.UID)) {
					mMainDevice.tempNvrList.clear();
					CPPPPChannelManagement.getInstance().getNvrDeviceList(uid);
				}
			}

			@Override
			public void getNvrChildDeviceConnectionState(String UID, int serviceType, int channel, int status, boolean succeed) {
				if (succeed && serviceType == 0) {
					handler.sendEmptyMessage(0x7d);
				}else {
					mMainDevice.setChildDevConnectionState(channel, status);
				}
			}

			@Override
			public void getNvrDeviceList(String UID, boolean succeed, DeviceInfo nvrInfo) {
				if (succeed) {
					mMainDevice.setNvrList(mMainDevice.tempNvrList);
					handler.sendEmptyMessage(0x7c);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mViewPageAdapter!=null) {
								mViewPageAdapter.notifyDataSetChanged();
							}
						}
					}, 200);
				}else{
					// 是新的开始,把原有的list清空
					if (nvrInfo.uSendPacketIndex ==0) {
						mMainDevice.tempNvrList.clear();
					}
					// 子设备沿用当前设备的查看账号、密码和UID
					nvrInfo.viewAccount = mDevice.viewAccount;
					nvrInfo.viewPassword = mDevice.viewPassword;
					nvrInfo.UID = mDevice.UID;
					nvrInfo.UUID = mDevice.UUID;
					nvrInfo.setSnapshot(FileUtils.getlastsnap(nvrInfo));
					mMainDevice.tempNvrList.add(nvrInfo);					
				}
			}

			@Override
			public void replaceNvrChildChannel(boolean succeed) {

			}

			@Override
			public void nvrChildConectInfo(DeviceInfo deviceInfo, int connectStatu) {

			}

			@Override
			public void addNvrDevice(String UID, boolean succeed) {

			}

			@Override
			public void delNvrDevice(String UID, boolean succeed) {

			}

			@Override
			public void editNvrDevice(String UID, boolean succeed) {

			}

			@Override
			public void startPlayLive(boolean succeed) {
				if (!succeed) {
					isPlaying = false;
					handler.sendEmptyMessage(0x196);
				}else{
					isNeedDecoder = true;
					isPlaying = true;
					if (isChangeChannelPlay && tempNvrDevice != null) {
						mDevice = tempNvrDevice;
						if (monitorGlview!=null) {
							mNvrChannel = monitorGlview.getChannel();
						}
						isNeedDecoder = true;
						IsmVoiceComeFromDev = false;
						LastIsListen = false;
						StopAudio();
						StopTalk();
						handler.sendEmptyMessage(0x7b);
					}
					if (monitorGlview!=null) {
						mNvrChannel = monitorGlview.getChannel();
					}
				}
			}
		});
		Session_Manager.getInstance().setmCallback(new SessionManagerInterface() {
			
			@Override
			public void exitSessionChannel(boolean succeed) {
				
			}
			
			@Override
			public void creatSessionChannel(boolean succeed) {
				if (succeed) {
					handler.sendEmptyMessage(0x198);
				}else {
					handler.sendEmptyMessage(0x196);
				}
			}
			
			@Override
			public void channelReCon(String uid, boolean isconnected) {
				if (mDevice.UID.equals(uid) && !reConing) {
					if (isconnected) {
						reConing = true;
						mNvrChannel = mDevice.getiChannel();
						if (mNvrChannel ==0) {
							handler.sendEmptyMessage(0x198);
						}else {
							handler.sendEmptyMessage(0x197);
						}
						handler.sendEmptyMessageDelayed(0x199,3000);
					}else {
						handler.sendEmptyMessage(0x196);
					}
				}
			}
		});
	}

	private void initData() {
		if (mDevice != null) {
			mDevice.isHaveIframe =false;
			PPPP_MODE = CPPPPChannelManagement.getInstance().GetP2Pmode(mDevUID,mDevice.StatusP2Pmode);
			
		}
		LogHelper.d("main","初始化 ，开启直播界面，initData  initData.UID="+mDevUID);
		if (CPPPPChannelManagement.getInstance() != null) {
			CPPPPChannelManagement.getInstance().setPlayInterface(this);
			if (!isPlaying) {
				CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);	
			}			
			CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
			if (!isHorizontal) {
				// 获取nvr的设备连接状态
				CPPPPChannelManagement.getInstance().getNvrChildDeviceConnectionState(mDevUID);
				//更新设备列表
				initNvrList(false);
				CPPPPChannelManagement.getInstance().getWifiState(mDevUID, mNvrChannel);
			}
			
			LogHelper.v("main", "LiveView  streamType = " + streamType);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LogHelper.v("main", "initData  sendIOCtrl");
					CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID, mNvrChannel);
				}
			},1000);
			if (UbiaApplication.ISSHOW_P2PMODE) {
				if (PPPP_MODE==2) {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("RELAY");
				}else if (PPPP_MODE==3) {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("LAN");
				}else{
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("P2P");
				}
			}else {
				text_relay.setVisibility(View.GONE);
			}

		}


	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 更新 intent 并重新读取设备参数
		LogHelper.v("main","LiveView onNewIntent setIntent(intent) ");
		setIntent(intent);
		Bundle bundle=this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mConnStatus = bundle.getString("conn_status");
		LogHelper.v("main","Liveview onNewIntent this.mDevUID ="+mDevUID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mProgressBar.show();
		isOneShow = true;
		StartisIFrame = false;
		dealData();
		if (mDevice!=null) {
			CPPPPChannelManagement.getInstance().getWifiState(mDevice.UID, mNvrChannel);
			if (!mDevice.online) {
				quit();
				this.finish();
			}
			
			if(title != null && mDevice != null){
				if(mDevice.nickName != null){
					title.setText(mDevice.nickName);
				}
			}
			mOnlineNm = -1;
			mDevice.isNvrHost = true;
		}
	}

}
