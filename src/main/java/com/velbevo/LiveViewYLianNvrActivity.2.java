package com.velbevo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import com.teldezo.RecodeHelper;
import com.crash.CrashHandler;
import com.shix.echo.audio.AudioEchoListener;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.vr.GLView;
import com.sylato.vr.SurfaceDecoder;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.PresetControlPanelDialog;
import com.wise.brasalix.R;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import kankan.wheel.widget.adapter.LivePhotoAdapter;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback,
		TimeLineCallback, AudioEchoListener, IRegisterIOTCListener, getCountBack,BridgeService.CallBack_GSetSystemParmCallbackResult ,BridgeService.PlayInterface ,ShouldClearBuffer ,AudioEncoder.AudioRecordResult{
	int PPPP_MODE;
	AVIOCTRLDEFs.PtzInfoEventStruct PtzInfoEvent= new AVIOCTRLDEFs.PtzInfoEventStruct();
	private GLView monitorGlview;
	private FrameLayout tempFrameLayout;
	private TextView text_relay; // 标记当前设备的连接模式 relay  p2p lan
	private TextView title; // 界面头部 标题
	private int streamType = 2;  // 视频流清晰度类型
	private RelativeLayout live_preset_vertical_rl;// 预置点布局

	private FrameLayout auto_pir;
	private FrameLayout day_ir;
	private FrameLayout night_ir;

	private boolean isThisGetList = false;
	private boolean isSupportPreset = false;// 预置点列表 判断
	private boolean isSupportClick = true; // 预置点的 单击列表/ 是否 可点击
	private boolean isClickReplace = false;// 预置点的是否为替换功能
	private boolean reConing = false;
	private int[] toXY = new int[2];

	private final int SHOW_PHOTO_PANEL = 101;// 界面状态 1-- 相册
	private final int SHOW_PLAYBACK_PANEL = 102; // 界面状态 2-- 回放
	private final int SHOW_NVR_PANEL = 103; // 界面状态 3-- nvr设备通道列表
	private final int SHOW_PRESET_PANEL = 104;// 界面状态 4-- 预置点列表
	private MyProgressBar mProgressBar;

	private int eventOrigin = -1;
	private boolean isSrollToCurrentTime = true;
	private boolean isChangeingDate = true;
	private boolean isChangeChannelPlay = false;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				LogHelper.v(
						"Monitor",
						"receiveFrameInfo----------------msg.what--- mHandler-----"
								+ msg.what + " StartisIFrame = "
								+ StartisIFrame);
				switch (msg.what) {
				case 1:
					if (isOneShow) {
						if (mProgressBar != null)
							mProgressBar.dismiss();
						isOneShow = false;
					} 
					break;
				case 98:
				case 99:
					changeControl();
					break;
				case 7777: // 修改密码成功
					String ChannelNameList_ = (String) msg.obj;
					mMainDevice.currentPage = 0;
					mMainDevice.tempNvrList.clear();
					mMainDevice.getNvrList().clear();
					CPPPPChannelManagement.getInstance().getNvrDeviceList(ChannelNameList_);
					ToastUtils.show(LiveViewYLianNvrActivity.this,getString(R.string.MiMaXiuGaiChengGong), 0);
					break;
				case 7778: // 修改密码失败
					ToastUtils.show(LiveViewYLianNvrActivity.this,getString(R.string.MiMaXiuGaiShiBai), 0);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	private ListView live_photo_lv;
	private LivePhotoAdapter mDataImageListVelbevoAdapter;
	private LinearLayout add_preset_ll;
	private LinearLayout live_photo_tip_ll;

	/**
	 * 预置点操作回调
	 */
	private Handler presetHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String presetName = bundle.getString("presetName");
			int presetIndex = bundle.getInt("presetIndex");

			switch (msg.what) {
			case 2:
				PresetInfo info = new PresetInfo();
				info.setPresetName(presetName);
				info.setPresetIndex(presetIndex);
				if(mDevice.getFgSupportWatchPreset() == 1 && presetIndex == 31){
					CPPPPChannelManagement.getInstance().getPresetGuards(mDevUID, mNvrChannel);
				}
				presetList.add(info);
				LogHelper.i("preset", "getInfo -- name = " + presetName
						+ ", index = " + presetIndex);
				if (isGetPresetListSuccess && mPresetControlDialog != null) {
					mPresetControlDialog.setPresetList(presetList);
				}
				break;
			case 1000:
				isSupportClick = true; 
				isClickReplace = false;
				showToast(R.string.CaoZuoShiBai);
				break;
			case 995:
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				if (isSupportPreset) {
					if (live_preset_vertical_rl != null)
						live_preset_vertical_rl.setVisibility(View.VISIBLE);
				} else {
					if (live_preset_vertical_rl != null)
						live_preset_vertical_rl.setVisibility(View.GONE);
				}
				break;
			case 996:
				showToast(R.string.XiuGaiChengGong);
				if (!isClickReplace) {
					presetList.clear();
					isGetPresetListSuccess = false;
					isThisGetList = true;
					CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
				}
				isSupportClick = true;
				break;
			case 997:
				showPresetListInfo();
				if (add_preset_ll != null) {
					add_preset_ll.setVisibility(View.VISIBLE);
				}
				if (mPresetAdapter != null && presetList.size() > 0) {
					mPresetAdapter.notifyDataSetChanged();
				}
				break;
			case 998:
				showToast(R.string.ShanChuChengGong);
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
				isSupportClick = true;
				break;
			case 999:
				showToast(R.string.TianJiaChengGong);
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
				break;
			default:
				break;
			}
		}
	};
	private int bPlayType = 255;
	private long lasttime;// 上次触发重连的时间
	private long nowtime;

	TextView ssid_name;

	int ConnectCount = 0;

	Runnable Reconnectrun = new Runnable() {

		@Override
		public void run() {

			LogHelper.v("main", "设备重连！！ConnectCount =" + ConnectCount);
			ConnectCount++;
			if(mDevice!=null){
				if (mDevice.connectionStatus == 2
						|| mDevice.connectionStatus == 10) {
					LogHelper.v("main", "设备重连！！设备已经在线 －－－－－－－－－－－ConnectCount =" + ConnectCount);
					return;
				}
				if (ConnectCount > 10) {
					Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
					quit();
					LiveViewYLianNvrActivity.this.finish();
				} else {
					handler.postDelayed(this, 5000);
					LogHelper.v("main", "设备重连！！StopPPPP =" + ConnectCount);
					CPPPPChannelManagement.getInstance().StopPPPP(mDevUID);
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					LogHelper.v("main", "设备重连！！StartPPPP =" + ConnectCount);
					CPPPPChannelManagement.getInstance().StartPPPP(mDevice.nickName,mDevUID,mDevice.viewAccount,mDevice.viewPassword,"");
				}
			}
		}

	};
	boolean ispostingconnect = false;
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				byte[] data = msg.getData().getByteArray("data");
				msg.getData().getInt("avChannel");
				LogHelper.i("IOTCamera", "var1.what...................................."+ msg.what);

				switch (msg.what) {
				case 0:
					int state = msg.getData().getInt("param");
					if (state == 5 || state == 3 || state == 6 || state == 7
							|| state == 8) {
						nowtime = System.currentTimeMillis();
						if (nowtime - lasttime > 3000) { // 3秒内只触发一次重连
							lasttime = nowtime;
							if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) && mDevUID!=null&&mDevUID.length()>19){
								if (!ispostingconnect) {
									ispostingconnect = true;
									handler.post(Reconnectrun);
									StopAllSpeak();
								}
							}
						}

					} else if (state == 9) {
						Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LianJieShiBai),
								Toast.LENGTH_SHORT).show();
						quit();
						LiveViewYLianNvrActivity.this.finish();

					} else if (state == 2) {
					} else if (state == 10) {
						CPPPPChannelManagement.getInstance()
								.Logindevice(mDevUID, mDevice.viewAccount,
										mDevice.viewPassword);//重新登录连接设备
						if(mProgressBar!=null && !mProgressBar.isShowing())
						mProgressBar.show();
						handler.removeCallbacks(Reconnectrun);
					}
					break;
				case 1:
					PPPP_MODE = CPPPPChannelManagement.getInstance()
							.GetP2Pmode(mDevUID, msg.getData().getInt("param"));
					if(UbiaApplication.ISSHOW_P2PMODE){
						if (PPPP_MODE == 2) { // 连接方式RELAY
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("RELAY");
						} else if (PPPP_MODE == 3) {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("LAN");
						} else {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("P2P");
						}
					}else{
						text_relay.setVisibility(View.GONE);
					}
					break;
				case 2:
					if (200 == msg.getData().getInt("param")) {
						LogHelper.i("IOTCamera",
								"var1.what...................................."
										+ msg.what + "  好久没收到视频数据");
				
						if(isLiving)
							CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, tempNvrDevice.getiChannel());
					}
					break;
				case 123:
					title.setText(mDevice.nickName);
					bitmap = mDevice.getSnapshot();
					mDevice.isHaveIframe = false;
					if (isChangeChannelPlay) {
						CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);
					}
					if (monitorGlview != null) {
						monitorGlview.setChannel(mNvrChannel);
						monitorGlview.getRenderer().update(mDevice.getSnapshot());
					}
					if (mViewPageAdapter != null) {
						mViewPageAdapter.notifyDataSetChanged();
					}
					// 截图从播放界面缩放到目标位置的动画
					int[] location = new int[2];
					float pivotY;
					float pivotX;
					if (monitorGlview != null && UIFuntionUtil.isSupportH265Decode()) {
						monitorGlview.getLocationOnScreen(location);
						pivotX = (toXY[0] - location[0]) * 1.0F / monitorGlview.getMeasuredWidth();
						pivotY = (toXY[1] - location[1]) * 1.0F / monitorGlview.getMeasuredHeight();
					} else {
						pivotY = 0.0F;
						pivotX = 0.0F;
					}
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
							Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
					scaleAnimation.setDuration(500);
					scaleAnimation.setFillAfter(true);
					final ImageView snapshotView = new ImageView(LiveViewYLianNvrActivity.this);
					snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
					snapshotView.setImageBitmap(bitmap);
					if (monitorGlview != null && UIFuntionUtil.isSupportH265Decode()) {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(monitorGlview.getMeasuredWidth(),
								monitorGlview.getMeasuredHeight());
						params.setMargins(location[0], location[1],
								location[0] + monitorGlview.getMeasuredWidth(),
								location[1] + monitorGlview.getMeasuredHeight());
						snapshotView.setLayoutParams(params);
					}
					tempFrameLayout.addView(snapshotView);
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.addAnimation(scaleAnimation);
					Animation alphaAnimation = new AlphaAnimation(1.0F, 0.6F);
					alphaAnimation.setDuration(500);
					alphaAnimation.setFillAfter(true);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setDuration(500);
					animationSet.setFillAfter(true);
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									tempFrameLayout.removeView(snapshotView);
								}
							});
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					snapshotView.startAnimation(animationSet);
					break;
				case 124:
					initNvrList(false);
					break;
				case 407:
					// 获取nvr通道图片(Pro)
					mProgressBar.show();
					mNvrChannel = mDevice.getiChannel();
					CPPPPChannelManagement.getInstance().creatSessionChannel(mDevice.UID, mNvrChannel, mNvrChannel);

					break;
				case 408:
					if(!mProgressBar.isShowing())
						mProgressBar.show();
					if(isChangeChannelPlay){
						CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType,tempNvrDevice.getiChannel());
					}else{
						reStateNew();
					}
					break;
				case 406:
					showToast(R.string.BoFangShiShiShiPinSB);
					break;
				case 409:
					reConing = false;
					break;
				case 809:
					LiveViewYLianNvrActivity.this.invalidateOptionsMenu();
					break;

				case 125:
					if (mViewPageAdapter != null) {
						mViewPageAdapter.notifyDataSetChanged();
					}

					break;

				case 1112:
					switch (msg.arg1) {
					case 0:
						ssid_name.setText(getText(R.string.BuZhiChiwifi));
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.GONE);
						break;
					case 1:
						ssid_name.setText(getString(R.string.WeiLianJie));
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						break;
					case 2:
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(getString(R.string.LianJieZhong));
						break;
					case 3:
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(msg.obj.toString());
						break;
					case 4:
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(getString(R.string.WIFILianJieSB));
						break;
					default:
						break;
					}
					break;
				case 98: // 拍照成功
					ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
					break;
				case 4690:
					int result = msg.getData().getInt("Result");
					LogHelper.i("deviceinfo",
							"init IRSetMode..... Result .......res=" + result);
					if (result == 0) {
						Toast.makeText(LiveViewYLianNvrActivity.this,
								getText(R.string.XiuGaiChengGong), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(LiveViewYLianNvrActivity.this,
								getText(R.string.XiuGaiShiBai), Toast.LENGTH_SHORT)
								.show();
					}
					break;

				case 4692:
					int IRmode = msg.getData().getInt("Result");
					if (IRmode == 0) {
						auto_pir.setBackgroundColor(getResources().getColor(
								R.color.blue));
						day_ir.setBackgroundColor(Color.TRANSPARENT);
						night_ir.setBackgroundColor(Color.TRANSPARENT);
					} else if (IRmode == 1) {
						auto_pir.setBackgroundColor(Color.TRANSPARENT);
						day_ir.setBackgroundColor(Color.TRANSPARENT);
						night_ir.setBackgroundColor(getResources().getColor(
								R.color.blue));
					} else if (IRmode == 2) {
						auto_pir.setBackgroundColor(Color.TRANSPARENT);
						day_ir.setBackgroundColor(getResources().getColor(
								R.color.blue));
						night_ir.setBackgroundColor(Color.TRANSPARENT);
					}
					break;
				case 8465:
		            AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead MDcmdhead = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(data);
		            switch (MDcmdhead.getCmd()) {
		            
		                case 0:
		                	if(MDcmdhead.getEngFlag()==1){
			                	Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.ShanChuChengGong), Toast.LENGTH_SHORT).show();
		                	}
		                    break;
		                case 2:
		                	if(MDcmdhead.getEngFlag()==1){
		                		int resrut=Packet.byteArrayToInt_Little(data, 24);
		                		LogHelper.v("R", "alarm get   cmd operation resrut = 	"+resrut);
		                	}else{
		                		int resrut=Packet.byteArrayToInt_Little(data, 24);
		                	}
		                    break;

		            }
		            break;
				case 8462:
					if(data.length == 40){
						PtzInfoEvent.setMaxLevelPos(Packet.byteArrayToInt_Little(data, 24));
						PtzInfoEvent.setMaxVerPos(Packet.byteArrayToInt_Little(data, 28));
						PtzInfoEvent.setCurLevelPos(Packet.byteArrayToInt_Little(data, 32));
						PtzInfoEvent.setCurVerPos(Packet.byteArrayToInt_Little(data, 36));
						LogHelper.e("R", "PtzInfoEvent.getMaxLevelPos = "+PtzInfoEvent.getMaxLevelPos() +
								"PtzInfoEvent.getMaxVerPos = "+ PtzInfoEvent.getMaxVerPos() +
								"PtzInfoEvent.getCurLevelPos = "+PtzInfoEvent.getCurLevelPos()+
								"PtzInfoEvent.setCurVerPos = "+PtzInfoEvent.getCurVerPos());
					}
					break ;
				case 8463:
					if(data.length == 36){
						PtzInfoEvent.setMaxLevelPos(Packet.byteArrayToInt_Little(data, 20));
						PtzInfoEvent.setMaxVerPos(Packet.byteArrayToInt_Little(data, 24));
						PtzInfoEvent.setCurLevelPos(Packet.byteArrayToInt_Little(data, 28));
						PtzInfoEvent.setCurVerPos(Packet.byteArrayToInt_Little(data, 32));
						LogHelper.e("R", "PtzInfoEvent.getMaxLevelPos = "+PtzInfoEvent.getMaxLevelPos() +
								"PtzInfoEvent.getMaxVerPos = "+ PtzInfoEvent.getMaxVerPos() +
								"PtzInfoEvent.getCurLevelPos = "+PtzInfoEvent.getCurLevelPos()+
								"PtzInfoEvent.setCurVerPos = "+PtzInfoEvent.getCurVerPos());
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private String mDevUID;
	private int mNvrChannel;
	private String mConnStatus = "";
	private DeviceInfo mDevice=null;
	private DeviceInfo tempNvrDevice=null;

	private DeviceInfo mMainDevice=null;

	private boolean IsmVoiceComeFromDev=false;
	private boolean IsmVoiceGotoDev=false;

	boolean isquit = false;

	/**
	 * 通道页面适配器，notifyDataSetChanged 之后让所有页面重新创建
	 */
	private class ViewListPagerAdapter extends PagerAdapter {
		private int refreshCount = 0;
		List<View> views;

		public ViewListPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			int position;
			if (refreshCount > 0) {
				refreshCount--;
				position = POSITION_NONE;
			} else {
				position = super.getItemPosition(object);
			}
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	private ViewListPagerAdapter mViewPageAdapter;
	PresetControlPanelDialog mPresetControlDialog;
	
	
	private int nvrListTotalHeight = 0;

	PresetAdapter mPresetAdapter = new PresetAdapter();
    
    CrashHandler.VideoSaveListener mSave = new CrashHandler.VideoSaveListener() {
        @Override
        public void saveVidio() {
            saveVideoByException();
        }
    };

    private int showNvrSum = 4;

	boolean IsPlayReceiver = false;
	private boolean isNewCalendarEvent = false;
	boolean LastIsListen = false;
	Bitmap[] arrayOfBitmap = new Bitmap[2];
	boolean isIframe = false;
	private boolean isOneShow = true;
	int[] width = new int[1];
	int[] height = new int[1];
	Bitmap bitmap = null;
	int j = 0;
	private int size = 0;
	private int deCodeSuccessCount = 0;
	private int deCodeErrorCount = 0;
	private boolean isNeedDecoder = false;
	protected int tryMediaCodecCount = 0;
	protected boolean tryMediaCodec = false;
	SurfaceDecoder SDecoder = null;
	boolean isControlShow = true;
	private int mPopViewSettingWidth = 0;
	private boolean isGuards = false;
	private boolean isGuardsSwitch = false;
	private final int DISPLAY = 98;
	private final int HIDE = 99;
	boolean isLongPress = false;
	RecodeHelper recodeHelper = new RecodeHelper();
	boolean StartisIFrame = false;
	private boolean isGetPresetListSuccess = false;
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();

	PresetControlPanelDialog.PresetControl mPresetControl = new PresetControlPanelDialog.PresetControl() {
		@Override
		public void addPreset(String name) {
			CPPPPChannelManagement.getInstance().addPreset(mDevUID, mNvrChannel, name, 0);
		}

		@Override
		public void refreshPresetList() {
			CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
		}

		@Override
		public void goPreset(int presetIndex) {
			CPPPPChannelManagement.getInstance().goPreset(mDevUID, mNvrChannel, presetIndex);
		}

		@Override
		public void delOnePreset(int presetIndex) {
			CPPPPChannelManagement.getInstance().delPresetOne(mDevUID, mNvrChannel, presetIndex);
		}
	};

	private int showPanelSwitch = SHOW_NVR_PANEL;// playback  preset photo nvr
	private boolean isShowOtherPanel=false;
	
	private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap = new TreeMap<String, ArrayList<ImageInfo>>(
			new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					return compareDescending(o1, o2);
				}

				// 降序比较
				public int compareDescending(String o1, String o2) {
					return o2.compareTo(o1);
				}
			});
	
	
	private Handler photoHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 1111:
				mDataImageListVelbevoAdapter.setGroups(mGroupImageMap);
				if (mGroupImageMap.size() == 0) {
					live_photo_lv.setVisibility(View.GONE);
					live_photo_tip_ll.setVisibility(View.VISIBLE);
				} else {
					live_photo_lv.setVisibility(View.VISIBLE);
					live_photo_tip_ll.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (mDataImageListVelbevoAdapter != null)
					mDataImageListVelbevoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

    private int bReqSerial = 0;

    int pauseCount=0;
    int dirCount = 0;

	int viewDayLong = 1;

	private boolean isLiving = true;

	float defaultRadio = 9f / 16f;

}
