/*
 * Shows live video from up to four child channels of one NVR, chosen by the user in a popup, and
 * lists the selected channel's locally saved photos and videos. play() opens a session and a live
 * stream for each entry of selectPlayDevices and binds it to the slot at the same index;
 * CallBack_H264DecderDate then routes each decoded frame to that slot by matching its channel
 * string. A tap selects a slot and reloads its media list in the background, and a double tap
 * moves that channel into a single enlarged view (zoomPlay). Connection notices are passed to
 * connectionHandler on the main thread, which throttles reconnect attempts and gives up after ten.
 * onResume, rotation and a new selection each stop the streams, rebuild the views and call play()
 * again; onPause and onDestroy stop them.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService.CallBack_GSetSystemParmCallbackResult;
import com.sylato.BridgeService.PlayInterface;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.AudioEncoder.AudioRecordResult;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.dpUtils;
import com.sylato.vr.GLView;
import com.sylato.vr.GLView.GLViewTouch;
import com.sylato.widget.AlwaysMarqueeTextView;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import kankan.wheel.widget.adapter.LivePhotoAdapter;

import object.h264.native264.H264DateCallBackService;
import object.h264.native264.H264DateCallBackService.H264DateInterface;

/**
 * NVR界面
 */
@SuppressLint("NewApi")
public class LiveViewYLianNvrMultiChannelPlayActivity extends BaseActivity implements OnGestureListener, OnClickListener, ViewFactory, RollBackCallback, TimeLineCallback, AudioPlayer2.AudioEchoListener,IRegisterIOTCListener,getCountBack,CallBack_GSetSystemParmCallbackResult,PlayInterface,ShouldClearBuffer,AudioRecordResult,H264DateInterface
{

	// 正在运行Activity跳转回主页
	public final static int TO_MAINFRAGMENT_PAGE = 1193046;
	
	private RelativeLayout rlmonitor;
	private LinearLayout monitor_llayout;
	private ImageView back,rightIco;
	private RelativeLayout live_title;
	private TextView title;
	CPPPPChannelManagement channelManagement=CPPPPChannelManagement.getInstance();
	
	/**
	 * Stream type passed unchanged to both StartPPPPLivestreamFromNvr and setConversionNvrChannel
	 * for every channel started in play().
	 */
	private int streamType=2;
	private DeviceInfo mMainDevice=null;
	private String mDevUID;
	/**
	 * Ordered list of the channels being played; index 0 to 3 maps to slots one to four. It is
	 * replaced only in replayListDevice, from the adapter's pending list, and the adapter's click
	 * handler keeps that pending list to four entries at most.
	 */
	private List<DeviceInfo> selectPlayDevices = new ArrayList<DeviceInfo>();//选择播放的设备集合
	private MultiChannelPlayDeviceAdapter mMultiChannelPlayDeviceAdapter;
	private PopupWindow selectDevicePop;
	private GLView one_monitor=null,two_monitor=null,three_monitor=null,four_monitor=null,amplification_monitor=null;
	private RelativeLayout one_child_name_rl,two_child_name_rl,three_child_name_rl,four_child_name_rl;
	private LinearLayout live_photo_tip_ll,live_photo_panel_ll;
	private AlwaysMarqueeTextView one_child_name_tv, two_child_name_tv,three_child_name_tv,four_child_name_tv;
	private RelativeLayout one_child_parent_rlayout,two_child_parent_rlayout,three_child_parent_rlayout,four_child_parent_rlayout;
	private ImageView one_connection_status_iv,two_connection_status_iv,three_connection_status_iv,four_connection_status_iv;
	private RelativeLayout one_add_rl,two_add_rl,three_add_rl,four_add_rl;
	private RelativeLayout title_rel;
	/**
	 * Selected slot, 1 to 4, or -1 when nothing is selected; play() re-applies it so the highlight
	 * survives a layout rebuild.
	 */
	private int chooseNo = -1;
	/**
	 * Nothing here sets this to true, so onResume takes the branch that opens the channel
	 * selector.
	 */
	private boolean firstIn=false;
	
