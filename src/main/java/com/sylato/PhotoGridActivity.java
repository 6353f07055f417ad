/*
 * Builds a photo album screen that lists each device (and, for NVR hosts, each channel) and lets
 * the user pick entries and delete their saved snapshot folders. setAllData turns the static
 * MainCameraFragment.DeviceList into nvr_ipc_map, which PhotoDeviceAdapter renders together with
 * delMap and the isEditing flag. Both adapters receive handle: message 1112 rebuilds delMap from
 * the per-entry selection flags and syncs the select-all icon, while other messages refresh the
 * timeline list. Tapping right2_tv toggles edit mode, and the delete button removes the folders
 * under PHOTO_SAVE_URL for every entry in delMap, then resets the selection state.
 */
package com.sylato;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.fragment.AppStoreFragment;
import com.sylato.fragment.HaichLogDeviceFragment;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.fragment.ShowDeviceFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kankan.wheel.widget.adapter.PhotoTimelineAdapter;
import kankan.wheel.widget.adapter.PhotoDeviceAdapter;

public class PhotoGridActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that makes handle refresh the timeline adapter without handing it new groups.
     */
    public static final int NOTIFY_ADAPTER_LIST = 2;
    private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
    private ArrayList<String> mList = new ArrayList<String>();
    private ArrayList<DeviceInfo> delDeviceList = new ArrayList<DeviceInfo>();
    private LinearLayout layoutDel;
    private RelativeLayout layout_top2;
    private PhotoTimelineAdapter dataImageListAdapter;
    private RelativeLayout select_all_rel;
    private ImageView select_imgs;
    private RelativeLayout del_bottom_layout;

    private LinearLayout scenario_ll;
    private LinearLayout help_ll;
    private RelativeLayout del_bottom_layout2;
    private LinearLayout photo_empty;
    private RelativeLayout bottom_menu_rel;
    private ImageView no_device_div;

	private static final int MENU_DELETE = 0;

	private ListView mListView;
	private ListView lv_device_snapt_nvr_listView;
	private DeviceInfo deviceInfo;
	private ImageView back;
	private TextView title;
	private TextView rightText;
	private LinearLayout my_device;
    private LinearLayout my_haichlogo_point;
    private LinearLayout my_demonstration_point;

    private List<Integer> deletemImageInfos = new ArrayList<Integer>();
    private List<String> deletemImageUri = new ArrayList<String>();
    private String tag;
    private Map<String,DeviceInfo> deviceMap = new HashMap<String,DeviceInfo>();
    private Button btnDel;
    private ViewGroup mRootView;
    private ArrayList<ImageInfo> chiledList = new ArrayList<ImageInfo>();
    private PhotoDeviceAdapter photoAdapter;
    /**
     * Maps a device UID to its selectable entries. An NVR host gets one new DeviceInfo per
     * channel, and any other device gets a one-element list holding the device itself. It is
     * filled once in onCreate, and every loop that calls get(UID) relies on each UID in DeviceList
     * having an entry.
     */
    private Map<String, List<DeviceInfo>> nvr_ipc_map = new HashMap<String, List<DeviceInfo>>();
    /**
     * Mirrors the select-all icon. It flips on each tap of select_all_rel and is recomputed from
     * counts when message 1112 arrives.
     */
    private boolean isSelectAll;
    private Button selectall;
    private Button unselectall;
	private ArrayList<ImageInfo> all_photo_list = new ArrayList<ImageInfo>();
	/**
	 * The reversed comparator makes keys iterate in descending string order, so "20" comes before
	 * "10". handle passes the map to the timeline adapter and shows the empty view when it holds
	 * no groups.
	 */
	private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap =  new TreeMap<String, ArrayList<ImageInfo>>(new Comparator<String>() {  
        public int compare(String obj1, String obj2) {  
            // 降序排序  
            return obj2.compareTo(obj1);  
        }  
    }); 
	
	 private MainCameraFragment newContent;
	 HaichLogDeviceFragment mHaichLogDeviceFragment;
	 private AppStoreFragment appStoreFragment;
	 private ShowDeviceFragment mShowDeviceFragment;
	 private int ShowDeviceIndex;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializableExtra returns null when the intent lacks this extra, and that null is
		// then passed to the timeline adapter.
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		setContentView(R.layout.grid);
		mListView = (ListView) findViewById(R.id.lv_device_snapt);
		// Must run before photoAdapter.setData and before any click or handler message, since all
		// of them read nvr_ipc_map by UID.
		setAllData();
		lv_device_snapt_nvr_listView =  (ListView) findViewById(R.id.lv_device_snapt_nvr);
		dataImageListAdapter = new PhotoTimelineAdapter(this, handle, deviceInfo);
		mListView.setAdapter(dataImageListAdapter);
		photoAdapter = new PhotoDeviceAdapter(this,handle);
		// The adapter shares the same static device list that this activity iterates when building
		// selections.
		photoAdapter.setDevices(MainCameraFragment.DeviceList);
		lv_device_snapt_nvr_listView.setAdapter(photoAdapter);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.WoDeXiangCe));
		rightText = (TextView) findViewById(R.id.right2_tv);
		no_device_div = (ImageView) findViewById(R.id.no_device_div);
		rightText.setOnClickListener(this);
		photo_empty = (LinearLayout) findViewById(R.id.photo_empty);
        layout_top2 = (RelativeLayout) findViewById(R.id.layout_top2);
        rightText.setVisibility(View.VISIBLE);
		// The screen opens outside edit mode, so the adapter is first given an empty delMap and
		// isEditing false.
		isEditing = false;
		photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
		delDeviceList.clear();
		rightText.setText(getResources().getString(R.string.BianJi));
        // The right label is white only when the KannSky check passes and Keeperplus does not. The
        // same rule is repeated after every edit-mode toggle.
        if (UIFuntionUtil.useKannSky() && !UIFuntionUtil.isKeeperplus()){
            rightText.setTextColor(getResources().getColor(R.color.white));
        } else {
            rightText.setTextColor(getResources().getColor(R.color.photo_right_color));
        }
        rightText.setOnClickListener(this);
        if(!UIFuntionUtil.isKeeperplus()){
            back.setImageResource(R.drawable.selector_left_title);
        }else{
            back.setImageResource(R.drawable.selector_back_img);
        }
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		del_bottom_layout = (RelativeLayout) findViewById(R.id.del_bottom_layout);
		del_bottom_layout.setVisibility(View.GONE);
		select_imgs = (ImageView) findViewById(R.id.select_imgs);
		select_all_rel = (RelativeLayout) findViewById(R.id.select_all_rel);
		select_all_rel.setOnClickListener(this);
		btnDel = (Button) findViewById(R.id.delete);
		btnDel.setOnClickListener(this);
		bottom_menu_rel = (RelativeLayout) findViewById(R.id.bottom_menu);
                hideBottomView();
		del_bottom_layout2 = (RelativeLayout) findViewById(R.id.del_bottom_layout2);
		
		my_device = (LinearLayout)findViewById(R.id.my_device);
	    my_demonstration_point = (LinearLayout) findViewById(R.id.my_demonstration_point);
	    my_demonstration_point.setOnClickListener(this);
        my_device.setOnClickListener(this);
        help_ll = (LinearLayout) findViewById(R.id.help_ll);
        scenario_ll = (LinearLayout) findViewById(R.id.scenario_ll);
        scenario_ll.setOnClickListener(this);
        help_ll.setOnClickListener(this);
        // Flavor branches keyed on versionNameSub. "13" hides the demo, scenario and help tabs.
        // "16" hides the demo tab under the China setting and otherwise relabels it as help. "27"
        // and "32" only hide it, and the listed others relabel it as help.
        if (UbiaApplication.versionNameSub.equals("13")) {
        	ImageView demo_tab_iv = (ImageView) findViewById(R.id.demo_tab_iv);
        	TextView demo_tab_tv = (TextView) findViewById(R.id.demo_tab_tv);
        	demo_tab_tv.setText(getString(R.string.ChanPin));
        	demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_keeper);
        demo_tab_tv.setVisibility(View.GONE);
        my_demonstration_point.setVisibility(View.GONE);
        scenario_ll.setVisibility(View.GONE);
        help_ll.setVisibility(View.GONE);
        }else if(UbiaApplication.versionNameSub.equals("16")) {
        	ImageView demo_tab_iv = (ImageView) findViewById(R.id.demo_tab_iv);
        	TextView demo_tab_tv = (TextView) findViewById(R.id.demo_tab_tv);
        	if (UbiaApplication.isChinaSetting()) {
        		my_demonstration_point.setVisibility(View.GONE);
             } else {
            	 demo_tab_tv.setText(getString(R.string.BangZhu));
            	 demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
             }}else if (UbiaApplication.versionNameSub.equals("27")) {
            	 if (my_demonstration_point!=null) {
					my_demonstration_point.setVisibility(View.GONE);
            	  }
			}else if (UbiaApplication.versionNameSub.equals("32")){
            	 if (my_demonstration_point!=null) {
					my_demonstration_point.setVisibility(View.GONE);
            	  }
			}else if ((UbiaApplication.versionNameSub.equals("20")) || "30".equals(UbiaApplication.versionNameSub)||"31".equals(UbiaApplication.versionNameSub)||"33".equals(UbiaApplication.versionNameSub)
            		   ||UbiaApplication.versionNameSub.equals("36")||"42".equals(UbiaApplication.versionNameSub)||UIFuntionUtil.useKannSky()) {
        	 ImageView demo_tab_iv = (ImageView) findViewById(R.id.demo_tab_iv);
        	 TextView demo_tab_tv = (TextView) findViewById(R.id.demo_tab_tv);
        	 demo_tab_tv.setText(getString(R.string.BangZhu));
        	 demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
			}
        
         // Only flavors "23" and "29" show the event-log tab and wire its click to this activity.
         if (UbiaApplication.versionNameSub.equals("23")||UbiaApplication.versionNameSub.equals("29")) {
             my_haichlogo_point = (LinearLayout) findViewById(R.id.my_haichlogo_point);
             my_haichlogo_point.setOnClickListener(this);
             ImageView haichlog_tab_iv = (ImageView) findViewById(R.id.haichlog_tab_iv);
             TextView haichlog_tab_tv = (TextView) findViewById(R.id.haichlog_tab_tv);
             haichlog_tab_tv.setText(getString(R.string.ShiJian));
             haichlog_tab_iv.setImageResource(R.drawable.home_tab_log);
             LinearLayout my_haichlogo_point = (LinearLayout) findViewById(R.id.my_haichlogo_point);
      		my_haichlogo_point.setVisibility(View.VISIBLE);
		 }
		
		// no_device_div is shown whenever DeviceList holds at least one device and hidden when the
		// list is empty.
		if (MainCameraFragment.DeviceList.size() != 0) {
			no_device_div.setVisibility(View.VISIBLE);;
		} else {
			no_device_div.setVisibility(View.GONE);
		}

	}

	/**
	 * When ishowPhotoGridBottomMenu returns true, the bottom menu is hidden; otherwise it is
	 * shown. It is called whenever edit mode ends to restore the non-editing layout.
	 */
	private void hideBottomView(){
	    if(UIFuntionUtil.ishowPhotoGridBottomMenu()){
	        bottom_menu_rel.setVisibility(View.GONE);
	        return;
            }
	    bottom_menu_rel.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Created during construction with the no-argument constructor, so it runs messages on the
     * thread that builds the activity. Codes SCANNING_PICTURES_FINISH and 1111 are handled
     * identically.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == SCANNING_PICTURES_FINISH) {
                dataImageListAdapter.setGroups(mGroupImageMap);
                if (mGroupImageMap.size() == 0) {
                    photo_empty.setVisibility(View.VISIBLE);
                    layout_top2.setVisibility(View.INVISIBLE);
                }
            }else if (msg.what == NOTIFY_ADAPTER_LIST){
                dataImageListAdapter.notifyDataSetChanged();
            }else if(msg.what == 1111){
            	dataImageListAdapter.setGroups(mGroupImageMap);
            	if (mGroupImageMap.size() == 0) {  
                    photo_empty.setVisibility(View.VISIBLE);
                    layout_top2.setVisibility(View.INVISIBLE);
                }
            }else if (msg.what == 1112) {
            	// Selection changed: delMap is rebuilt first, then the selected entries are
            	// counted against all entries. For example, an NVR with 4 channels plus one camera
            	// gives ALLSize 5. Selecting 3 channels gives DelSize 3 and the unselected icon,
            	// while selecting all 5 sets isSelectAll.
            	getAllDelData();
            	int DelSize = 0;
            	int ALLSize = 0;
            	Set<String> set = delMap.keySet();
            	  if (set!=null) {
      				for (String key:set) {
      					DelSize = delMap.get(key).size() + DelSize;
      				}
      			}
      			
      			Set<String> set2 = nvr_ipc_map.keySet();
      			  if (set2!=null) {
      				for (String key:set2) {
      					ALLSize = nvr_ipc_map.get(key).size() + ALLSize;
      				}
      			}
      			  
      			  if (DelSize == ALLSize) {
      				  isSelectAll = true;
	                      select_imgs.setImageResource(R.drawable.guide_btn_choose);

      			    }else{
      			    	isSelectAll = false;
	                      select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
      				}
            	
                
            }
        }
    };
  private static final int SCANNING_PICTURES_FINISH = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all_rel:
			// Toggles every device's all-selected flag and every entry's isPhotoSelect to the new
			// state. The loop at the end then copies the flagged entries into delMap per UID.
			isSelectAll = !isSelectAll;
            if (isSelectAll) {
                select_imgs.setImageResource(R.drawable.guide_btn_choose);
				for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
					deviceInfo.isPhotoAllSelected=true;
					for (DeviceInfo deviceInfo2 : nvr_ipc_map.get(deviceInfo.UID)) {
						deviceInfo2.isPhotoSelect = true;
					}
				}
            } else {
                select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
				for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
					deviceInfo.isPhotoAllSelected=false;
					for (DeviceInfo deviceInfo2 : nvr_ipc_map.get(deviceInfo.UID)) {
						deviceInfo2.isPhotoSelect =false;
					}
				}
            }
			for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
				List<DeviceInfo> decList = new ArrayList<DeviceInfo>();
				for (DeviceInfo deviceInfo2 : nvr_ipc_map.get(deviceInfo.UID)) {
					if (deviceInfo2.isPhotoSelect) {
						decList.add(deviceInfo2);
					}
				}
				// An existing list is refilled in place rather than replaced, so anything holding
				// that list sees the new contents.
				if (delMap.get(deviceInfo.UID) !=null) {
					delMap.get(deviceInfo.UID).clear();
					delMap.get(deviceInfo.UID).addAll(decList);
				}else{
					delMap.put(deviceInfo.UID, decList);
				}
				
			}
			photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
			break;
		case R.id.scenario_ll:
            ToastUtils.show(this, this.getString(R.string.CiGongNengHaiWeiKaiF),Toast.LENGTH_SHORT);
            break;
		case R.id.left_ll:
            finish();
            break;
        // Leaving edit mode hides both delete bars, restores the bottom menu, empties delMap and
        // shows the XuanZe label. Entering it shows the delete bars only when at least one device
        // exists.
        case R.id.right2_tv:
            if (isEditing) {
				isEditing = false;
				del_bottom_layout2.setVisibility(View.GONE);
				del_bottom_layout.setVisibility(View.GONE);
                hideBottomView();
				delMap.clear();
				rightText.setText(getResources().getString(R.string.XuanZe));
            } else {
                if (MainCameraFragment.DeviceList.size() != 0) {
                    del_bottom_layout2.setVisibility(View.VISIBLE);
                    del_bottom_layout.setVisibility(View.VISIBLE);
                    bottom_menu_rel.setVisibility(View.GONE);
                } else {
                    del_bottom_layout.setVisibility(View.GONE);
                    del_bottom_layout2.setVisibility(View.GONE);
                     hideBottomView();
                }
                if (MainCameraFragment.DeviceList.size() != 0) {
                    no_device_div.setVisibility(View.VISIBLE);;
                } else {
                    no_device_div.setVisibility(View.GONE);
                }
                isEditing = true;
				rightText.setText(getResources().getString(R.string.WanCheng));
            }
            if (UIFuntionUtil.useKannSky() && !UIFuntionUtil.isKeeperplus()){
                rightText.setTextColor(getResources().getColor(R.color.white));
            } else {
                rightText.setTextColor(getResources().getColor(R.color.photo_right_color));
            }
            // Runs in both directions, so every selection flag is cleared whenever edit mode
            // starts or ends.
            resetData();
            break;
            
        case R.id.delete:
            //当点击了确定删除后
		deleteFile();
            break;

		default:
			break;
		}
	}

	/**
	 * For each device with a non-empty selection, clears each selected channel folder
	 * PHOTO_SAVE_URL/UID/channel/ and then the device folder. File.delete removes a directory only
	 * when it is empty, and listFiles goes one level deep. For example, with channel 1 of a
	 * 4-channel NVR selected, UID/1 is emptied and removed. Channels 0, 2 and 3 keep their photos,
	 * so deleting UID fails and the folder stays.
	 */
	public void deleteFile() {
		for (DeviceInfo deviceInfo2 : MainCameraFragment.DeviceList) {
			List<DeviceInfo> maps  = delMap.get(deviceInfo2.UID);
			if (maps!=null && !maps.isEmpty()) {
				for (DeviceInfo deviceInfo : maps) {
						File file = new File(UbiaApplication.PHOTO_SAVE_URL+deviceInfo2.UID+"/"+deviceInfo.getiChannel()+"/");
						File[] files = file.listFiles();
						if (files!=null)  {
							for(File f : files) {
								f.delete();
							}
							file.delete();
						}
						
				}
				// Removes the direct children of the device folder, which only succeeds for plain
				// files and for channel folders that are already empty, then tries the device
				// folder itself.
				File file2 = new File(UbiaApplication.PHOTO_SAVE_URL+deviceInfo2.UID+"/");
				File[] files2 = file2.listFiles();
				if (files2!=null && files2.length==0) {
					file2.delete();
				}else if(files2 != null && files2.length > 0){
					for (File filechange : files2) {
						filechange.delete();
					}
					file2.delete();
				}	
			}
		}
		// After deleting, the screen returns to non-editing mode with no selection, matching what
		// the right2_tv toggle does when edit mode ends.
		delMap.clear();
		isEditing = false;
		rightText.setText(getResources().getString(R.string.XuanZe));
		resetData();
		del_bottom_layout.setVisibility(View.GONE);
		del_bottom_layout2.setVisibility(View.GONE);
        hideBottomView();
	}

	
	
	
    /**
     * Decodes a frame of the video at videoPath at the given MediaStore thumbnail kind, then
     * scales and crops it to width×height. OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
     * A null first result is only logged and is still passed to extractThumbnail.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		LogHelper.v("videoPath", "videoPath ="+videoPath);
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			LogHelper.e("videoPath", "videoPath = bitmap==null");
		}

		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
    /**
     * Expands each device into selectable entries. For an NVR host whose getNvrMaxChannelNs is 4,
     * it creates entries for channels 0 to 3, each sharing the host UID and named TongDao plus the
     * index. Other devices keep their own channel. Calling it again replaces each UID's list
     * through put.
     */
    public void setAllData(){
    	for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
    		List<DeviceInfo> decList = new ArrayList<DeviceInfo>();
    		if (deviceInfo.isNvrHost) {
    			for (int i = 0; i < deviceInfo.getNvrMaxChannelNs(); i++) {
        			DeviceInfo deviceInfo2 = new DeviceInfo();
        			deviceInfo2.UID = deviceInfo.UID;
        			deviceInfo2.nickName = getString(R.string.TongDao) + i;
        			deviceInfo2.setiChannel(i);
        			decList.add(deviceInfo2);
				}
    			nvr_ipc_map.put(deviceInfo.UID, decList);
			}else{
				decList.add(deviceInfo);
				nvr_ipc_map.put(deviceInfo.UID, decList);
			}
		}
    }
    /**
     * Clears the all-selected and per-entry flags and resets the select-all icon, then hands the
     * current maps and mode back to the adapter so the list redraws. delMap itself is left
     * untouched.
     */
    public void resetData() {
		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			deviceInfo.isPhotoAllSelected = false;
			for (DeviceInfo deviceInfo2  :  nvr_ipc_map.get(deviceInfo.UID)) {
				deviceInfo2.isPhotoSelect = false;
			}
		}
		isSelectAll = false;
        select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
		photoAdapter.setData(nvr_ipc_map,delMap,isEditing);
	}
    /**
     * UID to selected entries, the list that deleteFile consumes. As a field initializer, it
     * exists before onCreate runs even though it is declared below.
     */
    private Map<String, List<DeviceInfo>> delMap = new HashMap<String, List<DeviceInfo>>(); 
    /**
     * A device marked all-selected contributes its whole entry list, whatever the individual flags
     * say. Otherwise only entries whose isPhotoSelect is set are included. A device with nothing
     * selected gets an empty list, which deleteFile skips.
     */
    public void getAllDelData() {
    	for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
    		if (deviceInfo.isPhotoAllSelected) {
				if (delMap.get(deviceInfo.UID) !=null) {
					delMap.get(deviceInfo.UID).clear();
					delMap.get(deviceInfo.UID).addAll(nvr_ipc_map.get(deviceInfo.UID));
				}else{
					List<DeviceInfo> decList = new ArrayList<DeviceInfo>();
					decList.addAll(nvr_ipc_map.get(deviceInfo.UID));
					delMap.put(deviceInfo.UID, decList);
				}
			}else{
				List<DeviceInfo> decList = new ArrayList<DeviceInfo>();
				for (DeviceInfo deviceInfo2 : nvr_ipc_map.get(deviceInfo.UID)) {
					if (deviceInfo2.isPhotoSelect) {
						decList.add(deviceInfo2);
					}
				}
				if (delMap.get(deviceInfo.UID) !=null) {
					delMap.get(deviceInfo.UID).clear();
					delMap.get(deviceInfo.UID).addAll(decList);
				}else{
					delMap.put(deviceInfo.UID, decList);
				}
			}
		}
	}
    
    /**
     * Set false again in onCreate and toggled by right2_tv and deleteFile. It is passed to the
     * adapter on each setData.
     */
    private boolean isEditing = false;

	/**
	 * 是否第一次
	 *
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every listener instance and loader thread shares one record
		 * of loaded URIs. Entries are never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * Only a non-null load is handled. The first completion for a URI fades the image in over
		 * 500 ms. Later completions swap in a 320×180 frame decoded from imageUri as a video path.
		 * The URI is then added again, so the list gets one entry per completed load.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					Bitmap bitmap = PhotoGridActivity.getVideoThumbnail(imageUri, 320, 180, MediaStore.Images.Thumbnails.MINI_KIND);
					if (bitmap!= null) {
						imageView.setImageBitmap(bitmap);
					}else{
						imageView.setImageBitmap(bitmap);
					}
				}
				displayedImages.add(imageUri);
			}
		}
	}
}
