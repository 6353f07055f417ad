/*
 * Lists the saved snapshot folders of every device in MainCameraFragment.DeviceList and lets the
 * user select and delete them. onCreateView fills nvr_ipc_map with one selectable entry per NVR
 * channel, or the device itself for other devices. It hands that map and delMap to
 * PhotoDeviceAdapter, then wires the title bar, the bottom tabs and per-build tab changes. The
 * edit button toggles isEditing. Selection lives in the isPhotoSelect and isPhotoAllSelected
 * flags, which the select-all handler or getAllDelData copy into delMap. deleteFile removes the
 * matching folders under UbiaApplication.PHOTO_SAVE_URL. Both adapters get the Handler, so they
 * can post the message codes it handles back to this fragment.
 */
package com.sylato.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.util.FileUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;
import com.velbevo.IneyeGuideActitity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kankan.wheel.widget.adapter.PhotoTimelineAdapter;
import kankan.wheel.widget.adapter.PhotoDeviceAdapter;

public class PhotoGridFragment extends BaseFragment implements View.OnClickListener{

	private ImageView back;
	private TextView title;
	private TextView rightText;
	private ViewGroup mRootView;
	/**
	 * Not read or written anywhere in this class beyond its initializer; the timeline list is fed
	 * from mGroupImageMap instead.
	 */
	private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	private ArrayList<String> mList = new ArrayList<String>();
	private ListView mListView;
	private String tag;
	private static final int MENU_DELETE = 0;
	
	private LinearLayout my_demonstration_point,my_device,layoutDel,help_ll,scenario_ll,photo_empty,my_haichlogo_point;
	private RelativeLayout del_bottom_layout;
	private Button btnDel;
	private Button unselectall;
	private Button selectall;
	private RelativeLayout del_bottom_layout2;
	private RelativeLayout layout_top2,select_all_rel,bottom_menu_rel;
	private MainCameraFragment newContent;
    private ShowDeviceFragment mShowDeviceFragment;
    HaichLogDeviceFragment mHaichLogDeviceFragment;
    private DeviceInfo deviceInfo;
    private int ShowDeviceIndex;
	private List<Integer> deletemImageInfos = new ArrayList<Integer>();
	private List<String> deletemImageUri = new ArrayList<String>();
	/**
	 * Selection state: nvr_ipc_map holds every selectable entry per device UID, delMap holds the
	 * selected subset per UID.
	 */
	private Map<String, DeviceInfo> deviceMap = new HashMap<String, DeviceInfo>();
	private ArrayList<ImageInfo> chiledList = new ArrayList<ImageInfo>();
	private ImageView select_imgs;
	private AppStoreFragment appStoreFragment;
	private ImageView no_device_div;
	
	/**
	 * Keyed by device UID. An NVR maps to synthetic per-channel entries; any other device maps to
	 * a one-element list holding its own DeviceInfo object.
	 */
	public Map<String,List<DeviceInfo>> nvr_ipc_map = new HashMap<String, List<DeviceInfo>>();
	private ArrayList<ImageInfo> all_photo_list = new ArrayList<ImageInfo>();
	/**
	 * The comparator reverses natural String order, so keys iterate descending: for keys "a" and
	 * "b", "b" comes first. The adapter receives the groups in that order.
	 */
	private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap = new TreeMap<String, ArrayList<ImageInfo>>(new Comparator<String>()
	{
		@Override
		public int compare(String lhs, String rhs) {
			return rhs.compareTo(lhs);
		}
	});
	private ListView lv_device_snapt_nvr_listView;

	private boolean isSelectAll;

	private PhotoDeviceAdapter photoAdapter;

	private PhotoTimelineAdapter dataImageListAdapter;

	/**
	 * delMap is passed to photoAdapter by reference on every setData call. Code that updates it
	 * refills existing lists in place rather than replacing them.
	 */
	private ArrayList<DeviceInfo> delDeviceList = new ArrayList<DeviceInfo>();
	private Map<String,List<DeviceInfo>> delMap = new HashMap<String, List<DeviceInfo>>();
	/**
	 * True while the delete bar is shown; passed to the adapter with each setData call.
	 */
	private boolean isEditing = false;