	/**
	 * Opens the channel selector (101) or re-applies the current pending selection (102). onResume
	 * posts these with a 500 ms delay, and onPause, onStop and onDestroy remove any pending 101.
	 */
	private Handler showDeviceHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				initSelectDevicePop();
				break;
			case 102:
				replayListDevice();
				break;
			default:
				break;
			}
		};
	};
	
	
	private LivePhotoAdapter mDataImageListVelbevoAdapter;
	private DeviceInfo mCurrentSelectedDevice;
	private ListView live_photo_lv;
	private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * Groups media by a "yyyy-MM-dd" day key. Because the comparator returns rhs.compareTo(lhs),
	 * keys sort in descending order, so the most recent day comes first. The list rows follow this
	 * key order, and the row click handler relies on that.
	 */
	private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap = new TreeMap<String, ArrayList<ImageInfo>>( new Comparator<String>(){
		@Override
		public int compare(String lhs, String rhs) {
			return rhs.compareTo(lhs);
		}
		});
	/**
	 * Holds the list of the last day group created in getDeviceImages; scannerPhoto clears it
	 * before every rescan.
	 */
	private ArrayList<ImageInfo> chiledList ;

	
	private byte[] bits,bitsBlack;
	private boolean isHorizontal = false,isAmplification=false;
	/**
	 * Frame captured by savePhoto from whichever view plays the selected channel; the save runs
	 * while holding its monitor.
	 */
	Bitmap mCurrentInterceptorBitmap = null;
	
	private MyProgressBar mProgressBar;
	/**
	 * 绘制文件列表---->无文件的时候显示tip
	 */
	private Handler photoHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98://保存图片到相册
				showToast(R.string.ZhaoPianYiBaoCunDaoWDXC);
				break;
			case 1:
			case 1111:
				mDataImageListVelbevoAdapter.setGroups(mGroupImageMap);
				if(mGroupImageMap.size() == 0){
					live_photo_lv.setVisibility(View.GONE);
					live_photo_tip_ll.setVisibility(View.VISIBLE);
				}else{
					live_photo_lv.setVisibility(View.VISIBLE);
					live_photo_tip_ll.setVisibility(View.GONE);
				}
				break;
			case 2:
				mDataImageListVelbevoAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

    
	/**
	 * Initialises the YUV-to-RGB helper before any view is inflated. If the "dev_uid" extra is
	 * missing the activity finishes with nothing else set up. Otherwise it loads the device,
	 * builds the portrait layout and registers this activity as the channel manager's play
	 * interface.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		com.rabbit.yuv2rgb.Yuv2Rgb.init(getResources());
		setContentView(R.layout.new_nvr_live_view_multichannel_portrait);
		// Keeps the screen on and hides the status bar for the whole time the activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	//全屏
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		
		mDevUID = getIntent().getStringExtra("dev_uid");

		if (mDevUID==null) {
			finish();
		}else{
			initData();
			mProgressBar =new MyProgressBar(this);
			
			initYLianMultiChannelPortraitView();
			channelManagement.setPlayInterface(this);
			
		}   
		
	}

	/**
	 * 
	* 方法名称： initData 
	* 功能描述： 初始化数据
	 */
	private void initData(){
		// Looks up the NVR host by UID. If the UID is unknown this is null, and the later uses of
		// mMainDevice.nickName and getNvrList() depend on it being found.
		mMainDevice = MainCameraFragment.getexistDevice(mDevUID);
		
		// Registers a callback with the shared NVR manager in which only channelHasNewChange does
		// any work: it asks the channel manager for the NVR's device list again.
		Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {
			
			@Override
			public void searchNvrDeviceInfo(boolean success, DeviceInfo mDevice) 
			{
			}
			
			@Override
			public void getNvrDeviceList(String mUid, boolean mBoolean, DeviceInfo mDevice) 
			{
			}
			
			@Override
			public void editNvrDevice(String mUid, boolean mBoolean) 
			{
			}
			
			@Override
			public void delNvrDevice(String mUid, boolean mBoolean) 
			{
			}
			
			@Override
			public void addNvrDevice(String uid, boolean state) 
			{
				DeviceInfo mDevice=MainCameraFragment.getexistDevice(uid);
				if(mDevice!=null)
				{
				}
			}
			
			@Override
			public void getNvrInfo(String uid, boolean mBoolean, int id,
					int state) 
			{
			}
			
			@Override
			public void getNvrApAccout(String mUid, String mCurrentSSID,
					boolean mBoolean) 
			{
			}
			
			@Override
			public void startApConnectionListener(boolean mBoolean) 
			{
			}
			
			@Override
			public void nvrChildConectInfo(DeviceInfo mDevInfo, int mchangeType) {
			}
			
			@Override
			public void replaceNvrChildChannel(boolean mBoolean) {
			}

			@Override
			public void startPlayLive(boolean mBoolean) {
			}

			@Override
			public void editNvrDevicePwd(String mUid, boolean mBoolean) {
			}

			@Override
			public void getNvrChildDeviceConnectionState(String mUid,
					int channel, int state, int isPrivate, boolean isOnline) {
			}

			@Override
			public void channelHasNewChange(String mUid) {
				channelManagement.getNvrDeviceList(mUid);
			}

			@Override
			public void getNvrChildDeviceCurrentImg(String mUid, int channel,
					Bitmap bt) {
			}
		});
		
	}
	

	/**
	 * Binds the header and the five GLViews of whichever layout is current. It gives each view the
	 * same UID, a maximum zoom of 3 and the shared touch callback, and shows either the enlarged
	 * view or the four-slot container depending on isAmplification. It must run after every
	 * setContentView, because the old view references then point into a discarded hierarchy.
	 */
	private void initView(){

	  
			back = (ImageView)findViewById(R.id.back);
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
			title =  (TextView) findViewById(R.id.title);
	        
			one_monitor = (GLView) findViewById(R.id.one_monitor);
			two_monitor = (GLView) findViewById(R.id.two_monitot);
			three_monitor = (GLView) findViewById(R.id.three_monitor);
			four_monitor = (GLView) findViewById(R.id.four_monitot);
			amplification_monitor = (GLView) findViewById(R.id.amplification_monitor);
			rlmonitor = (RelativeLayout) findViewById(R.id.rlmonitor);
			monitor_llayout = (LinearLayout) findViewById(R.id.monitor_llayout);
			// Sizes the slot container from the screen width; see defaultPlayViewHeight.
			if(UbiaApplication.isHD)defaultPlayViewHeight();
			rightIco = (ImageView) findViewById(R.id.right_image);
			rightIco.setVisibility(View.VISIBLE);
			rightIco.setOnClickListener(this);
			
			if(!isHorizontal)
			{
				rightIco.setImageResource(R.drawable.selector_liveview_multichannel_img);
				one_monitor.setIsHorizontal(true);
				two_monitor.setIsHorizontal(true);
				three_monitor.setIsHorizontal(true);
				four_monitor.setIsHorizontal(true);
				amplification_monitor.setIsHorizontal(true);
			}
			else
			{
				rightIco.setImageResource(R.drawable.selector_liveview_multichannel_saveimg_img);
				one_monitor.setIsHorizontal(false);
				two_monitor.setIsHorizontal(false);
				three_monitor.setIsHorizontal(false);
				four_monitor.setIsHorizontal(false);
				amplification_monitor.setIsHorizontal(false);
			}
			one_monitor.setMaxZoom(3);
	        two_monitor.setMaxZoom(3);
	        three_monitor.setMaxZoom(3);
	        four_monitor.setMaxZoom(3);
	        amplification_monitor.setMaxZoom(3);
	        one_monitor.invalidate();
	        two_monitor.invalidate();
	        three_monitor.invalidate();
	        four_monitor.invalidate();
	        amplification_monitor.invalidate();
	        one_monitor.setmUid(mDevUID);
	        two_monitor.setmUid(mDevUID);
	        three_monitor.setmUid(mDevUID);
	        four_monitor.setmUid(mDevUID);
	        amplification_monitor.setmUid(mDevUID);
	        one_monitor.setMyGLViewTouch(setMyGLViewTouch);
	        two_monitor.setMyGLViewTouch(setMyGLViewTouch);
	        three_monitor.setMyGLViewTouch(setMyGLViewTouch);
	        four_monitor.setMyGLViewTouch(setMyGLViewTouch);
	        amplification_monitor.setMyGLViewTouch(setMyGLViewTouch);
	        if(isAmplification)
	        {
	        	amplification_monitor.setVisibility(View.VISIBLE);
	        	amplification_monitor.setZOrderOnTop(true);
				monitor_llayout.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	amplification_monitor.setVisibility(View.GONE);
	        	monitor_llayout.setVisibility(View.VISIBLE);
	        }
	        
	        // Name bars, status icons, selectable frames and "add" placeholders for slots one to
	        // four. They are looked up on every rebuild so that the changePlayWindow methods work
	        // on the current layout.
	        one_child_name_rl = (RelativeLayout)findViewById(R.id.one_child_name_rl);
	        one_child_name_tv = (AlwaysMarqueeTextView)findViewById(R.id.one_child_name_tv);
	        one_connection_status_iv = (ImageView)findViewById(R.id.one_connection_status_iv);
	        two_child_name_rl = (RelativeLayout)findViewById(R.id.two_child_name_rl);
	        two_child_name_tv = (AlwaysMarqueeTextView)findViewById(R.id.two_child_name_tv);
	        two_connection_status_iv = (ImageView)findViewById(R.id.two_connection_status_iv);
	        three_child_name_rl = (RelativeLayout)findViewById(R.id.three_child_name_rl);
	        three_child_name_tv = (AlwaysMarqueeTextView)findViewById(R.id.three_child_name_tv);
	        three_connection_status_iv = (ImageView)findViewById(R.id.three_connection_status_iv);
	        four_child_name_rl = (RelativeLayout)findViewById(R.id.four_child_name_rl);
	        four_child_name_tv = (AlwaysMarqueeTextView)findViewById(R.id.four_child_name_tv);
	        four_connection_status_iv = (ImageView)findViewById(R.id.four_connection_status_iv);
	        one_child_parent_rlayout = (RelativeLayout)findViewById(R.id.one_child_parent_rlayout);
	        two_child_parent_rlayout = (RelativeLayout)findViewById(R.id.two_child_parent_rlayout);
	        three_child_parent_rlayout = (RelativeLayout)findViewById(R.id.three_child_parent_rlayout);
	        four_child_parent_rlayout = (RelativeLayout)findViewById(R.id.four_child_parent_rlayout);
	        one_add_rl = (RelativeLayout)findViewById(R.id.one_add_rl);
	        two_add_rl = (RelativeLayout)findViewById(R.id.two_add_rl);
	        three_add_rl = (RelativeLayout)findViewById(R.id.three_add_rl);
	        four_add_rl = (RelativeLayout)findViewById(R.id.four_add_rl);
	        
        	        
	}
	/**
	 * 
	* 方法名称：  initYLianMultiChannelPortraitView
	* 功能描述：  竖屏
	 */
	private void initYLianMultiChannelPortraitView()
	{

		// Builds the portrait screen: it reinflates the layout, wires the slot names and add
		// placeholders, the camera and save buttons, and the media list, and then calls play() to
		// rebind the streams to the new views.
		isHorizontal = false;
		setContentView(R.layout.new_nvr_live_view_multichannel_portrait);
		initView();
		title.setText(mMainDevice.nickName);
		title_rel = (RelativeLayout) findViewById(R.id.mview_rl);
		one_child_name_rl.setOnClickListener(this);
		two_child_name_rl.setOnClickListener(this);
		three_child_name_rl.setOnClickListener(this);
		four_child_name_rl.setOnClickListener(this);
		one_add_rl.setOnClickListener(this);
		two_add_rl.setOnClickListener(this);
		three_add_rl.setOnClickListener(this);
		four_add_rl.setOnClickListener(this);
		
		
		findViewById(R.id.live_camera_fl).setOnClickListener(this);
		findViewById(R.id.live_save_photo_fl).setOnClickListener(this);

		live_photo_tip_ll = (LinearLayout) findViewById(R.id.live_photo_tip_ll);
		live_photo_panel_ll = (LinearLayout) findViewById(R.id.live_photo_panel_ll);
		live_photo_panel_ll.setVisibility(View.VISIBLE);
		
		live_photo_lv = (ListView) findViewById(R.id.live_photo_lv);
		mDataImageListVelbevoAdapter = new LivePhotoAdapter(this);
		live_photo_lv.setAdapter(mDataImageListVelbevoAdapter);
		// A list row stands for one day group. The row position indexes the map's descending key
		// order, so position 0 opens the most recent day. If the map has no key at that position,
		// no searchDate is passed.
		live_photo_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(LiveViewYLianNvrMultiChannelPlayActivity.this,PhotoForSingleDeviceActivity.class);
				intent.putExtra("deviceInfo", mCurrentSelectedDevice);
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.addAll(mGroupImageMap.keySet());
				if(arrayList.size() > 0){
					if(position < arrayList.size()){
						intent.putExtra("searchDate", arrayList.get(position));
					}
				}
				startActivity(intent);
			}
		});
		play();
	}
	/**
	 * 
	* 方法名称：  initYLianMultiChannelLandscapeView
	* 功能描述：   横屏
	 */
	private void initYLianMultiChannelLandscapeView()
	{
		// Dismisses the selector first, because the popup is anchored to a portrait view. It then
		// inflates the landscape layout with a partly transparent title bar (alpha 148 of 255) and
		// restarts playback on the new views.
		if (selectDevicePop!=null && selectDevicePop.isShowing()) {
			selectDevicePop.dismiss();
		}
		isHorizontal = true;
		setContentView(R.layout.new_nvr_live_view_multichannel_landscape);
		initView();
		title.setText(mMainDevice.nickName);
		live_title = (RelativeLayout) findViewById(R.id.live_title);
		live_title.getBackground().setAlpha(148);

		play();
	}
	
	/**
	 * 
	* 方法名称：  changePlayWindowOne
	* 功能描述：  改变播放窗口
	 * @param waitAddvisibility (是否显示该播放窗口)
	 * @param mDeviceName （设备名称）
	 * @param connection_status (设备的连接状态)
	 */
	private void changePlayWindowOne(boolean waitAddvisibility,String mDeviceName,boolean connection_status) {
		// Slot one: when shown, it hides the add placeholder and shows the video, the device name
		// and an online or offline icon. When hidden, it hides only the video and the name;
		// positionAdd decides later whether the placeholder appears.
		if (waitAddvisibility) {
			one_add_rl.setVisibility(View.GONE);
			one_monitor.setVisibility(View.VISIBLE);
			one_child_name_rl.setVisibility(View.VISIBLE);
			one_child_name_tv.setText(mDeviceName);
			if (connection_status) {
				one_connection_status_iv.setImageResource(R.drawable.home_icon_online01);
			}else {
				one_connection_status_iv.setImageResource(R.drawable.home_icon_offline);
			}
		}else {
			one_monitor.setVisibility(View.GONE);
			one_child_name_rl.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	* 方法名称：  changePlayWindowTwo
	* 功能描述：  改变播放窗口
	 * @param waitAddvisibility (是否显示该播放窗口)
	 * @param mDeviceName （设备名称）
	 * @param connection_status (设备的连接状态)
	 */
	private void changePlayWindowTwo(boolean waitAddvisibility,String mDeviceName,boolean connection_status) {
		// Same rules as changePlayWindowOne, for slot two.
		if (waitAddvisibility) {
			two_add_rl.setVisibility(View.GONE);
			two_monitor.setVisibility(View.VISIBLE);
			two_child_name_rl.setVisibility(View.VISIBLE);
			two_child_name_tv.setText(mDeviceName);
			if (connection_status) {
				two_connection_status_iv.setImageResource(R.drawable.home_icon_online01);
			}else {
				two_connection_status_iv.setImageResource(R.drawable.home_icon_offline);
			}
		}else {
			two_monitor.setVisibility(View.GONE);
			two_child_name_rl.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 
	* 方法名称：  changePlayWindowThree
	* 功能描述：  改变播放窗口
	 * @param waitAddvisibility (是否显示该播放窗口)
	 * @param mDeviceName （设备名称）
	 * @param connection_status (设备的连接状态)
	 */
	private void changePlayWindowThree(boolean waitAddvisibility,String mDeviceName,boolean connection_status) {
		// Same rules as changePlayWindowOne, for slot three.
		if (waitAddvisibility) {
			three_add_rl.setVisibility(View.GONE);
			three_monitor.setVisibility(View.VISIBLE);
			three_child_name_rl.setVisibility(View.VISIBLE);
			three_child_name_tv.setText(mDeviceName);
			if (connection_status) {
				three_connection_status_iv.setImageResource(R.drawable.home_icon_online01);
			}else {
				three_connection_status_iv.setImageResource(R.drawable.home_icon_offline);
			}
		}else {
			three_monitor.setVisibility(View.GONE);
			three_child_name_rl.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	* 方法名称：  changePlayWindowFour
	* 功能描述： 改变播放窗口
	 * @param waitAddvisibility (是否显示该播放窗口)
	 * @param mDeviceName （设备名称）
	 * @param connection_status (设备的连接状态)
	 */
	private void changePlayWindowFour(boolean waitAddvisibility,String mDeviceName,boolean connection_status) {
		// Same rules as changePlayWindowOne, for slot four.
		if (waitAddvisibility) {
			four_add_rl.setVisibility(View.GONE);
			four_monitor.setVisibility(View.VISIBLE);
			four_child_name_rl.setVisibility(View.VISIBLE);
			four_child_name_tv.setText(mDeviceName);
			if (connection_status) {
				four_connection_status_iv.setImageResource(R.drawable.home_icon_online01);
			}else {
				four_connection_status_iv.setImageResource(R.drawable.home_icon_offline);
			}
		}else {
			four_monitor.setVisibility(View.GONE);
			four_child_name_rl.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 
	* 方法名称：  changeSelectedBackground
	* 功能描述：  选中窗口被改变背景色
	 * @param istrue 是否选中窗口
	 * @param chooseWindowcount 被选中窗口的code
	 */
	private void changeSelectedBackground(boolean istrue,int chooseWindowcount) {
		// With istrue set, it records the slot in chooseNo and highlights only that frame. A value
		// outside 1 to 4, such as -1 from replayListDevice, is stored but leaves every background
		// as it was. With istrue cleared, all four frames are unhighlighted and chooseNo is kept.
		if (istrue) {
			chooseNo = chooseWindowcount;
			switch (chooseWindowcount) {
			case 1:
				one_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_select_background);
				two_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				three_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				four_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				break;
			case 2:
				one_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				two_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_select_background);
				three_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				four_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				break;
			case 3:
				one_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				two_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				three_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_select_background);
				four_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				break;
			case 4:
				one_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				two_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				three_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
				four_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_select_background);
				break;
			default:
				break;
			}
		}else {
			one_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
			two_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
			three_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
			four_child_parent_rlayout.setBackgroundResource(R.drawable.nvr_unselect_background);
		}
	}
	
	
	/**
	 * 
	* 方法名称：  positionAdd
	* 功能描述：  确定添加设备占位的显示和隐藏
	 */
	private void positionAdd() {
		// Shows the add placeholder in the first empty slot. For example, with two channels
		// selected, only slot three's placeholder is visible. With four there is no free slot, the
		// default branch applies, and the placeholders are left as they are.
		switch (selectPlayDevices.size()) {
		case 0:
			one_add_rl.setVisibility(View.VISIBLE);
			two_add_rl.setVisibility(View.GONE);
			three_add_rl.setVisibility(View.GONE);
			four_add_rl.setVisibility(View.GONE);
			break;
		case 1:
			one_add_rl.setVisibility(View.GONE);
			two_add_rl.setVisibility(View.VISIBLE);
			three_add_rl.setVisibility(View.GONE);
			four_add_rl.setVisibility(View.GONE);
			break;
		case 2:
			one_add_rl.setVisibility(View.GONE);
			two_add_rl.setVisibility(View.GONE);
			three_add_rl.setVisibility(View.VISIBLE);
			four_add_rl.setVisibility(View.GONE);
			break;
		case 3:
			one_add_rl.setVisibility(View.GONE);
			two_add_rl.setVisibility(View.GONE);
			three_add_rl.setVisibility(View.GONE);
			four_add_rl.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Each resume rebuilds the portrait layout (which already calls play()), registers the play
	 * interface again, schedules the selector popup after 500 ms, and then hooks up the H264
	 * callback service and calls play() once more so the slots start while the decoder is
	 * attached.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initYLianMultiChannelPortraitView();
		channelManagement.setPlayInterface(this);
		
		if (!firstIn) {
			
			showDeviceHandler.sendEmptyMessageDelayed(101, 500);
		}else {
			showDeviceHandler.sendEmptyMessageDelayed(102, 500);
		}
		
		H264DateCallBackService.H264DateInit(LiveViewYLianNvrMultiChannelPlayActivity.this);
		H264DateCallBackService.setH264DateInterface(LiveViewYLianNvrMultiChannelPlayActivity.this);
		
		play();
	}
	/**
	 * Leaves zoom mode, detaches all five views and stops every selected NVR stream. The decoder
	 * interface is cleared before H264DateFree, so no decoded frames are routed to this activity
	 * once the service starts to shut down.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		showDeviceHandler.removeMessages(101);
		
		for (int i=0;i<selectPlayDevices.size();i++) {
		}
		zoomPlay(false);
		one_monitor.deattachCamera();
		two_monitor.deattachCamera();
		three_monitor.deattachCamera();
		four_monitor.deattachCamera();
		amplification_monitor.deattachCamera();

		H264DateCallBackService.setH264DateInterface(null);
		H264DateCallBackService.H264DateFree(LiveViewYLianNvrMultiChannelPlayActivity.this);
		for(int i = 0; i < selectPlayDevices.size(); i ++){
			CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mMainDevice.UID, selectPlayDevices.get(i).getiChannel());
		}
		
	}
	
	/**
	 * Finds the first selected device whose channel number, as a string, equals the channel label
	 * and draws the frame into that slot; the break after a match means at most one slot is
	 * updated. In zoom mode the same frame is also drawn into the enlarged view when its channel
	 * matches. For example, with channels 3 and 7 selected, a frame labelled "7" goes to slot two.
	 */
	@Override
	public void CallBack_H264DecderDate(final String channel, final byte[] bytes, final int nHeight,
			final int nWidth, final int nParam4, final int nParam5) 
	{
		
		for(int i = 0; i < selectPlayDevices.size(); i ++){
			if(selectPlayDevices.get(i)==null)continue;
			
			if(!channel.equals(selectPlayDevices.get(i).getiChannel()+""))continue;
			if(i == 0) {
				if(one_monitor != null) {

					one_monitor.getRenderer().update(nParam4,nParam5, bytes,0x13);
				}
				
			}else if(i == 1) {
				if(two_monitor != null) {

					two_monitor.getRenderer().update(nParam4,nParam5, bytes,0x13);
				}
			}else if(i == 2) {
				if(three_monitor != null) {

					three_monitor.getRenderer().update(nParam4,nParam5, bytes,0x13);
				}
			}else if(i == 3){
				if(four_monitor != null) {

					four_monitor.getRenderer().update(nParam4,nParam5, bytes,0x13);
				}
			}
			break;
		}
		if(amplification_monitor != null&&isAmplification) {
			if(channel.equals(""+amplification_monitor.getChannel())) amplification_monitor.getRenderer().update(nParam4, nParam5, bytes,0x13);
		}
	
	}
	
	

	@Override
	protected void onStop() {
		showDeviceHandler.removeMessages(101);
		super.onStop();
	}
	
	/**
	 * For each selected device, in order, it creates a session channel, fills and attaches the
	 * slot at the same index, starts the live stream and sets the channel conversion. It then
	 * hides the slots past the end of the list, restores the enlarged view if zoom was active
	 * (this needs mCurrentSelectedDevice), and re-applies the add placeholder in portrait and the
	 * slot highlight.
	 */
	private void  play() 
	{
		if (selectPlayDevices.size()>0) {
			for(int i = 0; i < selectPlayDevices.size(); i ++)
			{
				DeviceInfo deviceInfo = (DeviceInfo) selectPlayDevices.get(i);
				channelManagement.creatSessionChannel(mDevUID, deviceInfo.getiChannel(), deviceInfo.getiChannel());
				if (i == 0) {
					changePlayWindowOne(true, deviceInfo.nickName, deviceInfo.online);
					one_monitor.setChannel(deviceInfo.getiChannel());
					one_monitor.attachCamera(null, 5,deviceInfo);
				}else if (i == 1) {
					changePlayWindowTwo(true, deviceInfo.nickName, deviceInfo.online);
					two_monitor.setChannel(deviceInfo.getiChannel());
					two_monitor.attachCamera(null, 5,deviceInfo);
				}else if (i == 2) {
					changePlayWindowThree(true, deviceInfo.nickName, deviceInfo.online);
					three_monitor.setChannel(deviceInfo.getiChannel());
					three_monitor.attachCamera(null, 5,deviceInfo);
				}else if (i == 3) {
					changePlayWindowFour(true, deviceInfo.nickName, deviceInfo.online);
					four_monitor.setChannel(deviceInfo.getiChannel());
					four_monitor.attachCamera(null, 5,deviceInfo);
				}
				channelManagement.StartPPPPLivestreamFromNvr(mDevUID, streamType, deviceInfo.getiChannel());
				
				CPPPPChannelManagement.getInstance().setConversionNvrChannel(mDevUID, deviceInfo.getiChannel(), deviceInfo.getiChannel(), streamType, 0, 0);
			}
			// Hides the unused slots. With 4 selected none is hidden, and the case of an empty
			// list is handled by the else branch below.
			if (selectPlayDevices.size()==1) {
				changePlayWindowTwo(false, "", false);
				changePlayWindowThree(false, "", false);
				changePlayWindowFour(false, "", false);
			}else if (selectPlayDevices.size()==2) {
				changePlayWindowThree(false, "", false);
				changePlayWindowFour(false, "", false);
			}else if (selectPlayDevices.size()==3) {
				changePlayWindowFour(false, "", false);
			}
			/**
			 * 如果是放大显示，恢复放大屏幕
			 */
			if(isAmplification) 
			{
				amplification_monitor.setVisibility(View.VISIBLE);
				monitor_llayout.setVisibility(View.INVISIBLE);
				amplification_monitor.setZOrderOnTop(true);
				amplification_monitor.attachCamera(null, 5, mCurrentSelectedDevice);
				amplification_monitor.setChannel(mCurrentSelectedDevice.getiChannel());
			}
		}else {
			changePlayWindowOne(false, "", false);
			changePlayWindowTwo(false, "", false);
			changePlayWindowThree(false, "", false);
			changePlayWindowFour(false, "", false);
		}
		// Placeholders are recomputed only in portrait; in landscape they keep the visibility set
		// by the layout.
		if (!isHorizontal) {
			positionAdd();
		}
		changeSelectedBackground(true, chooseNo);
		
		
	}

	/**
	 * Stops every selected stream, unregisters from both channel managers and clears the
	 * isMultiChannelPlay flag on every NVR child, so that the next selector opened for this NVR
	 * starts with nothing ticked. It then detaches and releases the views, cancels pending
	 * reconnects and frees the decoder service.
	 */
	@Override
	protected void onDestroy() {
		showDeviceHandler.removeMessages(101);
		for(int i = 0; i < selectPlayDevices.size(); i ++){
			channelManagement.StopAllPPPPLivestream(mDevUID, selectPlayDevices.get(i).getiChannel());
			CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mMainDevice.UID, selectPlayDevices.get(i).getiChannel());
		}
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
		CPPPPChannelManagement.getInstance().unsetPlayInterface(this);
		for(int i = 0; i < mMainDevice.getNvrList().size(); i++){
			mMainDevice.getNvrList().get(i).isMultiChannelPlay = false;
		}
		if(one_monitor != null) {
			one_monitor.deattachCamera();
		}
		if(two_monitor != null) {
			two_monitor.deattachCamera();
		}
		if(three_monitor != null) {
			three_monitor.deattachCamera();
		}
		if(four_monitor != null) {
			four_monitor.deattachCamera();
		}
		if(amplification_monitor != null) {
			amplification_monitor.deattachCamera();
		}
		for(int i = 0; i < selectPlayDevices.size(); i ++){
		}
		if(one_monitor != null)one_monitor.recycled();
		if(two_monitor != null)two_monitor.recycled();
		if(three_monitor != null)three_monitor.recycled();
		if(four_monitor != null)four_monitor.recycled();
		if(amplification_monitor != null)amplification_monitor.recycled();
		
		connectionHandler.removeCallbacks(Reconnectrun);
		H264DateCallBackService.H264DateFree(LiveViewYLianNvrMultiChannelPlayActivity.this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);        
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);

		one_monitor = null;
		two_monitor = null;
		three_monitor = null;
		four_monitor = null;
		amplification_monitor = null;
		System.gc();
		super.onDestroy();
	}
	
	
	
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{	
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}
	/**
	 * The switcher view factory is not used for any view on this screen and returns null.
	 */
	@Override
	public View makeView() 
	{
		return null;
	}

	/**
	 * 手势监视
	 */
	public  class TouchListener {
		
		/**
		 * Sends the touch events of one view, identified by its resource id, to a
		 * MyGestureListener bound to that same id.
		 */
		int viewSourceId  = -1;
		GestureDetector mGestureDetector; 
		//构造函数用户传递控件 ID
		public TouchListener(int viewSourceId) {
			this.viewSourceId = viewSourceId;
			mGestureDetector = new GestureDetector(LiveViewYLianNvrMultiChannelPlayActivity.this, new MyGestureListener(viewSourceId));
		}

	     public boolean onTouchEvent(MotionEvent event) {
	         return mGestureDetector.onTouchEvent(event);
	     }
	}
	 /**
	  * 手势监听
	  */
	 public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		 /**
		  * Reacts to gestures on the view with this id. A confirmed single tap selects the slot
		  * and loads its media list; a double tap also enlarges it. Each slot case checks the list
		  * size first, so tapping an empty slot does nothing, and a double tap on the enlarged
		  * view returns to the grid.
		  */
		 int viewSourceId  = -1;
		 public MyGestureListener(int viewSourceId){
			 this.viewSourceId = viewSourceId;
		 }
		 @Override
	     public boolean onSingleTapConfirmed(MotionEvent e) {
	            switch(viewSourceId) {
	            case R.id.one_monitor:
	            	if (selectPlayDevices.size()>0) {
						scannerPhoto(selectPlayDevices.get(0));
						changeSelectedBackground(true, 1);
					}
	            	break;
	            case R.id.two_monitot:
	            	if (selectPlayDevices.size()>1) {
	            		scannerPhoto(selectPlayDevices.get(1));
	            		changeSelectedBackground(true, 2);
					}
	            	break;
	            case R.id.three_monitor:
	            	if (selectPlayDevices.size()>2) {
		            	scannerPhoto(selectPlayDevices.get(2));
		            	changeSelectedBackground(true, 3);
	            	}
	            	break;
	            case R.id.four_monitot:
	            	if (selectPlayDevices.size()>3) {
		            	scannerPhoto(selectPlayDevices.get(3));
		            	changeSelectedBackground(true, 4);
	            	}
	            	break;
	            }
	    		
	            return super.onSingleTapConfirmed(e);
	    }
	    
	    // event when double tap occurs
	     @Override
	     public boolean onDoubleTap(MotionEvent e) {
	    	 switch(viewSourceId) {
	            case R.id.one_monitor:
	            	if (selectPlayDevices.size()>0) {
						scannerPhoto(selectPlayDevices.get(0));
						changeSelectedBackground(true, 1);
						zoomPlay(true);
					}
	            	
	            	break;
	            case R.id.two_monitot:
	            	if (selectPlayDevices.size()>1) {
	            		scannerPhoto(selectPlayDevices.get(1));
	            		changeSelectedBackground(true, 2);
	            		zoomPlay(true);
					}
	            	
	            	break;
	            case R.id.three_monitor:
	            	if (selectPlayDevices.size()>2) {
	            		scannerPhoto(selectPlayDevices.get(2));
	            		changeSelectedBackground(true, 3);
	            		zoomPlay(true);
					}
	            	
	            	break;
	            case R.id.four_monitot:
	            	if (selectPlayDevices.size()>3) {
	            		scannerPhoto(selectPlayDevices.get(3));
	            		changeSelectedBackground(true, 4);
	            		zoomPlay(true);
					}
	            	
	            	break;
	            case R.id.amplification_monitor:
	            	zoomPlay(false);
	            	break;
	            	
	            	
	            }
	            return super.onDoubleTap(e);
	            
	        }
	}
	
	

	/**
	 * Back in landscape first requests portrait and then hands orientation back to the sensor, so
	 * the screen rotates back to portrait without staying locked; back in portrait closes the
	 * activity.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.back:
			if(isHorizontal) 
			{
				System.gc();
				isHorizontal = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else
			{
				finish();
			}
			break;
		case R.id.right_image:// 横屏截图，竖屏选择通道
			// In landscape this button saves a snapshot. In portrait there is no break, so control
			// falls through to the add cases and opens the channel selector.
			if(isHorizontal) {
				savePhoto();
				break;
			}
		case R.id.one_add_rl:
		case R.id.two_add_rl:
		case R.id.three_add_rl:
		case R.id.four_add_rl:
			initSelectDevicePop();
			break;
		case R.id.live_camera_fl:// 拍照
		case R.id.live_save_photo_fl:
			savePhoto();
			break;
		// Clicking a slot's video or name bar selects it, but only if that slot has a device; for
		// example, a tap on slot three with two channels selected is ignored.
		case R.id.one_monitor:
		case R.id.one_child_name_rl:
			if (selectPlayDevices.size()>0) {
				scannerPhoto(selectPlayDevices.get(0));
				changeSelectedBackground(true, 1);
			}
			break;
		case R.id.two_monitot:
		case R.id.two_child_name_rl:
			if (selectPlayDevices.size()>1) {
				scannerPhoto(selectPlayDevices.get(1));
				changeSelectedBackground(true, 2);
			}
			break;
		case R.id.three_monitor:
		case R.id.three_child_name_rl:
			if (selectPlayDevices.size()>2) {
				scannerPhoto(selectPlayDevices.get(2));
				changeSelectedBackground(true, 3);
			}
			break;
		case R.id.four_monitot:
		case R.id.four_child_name_rl:
			if (selectPlayDevices.size()>3) {
				scannerPhoto(selectPlayDevices.get(3));
				changeSelectedBackground(true, 4);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the last frame from the view whose channel equals the selected device's channel,
	 * checking the enlarged view first. While zoomed, the grid views have channel -1, so only the
	 * enlarged view can match. If no view matches, or the bitmap is null or recycled, nothing is
	 * saved. In portrait the media list is then rescanned so it can show the new file.
	 */
	private void savePhoto() {
		if (mCurrentSelectedDevice==null) {
			showToast(R.string.QingDianJiTongDaoMingCXDCCTPDTD);
			return;
		}
		if(isAmplification && amplification_monitor != null && mCurrentSelectedDevice.getiChannel() == amplification_monitor.getChannel()) {
			mCurrentInterceptorBitmap = amplification_monitor.getLastPlayingView();
		}else if(mCurrentSelectedDevice.getiChannel() == one_monitor.getChannel()) {
			mCurrentInterceptorBitmap = one_monitor.getLastPlayingView();
		}else if(mCurrentSelectedDevice.getiChannel() == two_monitor.getChannel()) {
			mCurrentInterceptorBitmap = two_monitor.getLastPlayingView();
		}else if(mCurrentSelectedDevice.getiChannel() == three_monitor.getChannel()) {
			mCurrentInterceptorBitmap = three_monitor.getLastPlayingView();
		}else if(mCurrentSelectedDevice.getiChannel() == four_monitor.getChannel()) {
			mCurrentInterceptorBitmap = four_monitor.getLastPlayingView();
		}else {
			return;
		}
		
		
		if(mCurrentInterceptorBitmap == null || mCurrentInterceptorBitmap.isRecycled())return;
		synchronized(mCurrentInterceptorBitmap){
			new SavePhoto(mCurrentInterceptorBitmap, mCurrentSelectedDevice,LiveViewYLianNvrMultiChannelPlayActivity.this,photoHandle).savePhotoToSystem();
			System.gc();
		}
		if(!isHorizontal)scannerPhoto(mCurrentSelectedDevice);
	}
	
	
	/**
	 * 
	* 方法名称：  onConfigurationChanged
	* 功能描述： 屏幕竖屏切换监听
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The configuration is re-read from resources, and the old streams are stopped before the
		// layout for the new orientation is built; each init method then calls play() to start
		// them again on the new views.
		super.onConfigurationChanged(newConfig);
		
		 Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		 resetMultiplePlayers();
		
		 int ori = mConfiguration.orientation; //获取屏幕方向
		 if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			 //横屏
			 initYLianMultiChannelLandscapeView();
			 isHorizontal=true;
		 }else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			 //竖屏
			 initYLianMultiChannelPortraitView();
			 isHorizontal=false;
		}
		
	}
	
	
	
	/**
	 * The audio, playback, timeline and device-setting callbacks from here down are required by
	 * the implemented interfaces and do nothing on this screen.
	 */
	@Override
	public void AudioEchoData(byte[] data, int nLen) 
	{
	}

	
	@Override
	public void PlayDataTime(long playtime) {
		
	}

	@Override
	public void RollBackToCurrentTimecallback(int RollbacktoCurrenttime) {
		
	}

	@Override
	public void TimeLinePlayStatecallback(int playstate) {
		
	}

	@Override
	public void TimeLinePlayRockTimecallback(int Rocktime) {
		
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String uid,
			UpdateType updateType) {
		
	}

	@Override
	public void CallBackGetWIFIList(String uid, byte[] name, int argLen2) {
		
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String uid, byte[] result,
			int len2) {
		
	}

	@Override
	public void countback(int count) 
	{
		
	}

	@Override
	public void TimeTickback(int tick) 
	{
		
	}

	@Override
	public void CallBackCameraAdvanceInfo(String uid, String wifiSSID,
			String dhcp, int meial, int brightness, int osd, int cvbs, int h264,
			int flip, int mirror, int speaker, int mic, int alarm,
			int monitorAlarm, int msgAlarm, int monitorRecord,
			int periodRecord, int alarmRecord, int sensitive, int record_det,
			int volume, int zoomX, int zoomY, int envirment, int log, int power,
			int ir, int powerMode, int reserved, byte[] powerTime, String wifi_passwd,
			String wifi_mac, String wifi_address, String wifi_netmask,
			String wifi_gateway, int wifiType) {
		
	}

	@Override
	public void CallBack_SetMICParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetSpeakParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetIRParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetIRLedParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetPIRParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetWifiParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String uid, int cmd, int result) {
		
	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean bSuccess) {
		
	}

	@Override
	public void CallBack_DelSensorToPreset(boolean bSuccess) {
		
	}

	/**
	 * 设备播放模式多通道选择
	 */
	public class MultiChannelPlayDeviceAdapter extends BaseAdapter
	{
		/**
		 * multiChannelPlayDeviceInfos is a copy of the NVR child list made when the adapter is
		 * built, holding references to the same DeviceInfo objects, so ticking a row sets
		 * isMultiChannelPlay on the shared device. tempSelectDevList is the pending selection in
		 * tap order, and that order later becomes the slot order.
		 */
		private List<DeviceInfo> multiChannelPlayDeviceInfos = new ArrayList<DeviceInfo>();
		private List<DeviceInfo> tempSelectDevList = new ArrayList<DeviceInfo>();
		
		public MultiChannelPlayDeviceAdapter(List<DeviceInfo> deviceInfos)
		{
			multiChannelPlayDeviceInfos.clear();
			multiChannelPlayDeviceInfos.addAll(deviceInfos);
		}
		
		@Override
		public int getCount() 
		{
			// Returns 0 for an empty list, so the ListView draws no rows.
			return (multiChannelPlayDeviceInfos != null && multiChannelPlayDeviceInfos.size() > 0) ? multiChannelPlayDeviceInfos.size() : 0;
		}

		@Override
		public DeviceInfo getItem(int arg0) 
		{
			return (multiChannelPlayDeviceInfos != null && multiChannelPlayDeviceInfos.size() > 0) ? multiChannelPlayDeviceInfos.get(arg0) : null;
		}
		
		/**
		 * Resets the pending list to the devices currently playing and re-ticks rows by channel
		 * number. For example, if channels 2 and 5 are playing, only the rows for those channels
		 * show as ticked.
		 */
		public void initSelectStatus(List<DeviceInfo> deviceInfos){
			tempSelectDevList.clear();
			tempSelectDevList.addAll(deviceInfos);
			for(int i = 0; i < multiChannelPlayDeviceInfos.size(); i ++){
				multiChannelPlayDeviceInfos.get(i).isMultiChannelPlay = false;
			}
			for(int i = 0; i < deviceInfos.size(); i ++){
				for(int j = 0; j < multiChannelPlayDeviceInfos.size(); j ++){
					if(deviceInfos.get(i).getiChannel() == multiChannelPlayDeviceInfos.get(j).getiChannel()){
						multiChannelPlayDeviceInfos.get(j).isMultiChannelPlay = true;
						break;
					}
				}
			}
		}
		
	/**
	 * Returns the live pending list rather than a copy; replayListDevice copies it into
	 * selectPlayDevices.
	 */
	private	List<DeviceInfo> getMultiChannelPlayDeviceInfos(){
			return tempSelectDevList;
	}

		@Override
		public long getItemId(int arg0) 
		{
			return arg0;
		}

		/**
		 * Reuses row views through the ViewHolder kept in the tag. The label is R.string.TongDao
		 * followed by the channel number and the nickname in parentheses; offline rows get
		 * R.string.LiXian appended and hide the tick icon.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) 
		{
			ViewHolder viewHolder = null;
			if(arg1 == null)
			{
				arg1 = View.inflate(LiveViewYLianNvrMultiChannelPlayActivity.this,R.layout.item_devicelist_multichannel, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceNameTxt = (TextView) arg1.findViewById(R.id.device_name_txt);
				viewHolder.stateImg = (ImageView) arg1.findViewById(R.id.state_img);
				arg1.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) arg1.getTag();
			}
			final DeviceInfo deviceInfo = getItem(arg0);
			if (deviceInfo.isMultiChannelPlay)
			{
				viewHolder.stateImg.setImageResource(R.drawable.guide_btn_choose);
			}
			else
			{
				viewHolder.stateImg.setImageResource(R.drawable.guide_btn_choose_un);
			}
			String str = getString(R.string.TongDao)+deviceInfo.getiChannel()+" ("+deviceInfo.nickName+")";
			if(deviceInfo.online == false) {
				str = str + "("+getString(R.string.LiXian) +")";
				viewHolder.stateImg.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.stateImg.setVisibility(View.VISIBLE);
			}
			viewHolder.deviceNameTxt.setText(str);
			
			arg1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// Offline channels cannot be ticked. When four are pending, a tap on an
					// unticked row shows the full toast and only unticking is allowed. With three
					// pending, a tap on an unticked row adds a fourth. The ticked state is toggled
					// first, and the pending list is then updated to match it, with removal done
					// by channel number.
					if(deviceInfo.online == false)return;
					if (tempSelectDevList.size() == 4)
					{
						if(!deviceInfo.isMultiChannelPlay)
						{
							showToast(R.string.TongDaoShuLiangYiMan);
							return;
						}
						deviceInfo.isMultiChannelPlay = !deviceInfo.isMultiChannelPlay;
					}
					else
					{
						if (tempSelectDevList.size() >= 4)
						{
							showToast(R.string.TongDaoShuLiangYiMan);
							return;
						}
						deviceInfo.isMultiChannelPlay = !deviceInfo.isMultiChannelPlay;
					}
					if(!deviceInfo.isMultiChannelPlay)
					{
						for(int i = 0; i < tempSelectDevList.size(); i ++)
						{
							if(tempSelectDevList.get(i).getiChannel() == deviceInfo.getiChannel())
							{
								tempSelectDevList.remove(i);
								break;
							}
						}
					}
					else
					{
						tempSelectDevList.add(deviceInfo);
					}
					notifyDataSetChanged();
				}
			});
			return arg1;
		}
	}
	
	class ViewHolder
	{
		TextView deviceNameTxt;
		ImageView stateImg;
	}
	
	/**
	 * Pop弹窗的监听
	 */
	class SelectPopClickListener implements OnClickListener
	{
		/**
		 * Back closes the selector and leaves what is playing unchanged. Finish requires at least
		 * one pending channel and then applies the selection through replayListDevice.
		 */
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
			case R.id.back:
				selectDevicePop.dismiss();
				break;
			case R.id.select_finish:
				if(mMultiChannelPlayDeviceAdapter.getMultiChannelPlayDeviceInfos().size() <= 0)
				{
					showToast(R.string.WeiXuanQuRenHeTongDSB);
					return;
				}
				
				replayListDevice();
				break;
			}

		}
	}
	
	/**
	 * 显示Pop 界面
	* 方法名称：  initSelectDevicePop
	 */
	private void initSelectDevicePop() 
	{
		

		// Builds the popup and its adapter only on the first call, from the NVR child list as it
		// was at that moment. When something is already playing, the ticks are reset to it before
		// the popup is shown; the popup is anchored to title_rel, which is bound only by the
		// portrait initialiser.
		if (selectDevicePop == null)
		{
			View mPopwindwow = LayoutInflater.from(LiveViewYLianNvrMultiChannelPlayActivity.this).inflate(R.layout.popup_multichannel_device_selector, null);
			selectDevicePop = new PopupWindow(mPopwindwow, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			SelectPopClickListener listener = new SelectPopClickListener();
			ImageView back = (ImageView) mPopwindwow.findViewById(R.id.back);
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(listener);
			TextView title = (TextView) mPopwindwow.findViewById(R.id.title);
			title.setText(getString(R.string.XuanZeSheXiangJi));
			ListView nvr_child_list = (ListView) mPopwindwow.findViewById(R.id.nvr_child_list);
			View select_finish = mPopwindwow.findViewById(R.id.select_finish);
			select_finish.setOnClickListener(listener);
			mMultiChannelPlayDeviceAdapter = new MultiChannelPlayDeviceAdapter(mMainDevice.getNvrList());
			nvr_child_list.setAdapter(mMultiChannelPlayDeviceAdapter);
			selectDevicePop.setAnimationStyle(R.style.AnimationPopEvent);
		}
		if(selectPlayDevices.size() > 0)
		{
			mMultiChannelPlayDeviceAdapter.initSelectStatus(selectPlayDevices);
		}
		selectDevicePop.showAtLocation(title_rel, Gravity.NO_GRAVITY, 0, 0); 
		
	}
	
	/**
	 * 
	* 方法名称：  replayListDevice
	* 功能描述：  网络设备播放数据更新
	 */
	private void replayListDevice() {
		// Applies the pending selection. The old streams are stopped before selectPlayDevices is
		// cleared, because resetMultiplePlayers walks that list to find them. It then leaves zoom,
		// clears the media list UI, adopts the pending list, selects slot one and loads its media,
		// shows the progress bar until a frame arrives, calls play() and closes the popup.
		mCurrentSelectedDevice = null;
		chooseNo = -1;
		resetMultiplePlayers();
		if(amplification_monitor != null){
			amplification_monitor.setChannel(-1);
			amplification_monitor.setVisibility(View.GONE);
		}
		monitor_llayout.setVisibility(View.VISIBLE);
		live_photo_lv.setVisibility(View.GONE);
		live_photo_tip_ll.setVisibility(View.GONE);
		selectPlayDevices.clear();
		selectPlayDevices.addAll(mMultiChannelPlayDeviceAdapter.getMultiChannelPlayDeviceInfos());
		if(selectPlayDevices.size() > 0){
			scannerPhoto(selectPlayDevices.get(0));
			changeSelectedBackground(true, 1);
			mProgressBar.show();
		}
		
		play();
		selectDevicePop.dismiss();
	}
	
	/**
	 * Handles connection notices on the main thread. msg.what is the message type and "param" the
	 * code. Codes 6, 5, 3, 7 and 8 start a reconnect at most once every 3000 ms: with the last
	 * attempt at t, a notice at t+2000 is ignored and one at t+3500 goes ahead. Code 9 gives up
	 * and finishes, code 2 resets the counters and restarts the streams, and code 10 logs in again
	 * and cancels the pending reconnect.
	 */
	private Handler connectionHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
			msg.getData().getByteArray("data");
            msg.getData().getInt("avChannel");
            
			switch(msg.what){
			case 0:
				int s32Ret = msg.getData().getInt("param");
				if(s32Ret == 6 || s32Ret == 5 || s32Ret == 3||
				   s32Ret == 7 || s32Ret == 8) {
					nowtime = System.currentTimeMillis();
					if(nowtime - lasttime > 3000) {
						lasttime = nowtime;
						// A reconnect is posted only when the running-activity check passes, the
						// UID is longer than 19 characters and no reconnect is already scheduled.
						if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) && mDevUID != null && mDevUID.length()>19&&!ispostingconnect) {
							ispostingconnect = true;
							connectionHandler.post(Reconnectrun);
						}
					}
				}else if(s32Ret == 9){
		        	showToast(R.string.LianJieShiBai); 
		        	setResult(TO_MAINFRAGMENT_PAGE);
					finish();
				}else if(s32Ret == 2) {
					ispostingconnect = false;
					ConnectCount = 0;
			        resetMultiplePlayers();
					play();
				}
				else if(s32Ret == 10) {
					CPPPPChannelManagement.getInstance().Logindevice(mDevUID, mMainDevice.viewAccount, mMainDevice.viewPassword);
					if(mProgressBar != null && !mProgressBar.isShowing()) {
						mProgressBar.show();
					}
					connectionHandler.removeCallbacks(Reconnectrun);
					ispostingconnect = false;
					ConnectCount = 0;
				}
		        break;
			case 406:
				showToast(R.string.BoFangShiShiShiPinSB);
				break;
			}
			
			super.handleMessage(msg);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Number of reconnect runs since the last reset; codes 2 and 10 set it back to 0.
	 */
	int ConnectCount = 0;
	/**
	 * Each run shows the progress bar and counts itself. It stops without rescheduling if the host
	 * is null or its connectionStatus is 2 or 10. Runs 1 to 10 schedule the next run after 5000 ms
	 * and restart the P2P session on a worker thread: stop, wait 2 s, start. The 11th run shows
	 * the failure toast and finishes, about 50 s after the first.
	 */
	Runnable Reconnectrun = new Runnable() {

		@Override
		public void run() {
			mProgressBar.show();
			ConnectCount++;
			if(mMainDevice==null || mMainDevice.connectionStatus==2||mMainDevice.connectionStatus==10) {
				return;
			}
			if(ConnectCount>10) {
				showToast(R.string.LianJieShiBai);
				setResult(TO_MAINFRAGMENT_PAGE);
				finish();
			}else {
				connectionHandler.postDelayed(this, 5000);
				new Thread(new Runnable() {
					@Override
					public void run() {
			        	CPPPPChannelManagement.getInstance().StopPPPP(mDevUID);
			        	try {
							Thread.sleep(2000);
						} catch (Exception e) {
							
						}
			        	CPPPPChannelManagement.getInstance().StartPPPP(mMainDevice.nickName, mDevUID, mMainDevice.viewAccount, mMainDevice.viewPassword,"");
					}
				}).start();
	        }
		}
		
	};
	/**
	 * Time of the last accepted reconnect trigger, used for the 3000 ms throttle in
	 * connectionHandler.
	 */
	private long lasttime = 0;
	private long nowtime = 0;
	/**
	 * Set while a reconnect chain is scheduled so that repeated notices do not start a second
	 * chain; codes 2 and 10 clear it.
	 */
	boolean ispostingconnect = false;
	
	/**
	 * May be called off the main thread. Notices for this NVR only (UID compared without case) are
	 * packed into a Message, with msgType as what and msgParam under "param", and posted to
	 * connectionHandler, but only while the running-activity check reports this screen.
	 */
	@Override
	public void callBackMessageNotify(String uid, int msgType, int msgParam) {
		if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {
			if(uid != null && uid.equalsIgnoreCase(mDevUID)) {
				Bundle bd = new Bundle();
	        	bd.putInt("param", msgParam);
	        	Message msg = new Message();
	        	msg.what = msgType;
	        	msg.setData(bd);
	        	connectionHandler.sendMessage(msg);
			}
		}
	}


	@Override
	public void callBackAudioData(byte[] buff, int length, int index, long timestamp) {
	}
	
	/**
	 * Makes the device the current selection and empties the media containers on the calling
	 * thread. Then, in an AsyncTask, getAllImages scans the files and posts the grouped result,
	 * after which the flat list is sorted newest first. The dialog is created but not shown.
	 */
	private void scannerPhoto(DeviceInfo deviceInfo) {
		this.mCurrentSelectedDevice = deviceInfo;
		mImageInfos.clear();
		if(chiledList != null){
			chiledList.clear();
		}
		mGroupImageMap.clear();
		new AsyncTask<Void, Integer, Void>(){
			LoadingDialog dialog = null;
			@Override
			protected void onPreExecute() {
				dialog = new LoadingDialog(LiveViewYLianNvrMultiChannelPlayActivity.this);
				dialog.setCancelable(true);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				getAllImages();
				Collections.sort(mImageInfos, new ImageTimeComparator());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mDataImageListVelbevoAdapter.notifyDataSetChanged();
			}
			
		}.execute();
		
	}
	
	/**
	 * Orders images newest first by lastModifed. For lhs at 100 and rhs at 200 the difference is
	 * 100, so the result is 1 and lhs is placed after rhs. The difference is kept as a long so
	 * that large timestamps are not truncated. A null lhs sorts after a non-null rhs, and a null
	 * rhs gives -1.
	 */
	private class ImageTimeComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			int result = compareByModifiedTime(((ImageInfo) lhs),((ImageInfo) rhs));
			return result;
		}
		
		
		public int compareByModifiedTime(ImageInfo lhs, ImageInfo rhs) {
			int compareRes = -1;
			if(rhs != null){
				if(lhs != null){
					long res = rhs.lastModifed - lhs.lastModifed;
					if(res < 0){
						compareRes = -1;
					}else if(res > 0){
						compareRes = 1;
					}else{
						compareRes = 0;
					}
				}else{
					compareRes = 1;
				}
			}
			return compareRes;
		}
	}
	
	/**
	 * 获取所有的图片路径
	 */
	private void getAllImages() {
		// Works only when the SD card check passes; otherwise nothing is posted and the list keeps
		// its previous state. If the device folder is missing, 1111 is posted with the map empty,
		// which shows the tip.
		File root = new File(UbiaApplication.PHOTO_SAVE_URL + mCurrentSelectedDevice.UID + "/");
		if(getHelper().isSDCardValid()){
		if (!root.exists()) {
			photoHandle.sendEmptyMessage(1111);
			return;
		}
		getDeviceImages(root);
		photoHandle.sendEmptyMessage(1);
		}
	}
	
	/**
	 * NVR hosts and NVR children keep their media in a subfolder named after the channel number;
	 * other devices use the folder itself. Names containing ".JPG" or ".MP4", in any case, are
	 * accepted. An MP4 smaller than 25*1024 = 25600 bytes is deleted and skipped, so a 20000-byte
	 * clip is removed.
	 */
	private void getDeviceImages(File root){
		File newRoot = null;
		if(!mCurrentSelectedDevice.isNvrHost && !mCurrentSelectedDevice.isNvr){
			newRoot = new File(root.getAbsolutePath() + "/");
		}else{
			newRoot = new File(root.getAbsolutePath() + "/" + mCurrentSelectedDevice.getiChannel());
		}
		if (newRoot.exists()) {
			File[] files = newRoot.listFiles();
			for (File childFile : files) {
				if(childFile.isDirectory())continue;
				if(!childFile.isFile())continue;
				if(!childFile.getName().toUpperCase().contains(".JPG") && !childFile.getName().toUpperCase().contains(".MP4"))continue;
				
				if(childFile.getName().toUpperCase().contains(".MP4") && childFile.length() < 25*1024){
					//小于25k的认为无效
					childFile.delete();
					continue;
				}
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.name = childFile.getName();
				imageInfo.path = childFile.getAbsolutePath();
				imageInfo.uri = "file://" + imageInfo.path;
				imageInfo.lastModifed = childFile.lastModified();
				imageInfo.device = mCurrentSelectedDevice;
				if(imageInfo.path.toUpperCase().contains(".MP4")){
					imageInfo.isRecodeImage = true;
				}else{
					imageInfo.isRecodeImage = false;
				}
				mImageInfos.add(imageInfo);
				
				// The day key is the first 10 characters of the formatted time, "yyyy-MM-dd".
				// Files from the same day are added to one group list, and a new list is created
				// the first time a day appears.
				String strtime = DateUtils.getStringTime(imageInfo.lastModifed,"yyyy-MM-dd  HH-mm-ss").substring(0, 10);
				if(!mGroupImageMap.containsKey(strtime)){
					chiledList = new ArrayList<ImageInfo>();
					chiledList.add(imageInfo);
					mGroupImageMap.put(strtime, chiledList);
				}else{
					ArrayList<ImageInfo> tempList = mGroupImageMap.get(strtime);
					tempList.add(imageInfo);
				}
			}
			
		}
	}

	@Override
	public void callBack_PlayBackControlResult(String uid, int contrlCmd, int result) {
		
	}

	@Override
	public void callBaceVideoData(String uid, byte[] buff, int type, int camChannel, int width, int height, int time) {
	}
	
	
	/**
	 * Stops the NVR stream of every selected channel and sets the matching slot view's channel to
	 * -1. It must run while selectPlayDevices still holds the old selection.
	 */
	private void resetMultiplePlayers() {
		for(int i = 0; i < selectPlayDevices.size(); i ++){
			DeviceInfo deviceInfo = (DeviceInfo) selectPlayDevices.get(i);
			CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mMainDevice.UID, deviceInfo.getiChannel());
			if(i == 0){
				one_monitor.setChannel(-1);
			}else if(i == 1){
				two_monitor.setChannel(-1);
			}else if(i == 2){
				three_monitor.setChannel(-1);
			}else if(i == 3){
				four_monitor.setChannel(-1);
			}
		}
	}
	
	/**
	 * 
	* 方法名称：  zoomPlay
	* 功能描述：   放大播放
	 * @param isSwitch (切换显示/ 和恢复显示)
	 */
	@SuppressWarnings("deprecation")
	private void zoomPlay(boolean isSwitch) 
	{
		// Entering zoom unbinds the four slot views by setting their channels to -1 and replaces
		// the enlarged view with a new GLView under the same id. Its height is then set to fill
		// the parent in landscape, or to the slot container's current height in portrait. This
		// needs mCurrentSelectedDevice, which callers set through scannerPhoto first. Leaving zoom
		// removes the view and gives each slot its channel back by list index.
		isAmplification=isSwitch;
		if (isSwitch) {
			if(one_monitor != null){
				one_monitor.setChannel(-1);
			}
			if(two_monitor != null){
				two_monitor.setChannel(-1);
			}
			if(three_monitor != null){
				three_monitor.setChannel(-1);
			}
			if(four_monitor != null){
				four_monitor.setChannel(-1);
			}
			rlmonitor.removeView(amplification_monitor);
			if(amplification_monitor != null) {
				amplification_monitor.deattachCamera();
				amplification_monitor=null;
			}
			amplification_monitor = (GLView) findViewById(R.id.amplification_monitor);
			amplification_monitor = new GLView(LiveViewYLianNvrMultiChannelPlayActivity.this);
			amplification_monitor.setId(R.id.amplification_monitor);
			amplification_monitor.setmUid(mDevUID);
			amplification_monitor.setMyGLViewTouch(setMyGLViewTouch);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dpUtils.dp2px(this, 250));
			amplification_monitor.setLayoutParams(params);
			rlmonitor.addView(amplification_monitor,params);
			monitor_llayout.setVisibility(View.INVISIBLE);
			amplification_monitor.setVisibility(View.VISIBLE);
			
			android.view.ViewGroup.LayoutParams pp = amplification_monitor.getLayoutParams();
			if (isHorizontal) {
				pp.height = LayoutParams.MATCH_PARENT;
			}else {
				pp.height = monitor_llayout.getHeight();
			}
			
			pp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			amplification_monitor.setLayoutParams(pp);
			amplification_monitor.setZOrderOnTop(true);
			amplification_monitor.attachCamera(null, 5,mCurrentSelectedDevice);
			LogHelper.d("  播放通道："+mCurrentSelectedDevice.getiChannel());
			amplification_monitor.setChannel(mCurrentSelectedDevice.getiChannel());
			
		}else {
			rlmonitor.removeView(amplification_monitor);
			monitor_llayout.setVisibility(View.VISIBLE);
			if (selectPlayDevices.size()>0) {
				for (int i=0;i<selectPlayDevices.size();i++) {
					DeviceInfo deviceInfo=selectPlayDevices.get(i);
					if (i==0) {
						one_monitor.setChannel(deviceInfo.getiChannel());
					}else if (i==1) {
						two_monitor.setChannel(deviceInfo.getiChannel());
					}else if (i==2) {
						three_monitor.setChannel(deviceInfo.getiChannel());
					}else if (i==3) {
						four_monitor.setChannel(deviceInfo.getiChannel());
					}
				}
			}
			
		}
	}
	
	/**
	 * 
	* 方法名称：  defaultPlayViewHeight
	* 功能描述：  设置播放大小
	 */
	private void defaultPlayViewHeight() {
		// Sets the portrait slot container's height to 0.5625 of the screen width, which is a 16:9
		// ratio. For example, a width of 1080 px gives (int) 607.5 = 607 px. In landscape nothing
		// changes.
		int wid = this.getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(wid*0.5625f));
		if (monitor_llayout!=null) {
			if (!isHorizontal) {
				monitor_llayout.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Touch callback shared by all five GLViews, keyed by view id. A click selects a slot that has
	 * a device and loads its media; a double click also enlarges it. A double click on the
	 * enlarged view returns to the grid.
	 */
	GLViewTouch setMyGLViewTouch = new GLViewTouch() {
		
		@Override
		public void ubiaGLViewDoubleClick(int monitorId)
		{
			switch(monitorId)
			{
				case R.id.one_monitor:
					if (selectPlayDevices.size()>0) {
						scannerPhoto(selectPlayDevices.get(0));
						changeSelectedBackground(true, 1);
						zoomPlay(true);
					}
					break;
				case R.id.two_monitot:
					if (selectPlayDevices.size()>1) {
						scannerPhoto(selectPlayDevices.get(1));
						changeSelectedBackground(true, 2);
						zoomPlay(true);
					}
					break;
				case R.id.three_monitor:
					if (selectPlayDevices.size()>2) {
						scannerPhoto(selectPlayDevices.get(2));
						changeSelectedBackground(true, 3);
						zoomPlay(true);
					}
					break;
				case R.id.four_monitot:
					if (selectPlayDevices.size()>3) {
						scannerPhoto(selectPlayDevices.get(3));
						changeSelectedBackground(true, 4);
						zoomPlay(true);
					}
					break;
				case R.id.amplification_monitor:
					zoomPlay(false);
					break;
			}
			
		}
		
		@Override
		public void ubiaGLViewClick(int monitorId)
		{
			switch(monitorId)
			{
				case R.id.one_monitor:
	            	if (selectPlayDevices.size()>0) {
						scannerPhoto(selectPlayDevices.get(0));
						changeSelectedBackground(true, 1);
					}
					break;
				case R.id.two_monitot:
	            	if (selectPlayDevices.size()>1) {
	            		scannerPhoto(selectPlayDevices.get(1));
	            		changeSelectedBackground(true, 2);
					}
					break;
				case R.id.three_monitor:
	            	if (selectPlayDevices.size()>2) {
		            	scannerPhoto(selectPlayDevices.get(2));
		            	changeSelectedBackground(true, 3);
	            	}
					break;
				case R.id.four_monitot:
	            	if (selectPlayDevices.size()>3) {
		            	scannerPhoto(selectPlayDevices.get(3));
		            	changeSelectedBackground(true, 4);
	            	}
					break;
			}
		}
	};
	
	/**
	 * The buffer, recording, preset, event and parameter callbacks below are also required by the
	 * implemented interfaces and do nothing here.
	 */
	@Override
	public void shouldClearBuffer() {
		
	}

	@Override
	public void AudioRecordData(byte[] buff, int len,int status) {
	}

	@Override
	public void callBackSetSystemParamsResult(String uid, int paramType,
			int result) {
		
	}

	@Override
	public void callBackGetSystemParamsResult(String uid, int paramType,
			int result) {
		
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uid, String info1, String info2,
			int value1, int value2, int value3, int value4, int value5, int value6,
			int value7, int value8, int value9, int value10, int value11, int value12,
			int value13, int value14, int value15, int value16, int value17, int value18,
			int value19, int value20, int value21, int value22, int value23, int value24,
			int value25, int value26, int value27) {
		
	}

	@Override
	public void Callback_GetPresetList(String uid, int result, boolean bSuccess) {
		
	}

	@Override
	public void callback_presetAddSuccess(boolean bSuccess) {
		
	}

	@Override
	public void callback_presetDelOneSuccess(boolean bSuccess) {
		
	}

	@Override
	public void callback_presetReSuccess(boolean bSuccess) {
		
	}

	@Override
	public void callback_GetPresetGuradsInfo(String uid, String ID, int Valid,
			int enable, int time) {
		
	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {
		
	}

	@Override
	public void callBackGetWIFIList(String uid, byte[] wifi_list,
			int wifi_list_count) {
		
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String channelUid,
			byte[] images, int length, int channel, int eventType,
			int Sensor_Type, int A, int B, int K) {
		
	}

	@Override
	public void callBack_PushEventData(String uid, byte[] images, int imgLen, int eventType, int lower32, int higher32, int timeZone, int zoneMinute, int channel, int character) {
		
	}

	@Override
	public void callBackRecordFileSearchResult(String uid, byte[] fileName,
			int doneFlag, long lTimeString, int nEventLevel, int nEventChannel,
			int eventType, int fileSize) {
		
	}

	@Override
	public void callBackCameraParamNotify(String uid, int resolution,
			int videoMode, int framerate, int bps, int enctype,
			int channelStatus, int general_int) {
		
	}

	@Override
	public void callBack433Data(String uid, byte[] data, int length,
			int length_short, int code, int remote_ID, int sensor_ID,
			int status, int other) {
		
	}

	@Override
	public void callBackCameraParamInfo(String uid, String wifiSSID,
			String dhcp, int meial, int brightness, int osd, int cvbs, int h264,
			int flip, int mirror, int speaker, int mic, int alarm,
			int monitorAlarm, int msgAlarm) {
		
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
		
	}

	@Override
	public void playStartError(int error) {
		
	}

	@Override
	public void getWifiState(String uid, int state, int wifiType) {
		
	}

	@Override
	public void getNvrDeviceInfoCallback(String uid, String versionNVR,
			String versioncamera, String isActionCamera, String allChannel,
			String bitchannel, String currentChannel, byte[] channelstate) {
		
	}

	@Override
	public void callBackCameraAdvanceInfo(String uid, String wifiSSID,
			String dhcp, int meial, int brightness, int osd, int cvbs, int h264,
			int flip, int mirror, int speaker, int mic, int alarm,
			int monitorAlarm, int msgAlarm, int monitorRecord,
			int periodRecord, int alarmRecord, int sensitive, int record_det,
			int volume, int zoomX, int zoomY, int envirment, int log, int power,
			int ir, int powerMode, int reserved, byte[] powerTime, String wifi_passwd,
			String wifi_mac, String wifi_address, String wifi_netmask,
			String wifi_gateway, int wifiType) {
		
	}

	/**
	 * Only closes the loading indicator: when it is showing and a frame callback reports a length
	 * of 1, the dismissal is posted through runOnUiThread so the dialog is touched on the main
	 * thread.
	 */
	@Override
	public void callBackH264Data( String uid, byte[] h264Frame, int length, int m_fream_rate, int m_video_width,
			int m_video_height, int m_timestamp, final AVFrame avFrame)
	{
		if(mProgressBar.isShowing() && length == 1) {
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mProgressBar.dismiss();
				}
			});
    	}
	}
}
