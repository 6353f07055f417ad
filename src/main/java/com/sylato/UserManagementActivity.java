/*
 * Lists the users of one device and lets the owner enable, take offline, delete or invite them,
 * using one of two layouts. onCreate finds the device from the "uid" extra and builds either a
 * swipe recycler list (smart-lock or Wise builds whose device reports getFgSupportDbFpLock()==1)
 * or three sliding-menu lists with a manager header. Each refresh in initData clears the lists and
 * asks the channel manager for users. The callback set in setCallBack posts every user to mHandler
 * as message 995 and the end marker as 996, which then draws the rows. Edit and delete results
 * return as 991, 992 or 993 and trigger another refresh. Callbacks are registered on start and
 * resume and cleared on pause.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.push.UserInfoCallbackManager;
import com.baidu.push.UserInfoInterface;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.adapter.SmartLockShareUserManagementAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.Push_UserInfoChangeCallback_Manager;
import com.sylato.manager.callbackif.Push_UserInofChangeInterface;
import com.sylato.util.ColorUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.dpUtils;
import com.sylato.widget.LoadingProgressBar;
import com.sylato.widget.SlidingMenu;
import com.sylato.widget.SlidingMenuCreator;
import com.sylato.widget.SlidingMenuItem;
import com.sylato.widget.SlidingMenuListView;
import com.sylato.widget.SlidingMenuScrollViewInList;
import com.sylato.widget.UserManagerAdapter;
import com.wise.brasalix.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UserManagementActivity extends BaseActivity implements OnClickListener{
	private LinearLayout manager_info_ll;
	private TextView manager_name_tv,manager_login_num_tv;
	
	private LinearLayout online_user_info_ll;
	private SlidingMenuScrollViewInList online_user_lv;
	
	private LinearLayout un_enable_user_info_ll;
	private SlidingMenuScrollViewInList un_enable_user_lv;

	private LinearLayout offline_user_info_ll;
	private SlidingMenuListView offline_user_lv;
	
	private LinearLayout kannsky_add_user_ll;
	private EditText gateway_name_et;
	private TextView name_change_cancel,name_change_ok;
	
	private LinearLayout user_ll;
	
	
	/**
	 * userAllList is filled one user at a time by message 995; fillData then splits it into the
	 * three lists below, so all four must be cleared together before each new request.
	 */
	private List<SmartHomeUserInfo> userAllList= new ArrayList<SmartHomeUserInfo>();//所有用户
	private List<SmartHomeUserInfo> userOnlineList= new ArrayList<SmartHomeUserInfo>();//在线用户
	private List<SmartHomeUserInfo> userUnenableList= new ArrayList<SmartHomeUserInfo>();//待审核用户
	private List<SmartHomeUserInfo> userOfflineList= new ArrayList<SmartHomeUserInfo>();;//暂离用户

	/**
	 * The three sliding-list adapters are created only in the plain layout; in the smart-lock
	 * layout they stay null.
	 */
	private UserManagerAdapter mUserOnlineUserManagerAdapter;
	private UserManagerAdapter mUserUnenableUserManagerAdapter;
	private UserManagerAdapter mUserOfflineUserManagerAdapter;
	
	private ScrollView scroll_view;
	private LinearLayout new_user_ll;
	
	private ImageView left_iv,rightIco;
	
	private SlidingMenuListView smart_lock_share_listview;
	private SwipeRecyclerView  swipe_recycleview;
	private RelativeLayout smartlock_share_user_rel;
	
	/**
	 * Created only in the smart-lock layout, so any code that touches it must check the same
	 * layout condition first.
	 */
	private SmartLockShareUserManagementAdapter mSmartLockShareUserManagementAdapter;
	
	private DeviceInfo mDeviceInfo;
	/**
	 * True from onStart or onResume until onStop; list, edit and invite callbacks drop their
	 * results while it is false.
	 */
	private boolean isThisPage = true;
	private CPPPPIPCChannelManagement mChannelManagement = CPPPPIPCChannelManagement.getInstance();
	private UserInfoCallbackManager mUserInfoCallbackManager = UserInfoCallbackManager.getInstance();
	
	/**
	 * gatewayNewName holds the last name that passed validation and is passed on to the invitation
	 * screen.
	 */
	private String dev_uid,gatewayNewName;
	private boolean isFromDoorBell;
	/**
	 * The new-user name dialog, kept so a later tap on new_user_ll can show the same one again; it
	 * is set to null after cancel or after a successful invite.
	 */
	Dialog mAlertDialog;
	
	/**
	 * Display height in pixels, read once in onCreate and used by message 1110 to scroll the form.
	 */
	private int height;
	
	private boolean hasSetUpAllView;
	
	/**
	 * Loading bar shown while a user list request is running; the refresh button checks
	 * isShowing() so it cannot start a second request.
	 */
	LoadingProgressBar dialog = null;
	
	/**
	 * Handles row actions from the smart-lock adapter: approve and disapprove go straight to the
	 * channel for mDeviceInfo.UID, while delete first asks for confirmation.
	 */
	private SmartLockShareUserManagementAdapter.ControlUserInterface mControlUserInterface = new SmartLockShareUserManagementAdapter.ControlUserInterface() {
		
		@Override
		public void disapproveUser(SmartHomeUserInfo shui) {
			CPPPPIPCChannelManagement.getInstance().disapproveUser(mDeviceInfo.UID, shui);
		}
		
		@Override
		public void delUser(SmartHomeUserInfo shui) {
			showDelDialog(shui);
		}
		
		@Override
		public void approveUser(SmartHomeUserInfo shui) {
			CPPPPIPCChannelManagement.getInstance().approveUser(mDeviceInfo.UID, shui);
		}
	};
	
	/**
	 * Created on the main thread, so every callback result posted here changes the lists and views
	 * on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 995:
				// A null user is skipped; only non-null users are appended, in the order they
				// arrive.
				if (msg.obj != null) {
					userAllList.add((SmartHomeUserInfo)msg.obj);
				}
				break;
			case 996:
				// Uses the same layout test as initView, so the renderer picked here matches the
				// views that were built; fillData needs the plain-layout views.
				if ((UIFuntionUtil.isSmartLock() || UIFuntionUtil.isWise()) && mDeviceInfo.getFgSupportDbFpLock()==1) {
					initSmartLockData();
					
				}else {
					
					fillData();
				}
				break;
			case 990:
				mAlertDialog.dismiss();
				break;
			case 1110:
				// The smart-lock layout has no inline add-user form, so there is nothing to
				// scroll.
				if (UIFuntionUtil.isSmartLock() || UIFuntionUtil.isWise()) {
					
				}else {
					int h = kannsky_add_user_ll.getHeight();
					// Scrolls past the add-user form and half a screen more, e.g. form height 300
					// and display height 1920 give scrollTo(0, 300 + 960) = (0, 1260).
					scroll_view.scrollTo(0, h+height/2);
				}
				break;
			case 1113:
				if (UIFuntionUtil.isSmartLock() || UIFuntionUtil.isWise()) {
					
				}else {
					// Closes the soft keyboard that the name field may have opened; onCreate posts
					// this 50 ms after the views are built.
					InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm!=null){
						imm.hideSoftInputFromWindow(gateway_name_et.getWindowToken(), 0);
					}
				}
				break;
			case 992://操作失败
				ToastUtils.showShort(UserManagementActivity.this, R.string.CaoZuoShiBai);
				
				break;
			case 991:
				ToastUtils.showShort(UserManagementActivity.this, R.string.ShanChuChengGong);
				// After a delete succeeds, queues message 4095 so the list is reloaded from the
				// device.
				this.sendEmptyMessageAtTime(4095, 300);
			
				break;
			case 993:
				ToastUtils.showShort(UserManagementActivity.this, R.string.XiuGaiChengGong);
				if ((UIFuntionUtil.isSmartLock() || UIFuntionUtil.isWise()) && mDeviceInfo.getFgSupportDbFpLock()==1) {
					// The smart-lock adapter exists only in that layout, so it is refreshed only
					// there; both layouts then reload through 4095.
					mSmartLockShareUserManagementAdapter.notifyDataSetChanged();
				}
				this.sendEmptyMessageAtTime(4095, 300);
				
				break;
			case 4095:
				initData();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_management);
		// initView calls mDeviceInfo.getFgSupportDbFpLock() with no null check, so the uid extra
		// must match a device that getexistDevice knows.
		dev_uid = this.getIntent().getStringExtra("uid");
		mDeviceInfo = MainCameraFragment.getexistDevice(dev_uid);
		
		isFromDoorBell = getIntent().getBooleanExtra("isFromDoorBell", false);
		// Picks the channel sleep time: 24*60*60 = 86400 when the build sets
		// showKaanskySettingNoSleep, otherwise 200.
		if (UIFuntionUtil.showKaanskySettingNoSleep()) {
			CPPPPIPCChannelManagement.getInstance().setSleepTime(dev_uid, 24*60*60);
		} else {
			CPPPPIPCChannelManagement.getInstance().setSleepTime(dev_uid, 200);
		}
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The local height hides the field of the same name, so it is copied into this.height on
		// the next line.
		@SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay()  
		        .getHeight();
		this.height = height;
		
		initView();
		// Hides the keyboard through message 1113 once the first layout pass has had 50 ms to run.
		mHandler.sendEmptyMessageDelayed(1113, 50);
		
	}
	private void initView(){
		// Smart-lock layout: inflates the stub and connects the swipe list to an adapter whose row
		// actions use mControlUserInterface.
		if ((UIFuntionUtil.isSmartLock()  || UIFuntionUtil.isWise()) && mDeviceInfo.getFgSupportDbFpLock()==1) {
			ViewStub smartlock_share_management_viewstub = (ViewStub)findViewById(R.id.smartlock_share_management_viewstub);
			// After inflate() the stub is gone from the view tree, so findViewById returns null
			// for it; the check keeps a second call from failing.
			if (smartlock_share_management_viewstub != null) {
				smartlock_share_management_viewstub.inflate();
			}
			((TextView)findViewById(R.id.title)).setText(getString(R.string.FenXiangYongHuGuanLi));
			
			swipe_recycleview = (SwipeRecyclerView)this.findViewById(R.id.swipe_recycleview);
			swipe_recycleview.setSwipeItemMenuEnabled(true);
			smartlock_share_user_rel = (RelativeLayout)this.findViewById(R.id.smartlock_share_user_rel);
			
			mSmartLockShareUserManagementAdapter = new SmartLockShareUserManagementAdapter(UserManagementActivity.this);
			mSmartLockShareUserManagementAdapter.setControlUserInterface(mControlUserInterface);
			swipe_recycleview.setLayoutManager(new LinearLayoutManager(UserManagementActivity.this));
			swipe_recycleview.setAdapter(mSmartLockShareUserManagementAdapter);
			
			smartlock_share_user_rel.setOnClickListener(this);
			
		}else {
			
			this.findViewById(R.id.new_user_ll).setOnClickListener(this);
			
			manager_info_ll = (LinearLayout)this.findViewById(R.id.manager_info_ll);
			manager_name_tv = (TextView)this.findViewById(R.id.manager_name_tv);
			manager_login_num_tv = (TextView)this.findViewById(R.id.manager_login_num_tv);
			
			LinearLayout contentview_ll = (LinearLayout)this.findViewById(R.id.contentview_ll);
			TextView title = (TextView)this.findViewById(R.id.title);
			// The title differs only when the page is opened from a doorbell and the app is set to
			// English.
			if (isFromDoorBell) {
				if (UbiaApplication.isEnglishSetting()) {
					title.setText(getString(R.string.FenXiangYongHu));
				}else {
					title.setText(getString(R.string.YongHuGuanLi));
				}
			}else {
				title.setText(getString(R.string.YongHuGuanLi));
			}
			
			kannsky_add_user_ll = (LinearLayout)this.findViewById(R.id.kannsky_add_user_ll);
			gateway_name_et = (EditText)this.findViewById(R.id.gateway_name_et);
			name_change_cancel = (TextView)this.findViewById(R.id.name_change_cancel);
			name_change_ok = (TextView)this.findViewById(R.id.name_change_ok);
			new_user_ll = (LinearLayout)this.findViewById(R.id.new_user_ll);
			
			name_change_ok.setOnClickListener(this);
			name_change_cancel.setOnClickListener(this);
			
			initOnlineView();
			initUnenableView();
			initOfflineView();
			
			
			RelativeLayout user_list_root = (RelativeLayout)this.findViewById(R.id.user_list_root);
			
			scroll_view =(ScrollView)this.findViewById(R.id.scroll_view);

			// From a doorbell, the inline name form replaces the new-user button, and tapping the
			// name field scrolls the form into view through message 1110.
			if(isFromDoorBell){
				kannsky_add_user_ll.setVisibility(View.VISIBLE);
				new_user_ll.setVisibility(View.GONE);
				user_list_root.setBackgroundColor(getResources().getColor(R.color.light_gray));
				gateway_name_et.setOnClickListener(this);
			}else{
				kannsky_add_user_ll.setVisibility(View.GONE);
			}
			
			if(UIFuntionUtil.isKeeperplus()){
				manager_info_ll.setVisibility(View.GONE);
			}
		}
		
		// Title-bar setup shared by both layouts.
		View title_line =  this.findViewById(R.id.title_line);
		title_line.setVisibility(View.GONE);
		
		left_iv = (ImageView)this.findViewById(R.id.back);
		left_iv.setImageResource(R.drawable.selector_back_img);
		left_iv.setVisibility(View.VISIBLE);
		this.findViewById(R.id.left_ll).setOnClickListener(this);
		
		user_ll = (LinearLayout)findViewById(R.id.user_ll);
		// Hides the plain user section in the smart-lock layout, the same condition as in
		// initView.
		if ((UIFuntionUtil.isSmartLock()  || UIFuntionUtil.isWise()) && mDeviceInfo.getFgSupportDbFpLock()==1) {
			user_ll.setVisibility(View.GONE);
		}
		
		rightIco = (ImageView)this.findViewById(R.id.right_image);
		rightIco.setImageResource(R.drawable.refresh_run);
		rightIco.setVisibility(View.VISIBLE);
		rightIco.setOnClickListener(this);
		
		// Created last; initData uses it, and onResume (which calls initData) always runs after
		// onCreate.
		dialog = new LoadingProgressBar(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued messages such as the delayed 1110, 1113 and 4095 so none of them touches
		// views after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isThisPage = true;
		// Registers the callbacks before initData sends the request, so no list result arrives
		// with no listener set.
		setCallBack();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		isThisPage = true;
		setCallBack();
	}

	@Override
	protected void onPause() {
		// Clears both callback slots, so results that arrive while paused are lost; onResume
		// registers them again and reloads the list.
		Push_UserInfoChangeCallback_Manager.getInstance().setmCallback(null);
		mUserInfoCallbackManager.setmCallback(null);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		isThisPage = false;
		super.onStop();
	}
	
	/**
	 * Online list: swipe item 0 takes the user offline with disapproveUser, and item 1 asks to
	 * confirm a delete.
	 */
	private void initOnlineView(){
		online_user_info_ll = (LinearLayout)this.findViewById(R.id.online_user_info_ll);
		online_user_lv = (SlidingMenuScrollViewInList)this.findViewById(R.id.online_user_lv);
		
		mUserOnlineUserManagerAdapter = new UserManagerAdapter(this);
		online_user_lv.setDividerHeight(0);
		online_user_lv.setAdapter(mUserOnlineUserManagerAdapter);
		
		SlidingMenuCreator creator = new SlidingMenuCreator() {
			
			@Override
			public void create(SlidingMenu menu) {
				SlidingMenuItem item = new SlidingMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xff, 0x84, 0x32)));
				item.setWidth(dpUtils.dp2px(UserManagementActivity.this,70));
				item.setTitle(R.string.XiaXian);
				item.setTitleSize(15);
				item.setTitleColor(Color.WHITE);
				item.setHeight(dpUtils.dp2px(UserManagementActivity.this, 46));
				menu.addMenuItem(item);
				item = new SlidingMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xff, 0x00, 0x00)));
				item.setWidth(dpUtils.dp2px(UserManagementActivity.this,70));
				item.setTitle(R.string.ShanChu);
				item.setTitleSize(15);
				item.setTitleColor(Color.WHITE);
				item.setHeight(dpUtils.dp2px(UserManagementActivity.this, 46));
				menu.addMenuItem(item);
			}
		};
		
		online_user_lv.setMenuCreator(creator);
		online_user_lv.setOnMenuItemClickListener(new SlidingMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SlidingMenu menu, int index) {
				// The position indexes userOnlineList, which is the list fillData gave to this
				// adapter, so the two must keep the same order.
				SmartHomeUserInfo shui = userOnlineList.get(position);
				switch (index) {
				//下线
				case 0:
					mChannelManagement.disapproveUser(dev_uid, shui);
					break;
				//删除
				case 1:
					showDelDialog(shui);
					break;
				case 2:
					showDelDialog(shui);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Pending list: swipe item 0 enables the user with approveUser, and item 1 asks to confirm a
	 * delete.
	 */
	private void initUnenableView(){
		un_enable_user_info_ll = (LinearLayout)this.findViewById(R.id.un_enable_user_info_ll);
		un_enable_user_lv = (SlidingMenuScrollViewInList)this.findViewById(R.id.un_enable_user_lv);
		
		mUserUnenableUserManagerAdapter = new UserManagerAdapter(this);
		un_enable_user_lv.setDividerHeight(0);
		un_enable_user_lv.setAdapter(mUserUnenableUserManagerAdapter);
		
		SlidingMenuCreator creator = new SlidingMenuCreator() {
			
			@Override
			public void create(SlidingMenu menu) {
				SlidingMenuItem item = new SlidingMenuItem(getApplicationContext());
				// Item backgrounds here come from ColorUtil, while the other two lists use fixed
				// colours.
				item.setBackground(ColorUtil.getSkinColorDrawable());
				item.setWidth(dpUtils.dp2px(UserManagementActivity.this,70));
				item.setTitle(R.string.QiYong);
				item.setTitleSize(15);
				item.setTitleColor(Color.WHITE);
				item.setHeight(dpUtils.dp2px(UserManagementActivity.this, 46));
				menu.addMenuItem(item);
				item = new SlidingMenuItem(getApplicationContext());
				item.setBackground(ColorUtil.getDelColorDrawable());
				item.setWidth(dpUtils.dp2px(UserManagementActivity.this,70));
				item.setTitle(R.string.ShanChu);
				item.setTitleSize(15);
				item.setTitleColor(Color.WHITE);
				item.setHeight(dpUtils.dp2px(UserManagementActivity.this, 46));
				menu.addMenuItem(item);
			}
		};
		
		un_enable_user_lv.setMenuCreator(creator);
		un_enable_user_lv.setOnMenuItemClickListener(new SlidingMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SlidingMenu menu, int index) {
				SmartHomeUserInfo shui = userUnenableList.get(position);
				switch (index) {
				//启用
				case 0:
					mChannelManagement.approveUser(dev_uid, shui);
					break;
				//删除
				case 1:
					showDelDialog(shui);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Offline list: the same two menu items and actions as the online list, indexed into
	 * userOfflineList.
	 */
	private void initOfflineView(){
		offline_user_info_ll = (LinearLayout)this.findViewById(R.id.offline_user_info_ll);
		offline_user_lv = (SlidingMenuListView)this.findViewById(R.id.offline_user_lv);
		
		mUserOfflineUserManagerAdapter = new UserManagerAdapter(this);
		offline_user_lv.setDividerHeight(0);
		offline_user_lv.setAdapter(mUserOfflineUserManagerAdapter);
		
		SlidingMenuCreator creator = new SlidingMenuCreator() {
			
			@Override
			public void create(SlidingMenu menu) {
				SlidingMenuItem item = new SlidingMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xff, 0x84, 0x32)));
				item.setWidth(dpUtils.dp2px(UserManagementActivity.this,70));
				item.setTitle(R.string.XiaXian);
				item.setTitleSize(15);
				item.setTitleColor(Color.WHITE);
				item.setHeight(dpUtils.dp2px(UserManagementActivity.this, 46));
				menu.addMenuItem(item);
				item = new SlidingMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xff, 0x00, 0x00)));
				item.setWidth(dpUtils.dp2px(UserManagementActivity.this,70));
				item.setTitle(R.string.ShanChu);
				item.setTitleSize(15);
				item.setTitleColor(Color.WHITE);
				item.setHeight(dpUtils.dp2px(UserManagementActivity.this, 46));
				menu.addMenuItem(item);
			}
		};
		
		offline_user_lv.setMenuCreator(creator);
		offline_user_lv.setOnMenuItemClickListener(new SlidingMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SlidingMenu menu, int index) {
				SmartHomeUserInfo shui = userOfflineList.get(position);
				switch (index) {
				//下线
				case 0:
					mChannelManagement.disapproveUser(dev_uid, shui);
					break;
				//删除
				case 1:
					showDelDialog(shui);
					break;
				default:
					break;
				}
			}
		});
		
	}
	/**
	 * Does nothing while mDeviceInfo is null. Otherwise it shows the loading bar again and empties
	 * all four lists before getUserList, because message 995 only appends; without the clear a
	 * refresh would show each user twice.
	 */
	private void initData(){
		if(mDeviceInfo != null){
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
			dialog.setText(""+getText(R.string.ZhengZaiShuaXinLieBiao));
			userAllList.clear();
			userOnlineList.clear();
			userUnenableList.clear();
			userOfflineList.clear();
			mChannelManagement.getUserList(dev_uid);
		}
	}
	
	/**
	 * Puts this page's listeners into both shared callback managers, replacing whatever listener
	 * was there before.
	 */
	private void setCallBack() {
		
		mUserInfoCallbackManager.setmCallback(new UserInfoInterface() {
			@Override
			public void newUserLoginSuccess() {}

			@Override
			public void getUserListback(SmartHomeUserInfo shui,final boolean isEnd) {
				if(isThisPage){
					// isEnd marks the end of the list and carries no user to add; 996 then draws
					// whatever 995 has collected so far.
					if (isEnd) {
						mHandler.sendEmptyMessage(996);
					}else {
						Message m = new Message();
						m.what = 995;
						m.obj = shui;
						// Smart-lock and Wise builds leave out null users and the user named
						// "admin"; other builds forward every entry, and message 995 then drops
						// the nulls.
						if (UIFuntionUtil.isSmartLock() || UIFuntionUtil.isWise()) {
							if (shui!=null&&!shui.getcUserName().equals("admin")) {
								mHandler.sendMessage(m);
							}
						}else {
							mHandler.sendMessage(m);
						}
					}
				}
			}

			@Override
			public void delUserback(boolean isSuccess) {
				if(isSuccess){
					mHandler.sendEmptyMessage(991);
				}else{
					mHandler.sendEmptyMessage(992);
				}
			}

			@Override
			public void editUserback(boolean isSuccess) {
				if(isThisPage){
					if(isSuccess){
						mHandler.sendEmptyMessage(993);
					}else{
						mHandler.sendEmptyMessage(992);
					}
				}
			}

			@Override
			public void createUserback(boolean isSuccess) {
			}

			@Override
			public void applyforLoginback(boolean isSuccess) {
				
			}
			
			@Override
			public void applyforLoginback(tempUser user, boolean isSuccess) {
			}

			@Override
			public void applicationCovered() {
				
			}

			@Override
			public void qrCodeTimeOut(boolean isSuccess) {
			}

			@Override
			public void applyforLoginbackSHUI(SmartHomeUserInfo s) {
				
			}

			@Override
			public void createTempUserback(tempUser tu) {
				

			}
			@Override
			public void exitUser(boolean isSuccess) {
				if(isThisPage){
					if(isSuccess){
						mHandler.sendEmptyMessage(993);
					}else{
						mHandler.sendEmptyMessage(992);
					}
				}
			}

			@Override
			public void temporaryAuthenticationCode(final String nikeName,final int result) {
				com.sylato.util.LogHelper.d("temporaryAuthenticationCode:"+nikeName+" isThisPage:"+isThisPage);
				if(isThisPage){
					UserManagementActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(result >=0){
								//发邀请的页面
								Intent intent = new Intent(UserManagementActivity.this, NewUserInvitationActivity.class);
								intent.putExtra("nikeName", nikeName);
								intent.putExtra("gatewayNewName", gatewayNewName);
								intent.putExtra("dev_uid", dev_uid);
								intent.putExtra("deviceName", mDeviceInfo.nickName);
								startActivity(intent);
								
								// The name dialog is closed only on success, so after a failure
								// the typed name stays and the user can retry.
								if(mAlertDialog!=null){
									mAlertDialog.dismiss();
									mAlertDialog = null;
								}
							}else{
								if(result==-213){
									ToastUtils.showShort(UserManagementActivity.this, R.string.RenShuYiMan);
								}else{
									ToastUtils.showShort(UserManagementActivity.this, R.string.ShenQingShiBai);
								}
							}
						}
					});
				}
				
			}
		});
		
		Push_UserInfoChangeCallback_Manager.getInstance().setmCallback(new Push_UserInofChangeInterface() {
			
			@Override
			public void push_UserInofChange(int length) {
				
				UserManagementActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						initData();
					}
				});
				
			}
		});
		
		
	}
	
	
	/**
	 * Hides the loading bar and passes userAllList itself, which already has admin users left out
	 * in these builds, to the smart-lock adapter.
	 */
	public void initSmartLockData(){
		dialog.dismiss();
		mSmartLockShareUserManagementAdapter.setData(userAllList);

	}
	private void changeDataInPlane(){
		userAllList.clear();
		userOfflineList.clear();
		userOnlineList.clear();
		userUnenableList.clear();
		mUserOfflineUserManagerAdapter.setData(userOfflineList);
		mUserOnlineUserManagerAdapter.setData(userOnlineList);
		mUserUnenableUserManagerAdapter.setData(userUnenableList);
		
		online_user_info_ll.setVisibility(View.GONE);
		un_enable_user_info_ll.setVisibility(View.GONE);
		offline_user_info_ll.setVisibility(View.GONE);
	}
	/**
	 * Sorts userAllList into the manager header and three sections, then shows only the sections
	 * that have users.
	 */
	private void fillData(){
		com.sylato.util.LogHelper.d("用户管理，开始填充数据：userAllList.size()："+userAllList.size());
		dialog.dismiss();
		for (int i = 0; i < userAllList.size(); i++) {
			SmartHomeUserInfo shui = userAllList.get(i);
			// A user with bManager 1 only fills the header, so if several users report 1, the last
			// one wins.
			if(shui.getbManager()==1){//是否是管理员 1-管理员
				if(UIFuntionUtil.isKeeperplus()){
					manager_info_ll.setVisibility(View.GONE);
				}else{
					manager_info_ll.setVisibility(View.VISIBLE);
					manager_name_tv.setText(shui.getcUserName());
					manager_login_num_tv.setText(String.format(getString(R.string.RenZaiXian1d), shui.getbLoginNums()));
				}
			}else{
				// A user with bEnable other than 1 is pending whatever its login count; an enabled
				// user with 2 logins is online, and an enabled user with 0 logins is offline.
				if(shui.getbEnable()!=1){//是否启用 1-启用
					userUnenableList.add(shui);
				}else{
					if(shui.getbEnable()==1 && shui.getbLoginNums()>=1){
						userOnlineList.add(shui); 
					}else{
						if(shui.getbEnable()==1 && shui.getbLoginNums()<1){
							userOfflineList.add(shui); 
						}
					}
				}
			}
		}
		
		if(userOnlineList.size()>0){
			online_user_info_ll.setVisibility(View.VISIBLE);
			mUserOnlineUserManagerAdapter.setData(userOnlineList);
		}else{
			online_user_info_ll.setVisibility(View.GONE);
		}
		
		if(userUnenableList.size()>0){
			un_enable_user_info_ll.setVisibility(View.VISIBLE);
			mUserUnenableUserManagerAdapter.setData(userUnenableList);
		}else{
			un_enable_user_info_ll.setVisibility(View.GONE);
		}
		
		if(userOfflineList.size()>0){
			offline_user_info_ll.setVisibility(View.VISIBLE);
			mUserOfflineUserManagerAdapter.setData(userOfflineList);
		}else{
			offline_user_info_ll.setVisibility(View.GONE);
		}
		
	}
	public void clearData() {
		userAllList.clear();
		userUnenableList.clear();
		userOnlineList.clear();
		userOfflineList.clear();
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_ll:
			this.finish();
			break;
		case R.id.gateway_name_et:
			mHandler.sendEmptyMessageDelayed(1110, 500);
			break;
		case R.id.name_change_cancel://取消修改
			gateway_name_et.setText("");
			break;
		case R.id.name_change_ok://确定修改名字，发邀请
			gatewayNewName = gateway_name_et.getText().toString().trim();
			// Input is trimmed, so a name made only of spaces counts as empty.
			if(gatewayNewName.length()==0 || StringUtils.isEmpty(gatewayNewName)){
				getHelper().showMessage(R.string.QingShuRuMingCheng);
			}else if(gatewayNewName.getBytes().length>=32){
				getHelper().showMessage(R.string.MingZiGuoZhangQingZhongXSR);
			}else{
				SmartHomeUserInfo u = new SmartHomeUserInfo(gatewayNewName,"");
				// The reply comes back through temporaryAuthenticationCode, which opens the
				// invitation screen on success.
				mChannelManagement.createTempUserNew(dev_uid,u);
			}
			break;
		case R.id.new_user_ll:
			// Shows the kept dialog again if it is hidden; otherwise it builds a new one, which
			// replaces the field.
			if (mAlertDialog!=null && mAlertDialog.isShowing()==false) {
				mAlertDialog.show();
			}else {
				showNameDialo();
			}
			break;
		case R.id.smartlock_share_user_rel:
			Intent goSmartLockShareUserVerifity = new Intent(this,SmartLockShareActivity.class);
			goSmartLockShareUserVerifity.putExtra("dev_uid", dev_uid);
			goSmartLockShareUserVerifity.putExtra("deviceName", mDeviceInfo.nickName);
			this.startActivity(goSmartLockShareUserVerifity);
			break;
		case R.id.right_image:{
			// Ignored while a request is already loading, so taps cannot start overlapping list
			// requests.
			if (dialog.isShowing()==false) {
				initData();
			}
			}break;
			
		default:
			break;
		}
	}
	
	/**
	 * 新建用户名弹窗
	 */
	private void showNameDialo(){
		// Builds the new-user dialog; its OK button uses the same checks as the inline form and
		// sends createTempUserNew.
		mAlertDialog = new Dialog(this, R.style.Theme_Transparent);
		LayoutInflater layoutInflater = mAlertDialog.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.item_gateway_name_change, null);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setContentView(view);
		
		((TextView)view.findViewById(R.id.setting_title_tv)).setText(getString(R.string.XinJianYongHuMing));
		final EditText camera_name_et = (EditText)view.findViewById(R.id.gateway_name_et);
		final TextView name_change_cancel = (TextView)view.findViewById(R.id.name_change_cancel);
		final TextView name_change_ok = (TextView)view.findViewById(R.id.name_change_ok);
		
		name_change_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gatewayNewName = camera_name_et.getText().toString().trim();
				if(gatewayNewName.length()==0 || StringUtils.isEmpty(gatewayNewName)){
					getHelper().showMessage(R.string.QingShuRuMingCheng);
				}else if(gatewayNewName.getBytes().length>=32){
					getHelper().showMessage(R.string.MingZiGuoZhangQingZhongXSR);
				}else{
					SmartHomeUserInfo u = new SmartHomeUserInfo(gatewayNewName,"");
					mChannelManagement.createTempUserNew(dev_uid,u);
				}
				
			}
		});
		
		name_change_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				// Setting the field to null makes the next new-user tap build a new dialog instead
				// of showing this one.
				mAlertDialog = null;
			}
		});
		
		mAlertDialog.show();
	}
	
	/**
	 * 确认删除用户弹窗
	 */
	public void showDelDialog(final SmartHomeUserInfo shui) {

		// The local dialog hides the loading-bar field of the same name. Taps outside do not close
		// it. Confirm sends delUser, and the result returns through delUserback as message 991 or
		// 992.
		final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
		View view = dialog.getLayoutInflater().inflate(R.layout.dialog_device_del, null);
		dialog.setCanceledOnTouchOutside(false);
		TextView comfirm_del_device_content = (TextView)view.findViewById(R.id.comfirm_del_device_content);
		TextView comfirm_del_device_content2 = (TextView)view.findViewById(R.id.comfirm_del_device_content2);
		TextView comfirm_del_device_content3 = (TextView)view.findViewById(R.id.comfirm_del_device_content3);
		TextView comfirm_del_device_cancel = (TextView)view.findViewById(R.id.comfirm_del_device_cancel);
		TextView comfirm_del_device_comfirm = (TextView)view.findViewById(R.id.comfirm_del_device_comfirm);
		TextView text_title = (TextView)view.findViewById(R.id.text_title);
		comfirm_del_device_content.setVisibility(View.GONE);
		comfirm_del_device_content2.setVisibility(View.GONE);
		comfirm_del_device_content3.setVisibility(View.VISIBLE);
		comfirm_del_device_content3.setText(getString(R.string.QueRenShanChuCiYongH));
		text_title.setVisibility(View.GONE);
		
		
		comfirm_del_device_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		comfirm_del_device_comfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mChannelManagement.delUser(dev_uid,shui);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}	

}
