/*
 * Shows the product demonstration screen: a reflected image gallery, a top banner and a bottom tab
 * bar that leads to the other main screens. On view creation it picks the gallery drawables and
 * banner image from UbiaApplication.versionNameSub and hands the drawables to an ImageAdapter.
 * MyPictureTask then builds the reflected bitmaps off the main thread while a progress bar is
 * shown, and attaches the adapter to the gallery when it is done. Tab clicks go through
 * switchFragment to MainActivity.switchContent. Version codes "23" and "29" also get an
 * auto-cycling banner and an extra log tab.
 */
package com.sylato.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.country.CountryTagHelper;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.ImageCycleView;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.velbevo.IneyeGuideActitity;
import com.velbevo.showdevice.GalleryFlow;
import com.velbevo.showdevice.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowDeviceFragment extends BaseFragment implements View.OnClickListener {

	private GalleryFlow gallery_flow;
	private ImageView back;
	private TextView title;
	private int[] imageIds;
	/**
	 * Holds the one instance that getInstance hands out; every call after the first returns this
	 * same object.
	 */
	public static ShowDeviceFragment mShowDeviceFragment = null;
	private MyProgressBar mProgressBar;
	private MainCameraFragment newContent;
	private LinearLayout my_device;
	private LinearLayout my_album;
	private PhotoManageFragment newphotofragment;
	private LinearLayout help_ll;
	private LinearLayout scenario_ll;
	private LinearLayout my_demonstration_point;
	ImageAdapter adapter;
	private ImageView banner_iv;
	private LinearLayout my_haichlogo_point;
	private ImageCycleView mImageCycleView;
	HaichLogDeviceFragment mHaichLogDeviceFragment;
	/**
	 * Creates the shared instance on the first call and returns the stored one after that.
	 */
	public static ShowDeviceFragment getInstance() {
		if (mShowDeviceFragment == null) {
			mShowDeviceFragment = new ShowDeviceFragment();
		}
		return mShowDeviceFragment;
	}

	/**
	 * Every branch assigns imageIds, so any unlisted version code gets the "none" pair. Code "13"
	 * also depends on isChinaSetting(). This must run before the ImageAdapter is built in
	 * onCreateView.
	 */
	public void setAppimageIdsInfo() {
		if(UbiaApplication.versionNameSub.equals("14")){			 
			 imageIds = new int[] {R.drawable.home_demonstration_point_pics02,R.drawable.home_demonstration_point_wifi_suit_e_303_02};	 	
		}else if(UbiaApplication.versionNameSub.equals("32")){			 
			 imageIds = new int[] {R.drawable.home_demonstration_point_pics_none,R.drawable.home_demonstration_point_wifi_suit_e_303_none };	 	
		}
		else if(UbiaApplication.versionNameSub.equals("15")){
			 
			 imageIds = new int[] {  R.drawable.yes_home_demonstration_point_pics01,R.drawable.yes_home_demonstration_point_pics02,R.drawable.yes_home_demonstration_point_pics03};
		}else if(UbiaApplication.versionNameSub.equals("23")||UbiaApplication.versionNameSub.equals("29")){
			imageIds = new int[] { R.drawable.home_demonstration_point_pics01, R.drawable.home_demonstration_point_pics02,R.drawable.home_demonstration_point_pics03 };
		} else if (UbiaApplication.versionNameSub.equals("12")) {
			imageIds = new int[] { R.drawable.home_demonstration_point_pics03,R.drawable.home_demonstration_point_wifi_suit_e_303_03 };
		}else{
			if(UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)){
				imageIds = new int[] {R.drawable.home_demonstration_point_pics_none,R.drawable.home_demonstration_point_wifi_suit_e_303_none };
			}else{
				if(UbiaApplication.versionNameSub.equals("13")){
					if(UbiaApplication.getInstance().isChinaSetting()){
						 imageIds = new int[] { R.drawable.home_demonstration_point_pics01,R.drawable.home_demonstration_point_wifi_suit_e_303_01 };	
					}else{
						imageIds = new int[] { R.drawable.home_demonstration_point_pics_english,R.drawable.home_demonstration_point_wifi_suit_e_303_english };	
					}
				}else{
					imageIds = new int[] {R.drawable.home_demonstration_point_pics_none,R.drawable.home_demonstration_point_wifi_suit_e_303_none };	
				}
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_showdevice,null);
		// Fills imageIds first, because the adapter built further down reads it.
		setAppimageIdsInfo();
		gallery_flow = (GalleryFlow) view.findViewById(R.id.gallery_flow);
		banner_iv = (ImageView) view.findViewById(R.id.banner_iv);
		// Sets the banner height to 9/16 of the screen width: for a width of 1080 px, 1080 *
		// 0.5625 = 607.5, and the int cast truncates it to 607.
		if(UbiaApplication.isHD){//高清模式下banner高度按屏幕宽度的16：9设置
			ViewGroup.LayoutParams layoutParams = banner_iv.getLayoutParams();
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = wm.getDefaultDisplay().getWidth();
			layoutParams.height = (int) (width*0.5625f);
			banner_iv.setLayoutParams(layoutParams);
			}
		// Runs only after banner_iv has been found, since it sets that view's image or visibility.
		changeTitleImg();
		adapter = new ImageAdapter(getActivity(), imageIds);
		mProgressBar = new MyProgressBar(getActivity());
		// Stays visible until MyPictureTask.onPostExecute has attached the adapter to the gallery.
		mProgressBar.show();
	    // Builds the reflected bitmaps on a background thread. The gallery gets the adapter only
	    // after this finishes, so it never draws before the bitmaps exist.
	    new MyPictureTask().execute();
		// For codes "23" and "29" this also sets up the cycling banner that replaces banner_iv.
		initView(view);
		my_device=(LinearLayout) view.findViewById(R.id.my_device);
		my_album=(LinearLayout) view.findViewById(R.id.my_album);
		help_ll=(LinearLayout) view.findViewById(R.id.help_ll);
		this.scenario_ll=(LinearLayout) view.findViewById(R.id.scenario_ll);
		this.scenario_ll.setOnClickListener(this);
		help_ll.setOnClickListener(this);
		// Code "13" hides the scenario, help and album tabs.
		if("13".equals(UbiaApplication.getInstance().getVersionNameSub())){
			this.scenario_ll.setVisibility(View.GONE);
			this.help_ll.setVisibility(View.GONE);
			this.my_album.setVisibility(View.GONE);
		}
		my_demonstration_point=(LinearLayout) view.findViewById(R.id.my_demonstration_point);
		
		// Marks the demonstration tab as the current one, since this fragment is that tab's
		// screen.
		my_device.setSelected(false);
		my_album.setSelected(false);
		my_demonstration_point.setSelected(true);
		my_device.setOnClickListener(this);	
		my_album.setOnClickListener(this);
		my_demonstration_point.setOnClickListener(this);
		
		if(UbiaApplication.versionNameSub.equals("13")){
			ImageView demo_tab_iv_del=(ImageView)view.findViewById(R.id.demo_tab_iv);
			TextView demo_tab_tv_del=(TextView)view.findViewById(R.id.demo_tab_tv);
			demo_tab_tv_del.setText(getString(R.string.ChanPin));
			demo_tab_iv_del.setImageResource(R.drawable.selector_my_demonstration_point_keeper);
		}
		// Codes "23" and "29" show and wire an extra log tab; its clicks reach the
		// my_haichlogo_point case in onClick.
		if(UbiaApplication.versionNameSub.equals("23")||UbiaApplication.versionNameSub.equals("29")){
			my_haichlogo_point = (LinearLayout)  view.findViewById(R.id.my_haichlogo_point);
			my_haichlogo_point.setOnClickListener(this);
				ImageView haichlog_tab_iv=(ImageView)view.findViewById(R.id.haichlog_tab_iv);
				TextView haichlog_tab_tv=(TextView)view.findViewById(R.id.haichlog_tab_tv);
				haichlog_tab_tv.setText(getString(R.string.ShiJian));
				haichlog_tab_iv.setImageResource(R.drawable.home_tab_log);
				LinearLayout my_haichlogo_point=(LinearLayout)view.findViewById(R.id.my_haichlogo_point);
				my_haichlogo_point.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Sets the title, hides the back button and, for codes "23" and "29", starts the cycling
	 * banner.
	 */
	private void initView(View view) {
		back = (ImageView) view.findViewById(R.id.back);
		title = (TextView) view.findViewById(R.id.title);
		if("23".equals(UbiaApplication.getInstance().getVersionNameSub())||UbiaApplication.versionNameSub.equals("29")){
			
			initbanner(view);
		}
		title.setText(getResources().getString(R.string.ChanPinZhanShi));
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.GONE);
		
	}

	/**
	 * Handles every tab and shortcut click wired up in onCreateView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_device:
			 // Reuses MainCameraFragment's shared instance instead of creating a new camera list
			 // screen.
			 newContent = MainCameraFragment.getInstance();
		                switchFragment(newContent, "MainCameraFragment");	  
			break;
		case R.id.scenario_ll:
			 ToastUtils.show(getActivity(), getString(R.string.CiGongNengHaiWeiKaiF), Toast.LENGTH_SHORT); 
			break;
		case R.id.help_ll:
			// Builds the intent with MainCameraFragment's activity as its context, not with this
			// fragment's activity.
			Intent courseIntent = new Intent(MainCameraFragment.getInstance().getActivity(), IneyeGuideActitity.class);
			startActivity(courseIntent);
			break;
		case R.id.my_album:	
			// Creates a new PhotoManageFragment on each click and passes it the argument "key" =
			// -1.
			newphotofragment = new PhotoManageFragment();
			Bundle args2 = new Bundle();
			args2.putInt("key", -1);
			newphotofragment.setArguments(args2);
			switchFragment(newphotofragment, "photo");
			break;
		case R.id.my_haichlogo_point:
				// Looks up the log fragment once and keeps it in a field for later clicks.
				if(mHaichLogDeviceFragment==null){
					mHaichLogDeviceFragment =HaichLogDeviceFragment.getInstance();
				}
				switchFragment(mHaichLogDeviceFragment, "ShowDevice");
			break;
		default:
			break;
		}
	}
	/**
	 * Does nothing when the fragment is detached or its host is not a MainActivity.
	 */
	private void switchFragment(Fragment to, String tag) {
		if(getActivity()!=null&&(getActivity() instanceof MainActivity)){
			((MainActivity)getActivity()).switchContent( to, tag);
		}
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks for a garbage collection after the fragment is destroyed.
		System.gc();
	}
	/**
	 * 判断version，然后修改配图
	 */
	private void changeTitleImg(){
		// Earlier branches win: "12", or any code when UIFuntionUtil.useKannSky() is true, gets
		// banner01 before the other checks run. "23" and "29" hide banner_iv because the cycling
		// banner takes its place. Codes with no branch keep the image from the layout. Exceptions
		// are only printed.
		try {
			String countryTag = UbiaApplication.getInstance().getVersionNameSub();
			 if("12".equals(countryTag)
					|| UIFuntionUtil.useKannSky()){
                banner_iv.setImageResource(R.drawable.home_demonstration_point_banner01);
			} else if (UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)) {
				banner_iv.setImageResource(R.drawable.home_demonstration_point_banner01);
			} else if("13".equals(countryTag)){
				if(UbiaApplication.getInstance().isChinaSetting()){
					banner_iv.setImageResource(R.drawable.home_demonstration_point_banner_keeper);
				}else{
					banner_iv.setImageResource(R.drawable.home_demonstration_point_banner_keeper_english);
				}
			} else if ("14".equals(countryTag)) {
				banner_iv.setImageResource(R.drawable.home_demonstration_point_banner01);
			} else if ("15".equals(countryTag)) {
				banner_iv.setImageResource(R.drawable.yes_home_demonstration_point_banner_keeper);
			} else if ("15".equals(countryTag)) {
				banner_iv.setImageResource(R.drawable.yes_home_demonstration_point_banner_keeper);
			}else if("23".equals(countryTag)||UbiaApplication.versionNameSub.equals("29")){
				banner_iv.setVisibility(View.INVISIBLE);
			}
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the auto-cycling banner, which advances every 4000 ms, and applies the same 16:9
	 * height rule as banner_iv in HD mode.
	 */
	private void initbanner(View view) {		
		 mImageCycleView=(ImageCycleView) view.findViewById(R.id.icv_topView);
		  mImageCycleView.setAutoCycle(true);
		  mImageCycleView.setCycleDelayed(4000);
		  mImageCycleView.setVisibility(View.VISIBLE);
		  if(UbiaApplication.isHD){//高清模式下banner高度按屏幕宽度的16：9设置
				ViewGroup.LayoutParams layoutParams = mImageCycleView.getLayoutParams();
				WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int width = wm.getDefaultDisplay().getWidth();
				layoutParams.height = (int) (width*0.5625f);
				mImageCycleView.setLayoutParams(layoutParams);
				}
		    List<ImageCycleView.ImageInfo> imageInfoList=new ArrayList<ImageCycleView.ImageInfo>();
		    String countryTag = new CountryTagHelper(getActivity()).getCountryTag();
		    countryTag =UbiaApplication.getInstance().getVersionNameSub();
		    // Each ImageInfo holds a drawable resource id, which loadAndDisplay turns back into an
		    // int with toString and parseInt.
		    imageInfoList.add(new ImageCycleView.ImageInfo(R.drawable.home_demonstration_point_banner01_haich,"111111111111",""));
		    imageInfoList.add(new ImageCycleView.ImageInfo(R.drawable.home_demonstration_point_banner02_haich,"222222222222222",""));
		    mImageCycleView.loadData(imageInfoList, new ImageCycleView.LoadImageCallBack() {
				
				@Override
				public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
					// Creates a new ImageView for each image the cycle view asks for.
					ImageView mImageVie=new ImageView(getActivity());
					mImageVie.setImageResource(Integer.parseInt(imageInfo.image.toString()));
					
					return mImageVie;
				}
		    	});
	}
	/**
	 * Its parameters are ignored. doInBackground only prepares the adapter's bitmaps, and
	 * onPostExecute runs on the UI thread to attach the adapter and hide the progress bar.
	 */
	class MyPictureTask extends AsyncTask<DeviceInfo,Void, Void>{

		@Override
		protected Void doInBackground(DeviceInfo... params) {
			adapter.createRefectedBitmap();
			return null;
		}
		
		protected void	onPostExecute(Void result){
			super.onPostExecute(result);
			gallery_flow.setAdapter(adapter);
			mProgressBar.hide();
		}
		
	}
	
	

}