	/**
	 * getArguments() must be non-null here, so this fragment has to be created with an arguments
	 * Bundle. A missing "key" entry just yields 0. deviceInfo comes from the host activity's
	 * intent, not from the arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceInfo = (DeviceInfo) getActivity().getIntent().getSerializableExtra("deviceInfo");
		ShowDeviceIndex = getArguments().getInt("key");
    }
	/**
	 * SCANNING_PICTURES_FINISH and 1111 are handled identically; 1112 means the selection changed;
	 * NOTIFY_ADAPTER_LIST only refreshes the timeline list.
	 */
	private static final int SCANNING_PICTURES_FINISH = 1;
	public static final int NOTIFY_ADAPTER_LIST = 2;
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Pushes the current groups into the timeline adapter. When there are no groups, the
			// empty placeholder is shown and the top selection bar is hidden.
			case SCANNING_PICTURES_FINISH:{
				dataImageListAdapter.setGroups(mGroupImageMap);
				if(mGroupImageMap.size()==0)
				{
					photo_empty.setVisibility(View.VISIBLE);
					layout_top2.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 1111:{
				dataImageListAdapter.setGroups(mGroupImageMap);
				if(mGroupImageMap.size()==0)
				{
					photo_empty.setVisibility(View.VISIBLE);
					layout_top2.setVisibility(View.INVISIBLE);
				}
				break;
			}
			// Recomputes delMap from the flags, then compares the number of selected entries with
			// the number of all entries. Example: an NVR with 4 channels plus one camera gives
			// count 5, so 5 selected turns the select-all icon on and 4 turns it off. With no
			// devices both totals are 0 and the icon shows as selected.
			case 1112:{
				getAllDelData();
				Set<String> keySet = delMap.keySet();
				// Sums selected entries across all devices in delMap.
				int del = 0;
				if(keySet!=null){
					Iterator<String> iterator2    = keySet.iterator();
					while(iterator2.hasNext()){
						String key = iterator2.next();
						del += delMap.get(key).size();
					}
				}
			    // Sums every selectable entry, counting each NVR channel separately.
			    Set<String> keySet1 = nvr_ipc_map.keySet();
			    int count =0;
			    if(keySet1!=null){
    				 for (String key : keySet1) {
    					 count +=nvr_ipc_map.get(key).size();
     	             }
			    }
		    	
			    if(del == count){
					isSelectAll =true;
	    			select_imgs.setImageResource(R.drawable.guide_btn_choose);
	    		}else{
					isSelectAll = false;
	    			select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
		    	}
			}
				break;
			// Only redraws the timeline list; group data is left unchanged.
			case NOTIFY_ADAPTER_LIST:{
				dataImageListAdapter.notifyDataSetChanged();
				break;
			}
			}
		};
	};
	/**
	 * Order matters: setAllData runs before the adapters are built, so nvr_ipc_map is filled by
	 * the time photoAdapter.setData is called at the end.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.grid, null);
		
		mRootView = (ViewGroup) v;
		mListView = (ListView) v.findViewById(R.id.lv_device_snapt);
		setAllData();
		lv_device_snapt_nvr_listView = (ListView)v.findViewById(R.id.lv_device_snapt_nvr);
		// Both adapters get the handler so they can post the message codes above back to this
		// fragment.
		dataImageListAdapter = new PhotoTimelineAdapter(getActivity(), handle, deviceInfo);
		mListView.setAdapter(dataImageListAdapter);
		photoAdapter = new PhotoDeviceAdapter(getActivity(),handle);
		photoAdapter.setDevices(MainCameraFragment.DeviceList);
		lv_device_snapt_nvr_listView.setAdapter(photoAdapter);
		
		back = (ImageView) v.findViewById(R.id.back);
		title = (TextView) v.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.WoDeXiangCe));
		rightText = (TextView) v.findViewById(R.id.right2_tv);
		no_device_div = (ImageView) v.findViewById(R.id.no_device_div);
		rightText.setOnClickListener(this);
		photo_empty = (LinearLayout)v.findViewById(R.id.photo_empty);
		layout_top2 = (RelativeLayout)v.findViewById(R.id.layout_top2);
		rightText.setVisibility(View.VISIBLE);
		// Each new view starts outside edit mode with an empty deletion device list.
		isEditing = false;
		delDeviceList.clear();
		rightText.setText(getResources().getString(R.string.BianJi));
		// Text colour depends on two build flags: white in one combination, the photo colour
		// resource otherwise.
		if(UIFuntionUtil.useKannSky()&&!UIFuntionUtil.isKeeperplus()){
			rightText.setTextColor(getResources().getColor(R.color.white));
		}else{
			rightText.setTextColor(getResources().getColor(R.color.photo_right_color));
		}
		rightText.setOnClickListener(this);
		if(!UIFuntionUtil.isKeeperplus()){
			back.setImageResource(R.drawable.selector_left_title);
		}else{
			back.setImageResource(R.drawable.selector_back_img);
		}
		back.setVisibility(View.VISIBLE);
		v.findViewById(R.id.left_ll).setOnClickListener(this);
		del_bottom_layout = (RelativeLayout) v.findViewById(R.id.del_bottom_layout);
		select_imgs = (ImageView)v.findViewById(R.id.select_imgs);
		select_all_rel = (RelativeLayout) v.findViewById(R.id.select_all_rel);
		select_all_rel.setOnClickListener(this);
		
		btnDel = (Button)v.findViewById(R.id.delete);
		btnDel.setOnClickListener(this);
		
		bottom_menu_rel = (RelativeLayout) v.findViewById(R.id.bottom_menu);
		// bottom_menu_rel must be looked up before this call, because hideBottomView dereferences
		// it.
		hideBottomView();	
		
		del_bottom_layout2 = (RelativeLayout) v.findViewById(R.id.del_bottom_layout2);
		my_device = (LinearLayout)v.findViewById(R.id.my_device);
		my_demonstration_point = (LinearLayout)v.findViewById(R.id.my_demonstration_point);
		my_demonstration_point.setOnClickListener(this);
		my_device.setOnClickListener(this);
		
		help_ll = (LinearLayout) v.findViewById(R.id.help_ll);
		scenario_ll = (LinearLayout) v.findViewById(R.id.scenario_ll);
		scenario_ll.setOnClickListener(this);
		help_ll.setOnClickListener(this);
		// Build-specific tab tweaks keyed by versionNameSub. Some builds hide the demo, scenario
		// and help tabs. Others relabel and re-icon the demo tab. The last group also reveals a
		// shop tab that opens a web page through an ACTION_VIEW intent.
		if(UbiaApplication.versionNameSub.equals("13")){
			ImageView demo_tab_iv = (ImageView)v.findViewById(R.id.demo_tab_iv);
			TextView demo_tab_text = (TextView)v.findViewById(R.id.demo_tab_tv);
			demo_tab_text.setText(getString(R.string.ChanPin));
			demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_keeper);
			demo_tab_text.setVisibility(View.GONE);
			my_demonstration_point.setVisibility(View.GONE);
			scenario_ll.setVisibility(View.GONE);
			help_ll.setVisibility(View.GONE);
		}else if(UbiaApplication.versionNameSub.equals("16")){
			ImageView demo_tab_iv = (ImageView)v.findViewById(R.id.demo_tab_iv);
			TextView demo_tab_text = (TextView)v.findViewById(R.id.demo_tab_tv);
			if(UbiaApplication.isChinaSetting()){
				my_demonstration_point.setVisibility(View.GONE);
			}else {
				demo_tab_text.setText(getString(R.string.BangZhu));
				demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
			}
		}else if(UbiaApplication.versionNameSub.equals("27")){
			if(my_demonstration_point!=null){
				my_demonstration_point.setVisibility(View.GONE);
			}
		}else if(UbiaApplication.versionNameSub.equals("32")){
			if(my_demonstration_point!=null){
				my_demonstration_point.setVisibility(View.GONE);
			}
		}else if(UbiaApplication.versionNameSub.equals("20") || "30".equals(UbiaApplication.versionNameSub) 
				|| "31".equals(UbiaApplication.versionNameSub) || "33".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("36") || "42".equals(UbiaApplication.versionNameSub)
				|| UIFuntionUtil.useKannSky()){
			ImageView demo_tab_iv = (ImageView)v.findViewById(R.id.demo_tab_iv);
			TextView demo_tab_text = (TextView)v.findViewById(R.id.demo_tab_tv);
			demo_tab_text.setText(getString(R.string.BangZhu));
			demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
			LinearLayout webShopPoint = (LinearLayout)v.findViewById(R.id.wtw_web_point);
			if(webShopPoint != null){
				webShopPoint.setVisibility(View.VISIBLE);
				webShopPoint.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();        
						intent.setAction("android.intent.action.VIEW");   
						Uri content_url2 = Uri.parse("http://shop.example/ccd/shop2");   
						intent.setData(content_url2);   
						startActivity(intent);
					}
				});
			}
		}
		
		// For these two builds a log tab is revealed and made clickable; it switches to
		// HaichLogDeviceFragment in onClick.
		if(UbiaApplication.versionNameSub.equals("23") ||  UbiaApplication.versionNameSub.equals("29")){
			my_haichlogo_point = (LinearLayout)v.findViewById(R.id.my_haichlogo_point);
			my_haichlogo_point.setOnClickListener(this);
			ImageView log_info_iv = (ImageView)v.findViewById(R.id.haichlog_tab_iv);
			TextView log_info_tv = (TextView)v.findViewById(R.id.haichlog_tab_tv);
			log_info_tv.setText(getString(R.string.ShiJian));
			log_info_iv.setImageResource(R.drawable.home_tab_log);
			LinearLayout log_info_ll =(LinearLayout)v.findViewById(R.id.my_haichlogo_point);
			log_info_ll.setVisibility(View.VISIBLE);
		}
		
		// The divider is visible only when at least one device exists. The same check is repeated
		// when edit mode is entered.
		if(MainCameraFragment.DeviceList.size()!=0){
			no_device_div.setVisibility(View.VISIBLE);
		}else{
			no_device_div.setVisibility(View.GONE);
		}
		photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
		return v;
	}
	
	/**
	 * Restores the bottom menu to its configured visibility. It is called whenever edit mode ends;
	 * entering edit mode hides the menu directly instead.
	 */
	private void hideBottomView()
	{
		if(UIFuntionUtil.ishowPhotoGridBottomMenu())
		{
			bottom_menu_rel.setVisibility(View.GONE);
		}
		else
		{
			bottom_menu_rel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
    }
	
	/**
	 * Only warns through the helper when the SD card is not usable; the view is still built and
	 * shown.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!getHelper().isSDCardValid()) {
			getHelper().showMessage(R.string.SDKaWeiJiaZai);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Flips isSelectAll and copies the new state onto every device and every entry in
		// nvr_ipc_map.
		case R.id.select_all_rel:{
			//select all photo
			isSelectAll = !isSelectAll;
			if(isSelectAll){
				select_imgs.setImageResource(R.drawable.guide_btn_choose);
				for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList){
					deviceInfo.isPhotoAllSelected = true;
					for(DeviceInfo deviceInfoTemp :nvr_ipc_map.get(deviceInfo.UID)){
						deviceInfoTemp.isPhotoSelect = true;
					}
				}
			}else{
				select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
				for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList){
					deviceInfo.isPhotoAllSelected = false;
					for(DeviceInfo deviceInfoTemp :nvr_ipc_map.get(deviceInfo.UID)){
						deviceInfoTemp.isPhotoSelect = false;
					}
				}
			}
			// Rebuilds each device's delMap list from the flags just set. Existing lists are
			// cleared and refilled so references already held stay current; devices without a list
			// get a new one.
			for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList){
				List<DeviceInfo> arrayList = new ArrayList<DeviceInfo>();
				for(DeviceInfo deviceInfoTemp :nvr_ipc_map.get(deviceInfo.UID)){
					if(deviceInfoTemp.isPhotoSelect){
						arrayList.add(deviceInfoTemp);
					}
				}
				if(delMap.get(deviceInfo.UID)!=null){
					delMap.get(deviceInfo.UID).clear();
					delMap.get(deviceInfo.UID).addAll(arrayList);
				}else{
					delMap.put(deviceInfo.UID,arrayList);
				}
			}
			photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
			break;
		}
		// Tab buttons hand navigation to MainActivity through switchFragment. Lazily created
		// fragments are kept in fields and reused on later taps.
		case R.id.my_device:{
			newContent = MainCameraFragment.getInstance();
			switchFragment(newContent,"MainCameraFragment");
			break;
		}
		case R.id.scenario_ll:
			ToastUtils.show(getActivity(), getString(R.string.CiGongNengHaiWeiKaiF),Toast.LENGTH_SHORT);
			break;
		case R.id.help_ll:
			Intent intent = new Intent(MainCameraFragment.getInstance().getActivity(),IneyeGuideActitity.class);
			startActivity(intent);
			break;
		case R.id.my_haichlogo_point:
	         if (mHaichLogDeviceFragment == null)
	        	 mHaichLogDeviceFragment = HaichLogDeviceFragment.getInstance();
	         switchFragment(mHaichLogDeviceFragment, "ShowDevice");
	         break;
		// The target depends on versionNameSub: most builds show ShowDeviceFragment, some show
		// AppStoreFragment, and one group opens the guide activity. A build that matches none of
		// these branches does nothing on this tap.
		case R.id.my_demonstration_point:
			if(UbiaApplication.versionNameSub.equals("14")){
				if(mShowDeviceFragment == null)
					mShowDeviceFragment = ShowDeviceFragment.getInstance();
				switchFragment(mShowDeviceFragment,"ShowDevice");
			}else if(UbiaApplication.versionNameSub.equals("32")){
				if(mShowDeviceFragment == null)
					mShowDeviceFragment = ShowDeviceFragment.getInstance();
				if(my_demonstration_point!=null){
					my_demonstration_point.setVisibility(View.GONE);
				}
				switchFragment(mShowDeviceFragment,"ShowDevice");
			}else if(UbiaApplication.versionNameSub.equals("12")){
				if(mShowDeviceFragment == null)
					mShowDeviceFragment = ShowDeviceFragment.getInstance();
				switchFragment(mShowDeviceFragment,"ShowDevice");
			}else if(UbiaApplication.versionNameSub.equals("13")){
				if(UbiaApplication.isChinaSetting()){
					if(appStoreFragment ==null){
						appStoreFragment = AppStoreFragment.getInstance();
					}
					switchFragment(appStoreFragment,"Appstore");
				}else{
					if(mShowDeviceFragment == null)
						mShowDeviceFragment = ShowDeviceFragment.getInstance();
					switchFragment(mShowDeviceFragment,"ShowDevice");
				}
			}else if(UbiaApplication.versionNameSub.equals("16")){
				if(appStoreFragment ==null){
					appStoreFragment = AppStoreFragment.getInstance();
				}
				switchFragment(appStoreFragment,"ShowDevice");
			}else if(UbiaApplication.versionNameSub.equals("27")){
				if(mShowDeviceFragment == null)
					mShowDeviceFragment = ShowDeviceFragment.getInstance();
				switchFragment(mShowDeviceFragment,"ShowDevice");
			}else if(UbiaApplication.versionNameSub.equals("15")){
				if(mShowDeviceFragment == null)
					mShowDeviceFragment = ShowDeviceFragment.getInstance();
				switchFragment(mShowDeviceFragment,"ShowDevice");
			}else if(UbiaApplication.versionNameSub.equals("20") || "30".equals(UbiaApplication.versionNameSub) 
							|| "31".equals(UbiaApplication.versionNameSub) || "33".equals(UbiaApplication.versionNameSub)
							|| UbiaApplication.versionNameSub.equals("36") || "42".equals(UbiaApplication.versionNameSub)
							|| UIFuntionUtil.useKannSky()){
				intent = new Intent(MainCameraFragment.getInstance().getActivity(),IneyeGuideActitity.class);
				startActivity(intent);
			}else if(UbiaApplication.versionNameSub.equals("23") ||  UbiaApplication.versionNameSub.equals("29")){
				if(mShowDeviceFragment == null)
					mShowDeviceFragment = ShowDeviceFragment.getInstance();
				switchFragment(mShowDeviceFragment,"ShowDevice");
			}
			break;
		// For one build flag the left button opens MineFragment with key -1. Otherwise it asks
		// MainActivity to toggle its menu, and only when the host really is a MainActivity.
		case R.id.left_ll:{
			if(UIFuntionUtil.isKeeperplus()){
				tag = "mine";
				Fragment fragment = new MineFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("key", -1);
				fragment.setArguments(bundle);
				switchFragment(fragment, tag);
			}else{
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).toggle();
				}
			}
			break;
		}
		// Toggles edit mode. Leaving it hides the delete bar, restores the bottom menu and empties
		// delMap. Entering it shows the delete bar in place of the menu only when there are
		// devices.
		case R.id.right2_tv:
			if(isEditing){
				isEditing = false;
				del_bottom_layout2.setVisibility(View.GONE);
				hideBottomView();
				delMap.clear();
				rightText.setText(getResources().getString(R.string.XuanZe));
			}else{
				if(MainCameraFragment.DeviceList.size()!=0){
					del_bottom_layout2.setVisibility(View.VISIBLE);	
					bottom_menu_rel.setVisibility(View.GONE);
				}else{
					del_bottom_layout2.setVisibility(View.GONE);	
					hideBottomView();
				}
				if(MainCameraFragment.DeviceList.size()!=0){
					no_device_div.setVisibility(View.VISIBLE);
				}else{
					no_device_div.setVisibility(View.GONE);
				}
				isEditing = true;
				rightText.setText(getResources().getString(R.string.WanCheng));
			}
			if(UIFuntionUtil.useKannSky()&&!UIFuntionUtil.isKeeperplus()){
				rightText.setTextColor(getResources().getColor(R.color.white));
			}else{
				rightText.setTextColor(getResources().getColor(R.color.skin_text_color));
			}
			// Both directions end by clearing every selection flag and pushing the state to the
			// adapter.
			resetData();
		break;
			
		// Deletes the folders for whatever is currently in delMap, then leaves edit mode.
		case R.id.delete:
			deleteFile();
			break;
		}
	}
	/**
	 * delete selected files
	 */
	public void deleteFile(){
		
		// Devices with no list, or an empty list, in delMap are skipped. For the others, each
		// selected channel's folder is emptied file by file and then removed, since File.delete
		// only removes files and empty directories.
		for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList){
			List<DeviceInfo> arrayList = delMap.get(deviceInfo.UID);
			if(arrayList!=null&&!arrayList.isEmpty()){
				for(DeviceInfo deviceInfoTemp :arrayList){
					File file=new File(UbiaApplication.PHOTO_SAVE_URL + deviceInfo.UID + "/" + deviceInfoTemp.getiChannel() + "/");
					File[] childFiles=file.listFiles();
					if(childFiles!=null){
						for (File childFile : childFiles) {
							childFile.delete();
						}
						file.delete();
					}
				}
				// Then the device's own folder is cleared: each remaining child is deleted and the
				// folder removed. A child directory that still has contents survives File.delete,
				// and so does the folder holding it.
				File file=new File(UbiaApplication.PHOTO_SAVE_URL + deviceInfo.UID + "/");
				File[] farantFiles=file.listFiles();
				if(farantFiles!=null&&farantFiles.length==0){
					file.delete();
				}else if(farantFiles!=null&&farantFiles.length>0){
					for (File farantFile : farantFiles) {
						farantFile.delete();
					}
					file.delete();
				}
			}
		}
		// Resets selection and edit state exactly as leaving edit mode through the edit button
		// does.
		delMap.clear();
		isEditing = false;
		rightText.setText(getResources().getString(R.string.XuanZe));
		resetData();
		del_bottom_layout2.setVisibility(View.GONE);
		hideBottomView();
	}
	
	/**
	 * Derives the thumbnail path the same way getVideoThumbnailPath does and loads it through
	 * FileUtils. Example: "dir/cam/clip.mp4" splits into three parts and yields
	 * "/dir/cam/thumbnail/clip.jpg". Every "mp4" in the file name is replaced, not only the
	 * extension.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height,int kind) {  
		Bitmap bitmap = null;  

		String[] allPath = videoPath.split("/");
		String path = "";
		if(allPath.length>0){
			String Preffix = allPath[allPath.length-1].replace("mp4", "jpg");
			for (int i = 0; i < allPath.length-1; i++) {
				path = path + "/"+allPath[i];
			}
			path = path + "/thumbnail"+"/"+Preffix;
		}
		if(bitmap==null){
			bitmap = FileUtils.getLoacalBitmap(path); 
		}
		return bitmap;	
	}

	/**
	 * Returns a "/"-joined path with "thumbnail" inserted before the file name, e.g.
	 * "dir/cam/clip.mp4" becomes "/dir/cam/thumbnail/clip.jpg". A leading empty part from an
	 * absolute path becomes an extra "/" at the front.
	 */
	public static String getVideoThumbnailPath(String videoPath) {  
		String[] allPath = videoPath.split("/");
		String path = null;
		if(allPath.length>0){
			String Preffix = allPath[allPath.length-1].replace("mp4", "jpg");
			path = "";
			for (int i = 0; i < allPath.length-1; i++) {
				path = path + "/"+allPath[i];
			}
			path = path + "/thumbnail"+"/"+Preffix;
		}
		return path;	
	}
	
	/**
	 * Rebuilds the map entry for every current device; put replaces any earlier list for the same
	 * UID.
	 */
	public void setAllData() {
		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			List<DeviceInfo> list = new ArrayList<DeviceInfo>();
			// An NVR with getNvrMaxChannelNs() of 4 yields four new entries sharing its UID, with
			// channels 0 to 3 and names ending in their channel number. Deleting one later removes
			// only that channel's folder.
			if(deviceInfo.isNvrHost){
				for (int i = 0; i < deviceInfo.getNvrMaxChannelNs(); i++) {
					DeviceInfo channelInfo = new DeviceInfo();
					channelInfo.UID = deviceInfo.UID;
					channelInfo.nickName = getString(R.string.TongDao)+i;
					channelInfo.setiChannel(i);
					list.add(channelInfo);
				}
				nvr_ipc_map.put(deviceInfo.UID, list);
			}else{
				list.add(deviceInfo);
				nvr_ipc_map.put(deviceInfo.UID, list);
			}
		}
	}
	
	
	/**
	 * Clears every selection flag and the select-all icon but leaves delMap as it is. Callers that
	 * need delMap cleared do so first.
	 */
	public void resetData(){
		for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList){
			deviceInfo.isPhotoAllSelected = false;
			for(DeviceInfo deviceInfoTemp :nvr_ipc_map.get(deviceInfo.UID)){
				deviceInfoTemp.isPhotoSelect = false;
			}
		}
		isSelectAll = false;
		select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
		photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
	}
	
	/**
	 * Builds delMap from the flags. A device marked as fully selected contributes all its entries,
	 * whatever their own flags; any other device contributes only entries with isPhotoSelect set.
	 * Lists are refilled in place when present.
	 */
	public void getAllDelData(){
		for(DeviceInfo deviceInfo:MainCameraFragment.DeviceList){
			if(deviceInfo.isPhotoAllSelected){
				if(delMap.get(deviceInfo.UID)!=null){
					delMap.get(deviceInfo.UID).clear();
					delMap.get(deviceInfo.UID).addAll(nvr_ipc_map.get(deviceInfo.UID));
				}else{
					List<DeviceInfo> arrayList = new ArrayList<DeviceInfo>();
					arrayList.addAll(nvr_ipc_map.get(deviceInfo.UID));
					delMap.put(deviceInfo.UID,arrayList);
				}
			}else{
				List<DeviceInfo> arrayList = new ArrayList<DeviceInfo>();
				for(DeviceInfo deviceInfoTemp :nvr_ipc_map.get(deviceInfo.UID)){
					if(deviceInfoTemp.isPhotoSelect){
						arrayList.add(deviceInfoTemp);
					}
				}
				if(delMap.get(deviceInfo.UID)!=null){
					delMap.get(deviceInfo.UID).clear();
					delMap.get(deviceInfo.UID).addAll(arrayList);
				}else{
					delMap.put(deviceInfo.UID,arrayList);
				}
			}
		}
		photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
	}
	
	
	/**
	 * Load listener that fades an image in the first time its URI completes and, on later loads,
	 * sets the bitmap from getVideoThumbnail instead.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance and across image-loader
		 * callback threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed loads that deliver a null bitmap are ignored and not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(getVideoThumbnail(imageUri,320,180,1));
				}
				displayedImages.add(imageUri);
			}
		}
	}
	
	/**
	 * Does nothing when the fragment is detached or its host is not a MainActivity; otherwise
	 * MainActivity performs the switch under the given tag.
	 */
	private void switchFragment(Fragment to,String tag) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(to,tag);
		}
	}
}
