/*
 * Shows and manages the user list of one lock device, chosen by the UID of the DeviceInfo passed
 * in the "mDeviceInfo" extra. Each resume registers this activity with two callback singletons and
 * asks CPPPPIPCChannelManagement for the list. Items stream into mFingerLockUserList until an end
 * marker, and mHandler then gives the whole batch to one of two adapters. Add, edit, delete and
 * registration results come back through the same callbacks as message codes. mHandler turns each
 * code into a toast, and after a success it clears the buffer and requests the list again. Users
 * are created through a name dialog, deleted through a confirmation popup and opened in
 * FingerLockUseLockDetailManagerActivity.
 */
package com.sylato;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.ErrorCodeRegisterControl;
import com.sylato.adapter.FingerLockUserAdapter;
import com.sylato.adapter.SmartLockAddUserAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.bean.FingerLockKey;
import com.sylato.manager.FingerLockUserManagerCallback;
import com.sylato.manager.Push_ErrorMessageCallback_Manager;
import com.sylato.manager.RegistFingerLockUserIDCallback;
import com.sylato.manager.callbackif.FingerLockUserManagerInterface;
import com.sylato.manager.callbackif.Push_ErrorMessageInterface;
import com.sylato.manager.callbackif.RegistFingerLockIDInterface;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.dpUtils;
import com.sylato.widget.RegistUserIDDialog;
import com.wise.brasalix.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FingerLockUseManagerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Negative registration statuses that mHandler handles alongside the plain codes 0 to 6.
	 */
	private static final int SYS_ERROR_FINGERPRINT_ALREADY_REGISTER = -401;
	private static final int SYS_ERROR_FINGERPRINT_REGISTER_BUSY = -400;
	/**
	 * Set once in onCreate from the intent extras, and its UID addresses every channel call made
	 * here, so it must be present before initView or any callback runs.
	 */
	private DeviceInfo mDeviceInfo;
	private ListView					list;
	private ImageView					left_iv;
	private RelativeLayout smartlock_share_user_rel;
	private TextView add_name_tv;
	private ProgressBar					ListprogressBar;
	// 修改门锁名，提示信息
	private Dialog						mAlertDialog;
	/**
	 * When true, showNameDialo fills and edits mCurSelectedFingerLockUser; when false it builds a
	 * new bean and adds it. The dialog's dismiss listener resets it to false.
	 */
	private boolean						isEdit;
	// 新的指纹用户名称
	private String						mNewfingerLockUserName;
	
	// 标识防拆
	private boolean						isAlarmUser;
	// 删除指纹用户popupwindow
	private PopupWindow					popupWindow_group_d;
	private SmartLockAddUserAdapter mSmartLockShareUserManagementAdapter;
	// 指纹用户列表
	private List<FingerLockBean>		mFingerLockUserList	= new ArrayList<FingerLockBean>();
	// 当前选中的指纹用户
	private FingerLockBean				mCurSelectedFingerLockUser;
	private FingerLockUserAdapter mFingerLockUserAdapter;
	private RegistUserIDDialog mRegistUserIDDialog;
	
	/**
	 * Index of a user just added, or -2222 when none is pending. Example: addFingerLockUser(true,
	 * 5) stores 5, message 1111 reloads the list, and when an item with getuIndicator() == 5
	 * arrives its detail screen opens and the index is overwritten so it opens only once.
	 */
	private int currentAddUserIndex=-2222;
	
	private SwipeRecyclerView swipe_recycleview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_lock_user);
		// getExtras() must be non-null and hold a DeviceInfo under this key; otherwise this line
		// throws before the screen is built.
		mDeviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable(
				"mDeviceInfo");
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDeviceInfo.UID,
				200);
		
		// Runs after mDeviceInfo is read because initView branches on getFgSupportDbFpLock().
		initView();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Callbacks are set again on every resume, so this activity is the listener again after
		// returning from the detail screen.
		setCallback();
		setPushRegitUserIDCallback();
		// Clearing before the request stops items from a load interrupted by onPause from mixing
		// with the new stream.
		mFingerLockUserList.clear();
		CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(
				mDeviceInfo.UID);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen drops any pending auto-open of a newly added user.
		currentAddUserIndex=-2222;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the registration callback stops status codes from reaching this activity's
		// handler after it is gone.
		RegistFingerLockUserIDCallback.getInstance().setCallback(null);
		mHandler.removeCallbacks(null);
		currentAddUserIndex=-2222;
	}
	
	/**
	 * Passes the status type straight through as a message code. Values 0 to 6, -400 and -401 have
	 * cases in mHandler, and any other value falls to the default case and is ignored.
	 */
	public void setPushRegitUserIDCallback() {
		RegistFingerLockUserIDCallback.getInstance().setCallback(new RegistFingerLockIDInterface() {
			
			@Override
			public void registType(int type) {
				mHandler.sendEmptyMessage(type);
			}
		});
	}
	
	/**
	 * Reacts only to errors whose UID matches this device, ignoring case. The tip is looked up 500
	 * ms later and shown only when ErrorCodeRegisterControl returns a non-null text.
	 */
	public void setErrorCodeCallback() {
		Push_ErrorMessageCallback_Manager.getInstance().setmCallback(
				new Push_ErrorMessageInterface() {
					@Override
					public void push_ErrorMessage(final String UID, final int ErrorCode) {
						if (mDeviceInfo.UID.equalsIgnoreCase(UID)) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									String ret = ErrorCodeRegisterControl
											.getErrorTipByErrorCode(ErrorCode);
									if (null != ret) {
										ToastUtils.showLong(
												FingerLockUseManagerActivity.this, "  "
														+ ret);
									}
								}
							}, 500);
						}
					}
				});
	}
	
	/**
	 * Maps each result to a handler code: 1110 for the list end, 1111 and 1112 for add success and
	 * failure, 1113 and 1114 for edit, 1115 and 1116 for delete. Lock-open results are ignored.
	 */
	public void setCallback() {
		FingerLockUserManagerCallback.getInstance().setCallback(
				new FingerLockUserManagerInterface() {
					@Override
					public void openLockCallback(boolean resutl) {
					}

					@Override
					public void getFingerLockUsersList(boolean isEnd,
							FingerLockBean item) {
						// The end marker carries no user; it only tells mHandler to publish the
						// buffered batch.
						if (isEnd) {
							mHandler.sendEmptyMessage(1110);
						} else {
							// Items are only buffered here, and the adapter sees none of them
							// until the end marker arrives.
							mFingerLockUserList.add(item);
							// Matching happens while the reload is still streaming, so the detail
							// screen can open before the list is complete.
							if(currentAddUserIndex==item.getuIndicator()){
								Intent intent = new Intent(FingerLockUseManagerActivity.this,
										FingerLockUseLockDetailManagerActivity.class);
								intent.putExtra("FingerLockBean", item);
								intent.putExtra("mDeviceInfo", mDeviceInfo);
								startActivity(intent);
								currentAddUserIndex=-222;
							}
							// Hiding the progress bar goes through runOnUiThread, so the view is
							// touched on the main thread whatever thread delivers this callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ListprogressBar.setVisibility(View.GONE);
								}
							});
						}
					}

					@Override
					public void addFingerLockUser(boolean isSuc, int index) {
						if (isSuc) {
							// The index is stored before 1111 is sent, so the reload that 1111
							// starts can find the new user.
							currentAddUserIndex=index;
							mHandler.sendEmptyMessage(1111);
						} else {
							mHandler.sendEmptyMessage(1112);
						}
					}

					@Override
					public void editFingerLockUser(boolean isSuc) {
						if (isSuc) {
							mHandler.sendEmptyMessage(1113);
						} else {
							mHandler.sendEmptyMessage(1114);
						}
					}

					@Override
					public void delFingerLockUser(boolean isSuc) {
						if (isSuc) {
							mHandler.sendEmptyMessage(1115);
						} else {
							mHandler.sendEmptyMessage(1116);
						}
					}

				});
	}
	
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * creates the activity. Every callback result is funnelled here before it touches views or
	 * toasts.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Gives the batch to whichever adapter initView created, using the same
			// getFgSupportDbFpLock() test, then empties the buffer for the next load.
			case 1110:
				ListprogressBar.setVisibility(View.GONE);
				if(mDeviceInfo.getFgSupportDbFpLock() == 1)
					mSmartLockShareUserManagementAdapter.setData(mFingerLockUserList);
				else
					mFingerLockUserAdapter.setData(mFingerLockUserList);
				mFingerLockUserList.clear();
				break;
			// A successful add reloads the list. The reload is what lets the list callback match
			// currentAddUserIndex and open the new user's detail.
			case 1111:
				mFingerLockUserList.clear();
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.TianJiaChengGong, Toast.LENGTH_SHORT);
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(
						mDeviceInfo.UID);
				break;
			case 1112:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.TianJiaShiBai, Toast.LENGTH_SHORT);
				break;
			// Successful edits and deletes also reload; failures only show a toast and leave the
			// list unchanged.
			case 1113:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.XiuGaiChengGong, Toast.LENGTH_SHORT);
				mFingerLockUserList.clear();
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(
						mDeviceInfo.UID);
				break;
			case 1114:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.XiuGaiShiBai, Toast.LENGTH_SHORT);
				break;
			case 1115:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.ShanChuChengGong, Toast.LENGTH_SHORT);
				mFingerLockUserList.clear();
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(
						mDeviceInfo.UID);
				break;
			case 1116:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.ShanChuShiBai, Toast.LENGTH_SHORT);
				break;
			
			// Status 0 is the only registration code that reloads the list. Codes 1 to 6 and the
			// two negative codes only show a toast and close the registration dialog.
			case 0:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.LuRuChengGong, Toast.LENGTH_SHORT);
				registDialogDismiss();
				mFingerLockUserList.clear();
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(
						mDeviceInfo.UID);
				break;
			case 1:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.LuRuChaoShi, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 2:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.YouXiangTongZhiWen, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 3:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.WeiZhiCuoWu, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 4:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.YongHuQuXiaoLuRu, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 5:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.LuRuZhong, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 6:
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.YongHuYiCunZai, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case SYS_ERROR_FINGERPRINT_REGISTER_BUSY:// 有人在录指纹
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.ZhiWenSuoZhengZaiLuRZ, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case SYS_ERROR_FINGERPRINT_ALREADY_REGISTER:// 指纹已经存在
				ToastUtils.show(FingerLockUseManagerActivity.this,
						R.string.ZhiWenYiCunZai, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			// Unknown codes, including unexpected registration statuses, are ignored.
			default:
				break;
			}
		}
	};
	/**
	 * Builds one of two layouts. A device with getFgSupportDbFpLock() == 1 gets the inflated swipe
	 * list with SmartLockAddUserAdapter; any other value gets the plain ListView with
	 * FingerLockUserAdapter. Only the chosen adapter is created, so code using the other would hit
	 * null.
	 */
	public void initView() {
		if(mDeviceInfo.getFgSupportDbFpLock() == 1){
			ViewStub stub = (ViewStub) findViewById(R.id.smartlock_add_management_viewstub);
			// A ViewStub is replaced by its layout when inflated, so the lookup returns null if
			// inflation already happened, and the check skips a second inflate.
			if (stub != null) {
				stub.inflate();
			}
			((TextView)findViewById(R.id.title)).setText(getString(R.string.ZhiNengSuoYongHuGuanL));	
			swipe_recycleview = (SwipeRecyclerView) findViewById(R.id.swipe_recycleview);
			swipe_recycleview.setSwipeItemMenuEnabled(true);
			smartlock_share_user_rel = (RelativeLayout) findViewById(R.id.smartlock_share_user_rel);
			add_name_tv = (TextView) findViewById(R.id.add_name_tv);
			add_name_tv.setText(R.string.ChuangJianXinZhiWnHuoMM);
			mSmartLockShareUserManagementAdapter = new SmartLockAddUserAdapter(this);
			mSmartLockShareUserManagementAdapter.setFingerLockUserInterface(mSmartLockFingerLockUserInterface);
			swipe_recycleview.setLayoutManager(new LinearLayoutManager(this));
			swipe_recycleview.setAdapter(mSmartLockShareUserManagementAdapter);
			smartlock_share_user_rel.setOnClickListener(this);
        } else {
			list = (ListView) findViewById(R.id.list);
			mFingerLockUserAdapter = new FingerLockUserAdapter(this);
			mFingerLockUserAdapter.setFingerLockUserInterface(mFingerLockUserInterface);
			list.setAdapter(mFingerLockUserAdapter);
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.new_user_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.new_user_ll).setOnClickListener(this);
		}
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		left_iv = (ImageView)findViewById(R.id.back);
		left_iv.setImageResource(R.drawable.selector_back_img);
		left_iv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		// The progress bar is looked up in both layouts because the list callback and message 1110
		// hide it in either mode.
		ListprogressBar= (ProgressBar) findViewById(R.id.ListprogressBar);
	}	

	/**
	 * Does nothing unless a registration dialog exists and is visible, so every status case can
	 * call it unconditionally.
	 */
	public void registDialogDismiss() {
		if (mRegistUserIDDialog != null && mRegistUserIDDialog.isShowing()) {
			mRegistUserIDDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.smartlock_share_user_rel:
		case R.id.new_user_ll:
			// Both add entry points, one per layout, open the dialog in create mode.
			isEdit = false;
			showNameDialo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates a new dialog on each call. The password field and the alarm row are hidden, so the
	 * user only enters a name here.
	 */
	private void showNameDialo(){
		mAlertDialog = new Dialog(FingerLockUseManagerActivity.this,
				R.style.Theme_Transparent);
		View view = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_gateway_name_change, null);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setContentView(view);
		TextView titleTv = (TextView) view.findViewById(R.id.setting_title_tv);
		final EditText camera_name_et = (EditText) view
				.findViewById(R.id.gateway_name_et);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.alarm_user_rel);
		final ImageView alarm_user_img = (ImageView) view.findViewById(R.id.alarm_user_img);
		ImageView img_space = (ImageView) view.findViewById(R.id.img_space);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_space.getLayoutParams();
		// The 10 dp spacing is converted to pixels for the current screen density.
		layoutParams.topMargin = dpUtils.dp2px(this, 10);
		final EditText finger_pwd_et = (EditText) view.findViewById(R.id.finger_pwd_et);
		TextView cancelTv = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView okTv = (TextView) view.findViewById(R.id.name_change_ok);
		finger_pwd_et.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		isAlarmUser = false;
		// In create mode a fresh bean is made here, so mCurSelectedFingerLockUser is non-null when
		// the OK handler writes to it.
		if (!isEdit)
		{
			mCurSelectedFingerLockUser = new FingerLockBean();
		}
		if (mCurSelectedFingerLockUser != null)
		{
			if (mCurSelectedFingerLockUser.isAlarmUser)
			{
				isAlarmUser = true;
				alarm_user_img.setImageResource(R.drawable.add_icon_save_password_normal);
			}
			else
			{
				isAlarmUser = false;
				alarm_user_img.setImageResource(R.drawable.add_icon_save_password);
			}
		}
		alarm_user_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAlarmUser = !isAlarmUser;;
				if (isAlarmUser)
				{
					alarm_user_img.setImageResource(R.drawable.add_icon_save_password_normal);
				}
				else
				{
					alarm_user_img.setImageResource(R.drawable.add_icon_save_password);
				}
			}
		});
		if (isEdit) {
			if (mCurSelectedFingerLockUser != null) {
				camera_name_et.setText(mCurSelectedFingerLockUser.getName());
				finger_pwd_et.setText(mCurSelectedFingerLockUser.getmSecret());
			}
			titleTv.setText(getString(R.string.XiuGaiZhiWenSuoYongHMC));
		} else {
			titleTv.setText(getString(R.string.XinJianYongHuMing));
		}
		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewfingerLockUserName = camera_name_et.getText().toString()
						.trim();
				// Trimming first means a name made only of spaces is rejected with the same prompt
				// as an empty one.
				if (mNewfingerLockUserName.length() == 0
						|| StringUtils.isEmpty(mNewfingerLockUserName)) {
					getHelper().showMessage(R.string.QingShuRuMingCheng);
					return;
				}
				// The limit counts bytes in the platform default charset (UTF-8 on Android), not
				// characters. Example: ten three-byte characters give 30 bytes and pass, while
				// eleven give 33 and are rejected; at most 31 bytes are accepted.
				int length = mNewfingerLockUserName.getBytes().length;
				if (length >= 32) {
					getHelper().showMessage(R.string.MingZiGuoZhangQingZhongXSR);
					return;
				}
				// The alarm flag is stored before either branch builds its arrays, which read the
				// same isAlarmUser value.
				mCurSelectedFingerLockUser.isAlarmUser = isAlarmUser;
				if (isEdit) {

					if (mCurSelectedFingerLockUser != null) {

						// All three key entries share the typed password text and the same
						// bTypeKey, 1 for an alarm user and 2 otherwise.
						FingerLockKey[] data = new FingerLockKey[3];
						for (int i = 0; i < data.length; i++) {
							FingerLockKey item = new FingerLockKey();
							item.cKey = finger_pwd_et.getText().toString();
							if(isAlarmUser)
								item.bTypeKey = 1;
							else
								item.bTypeKey = 2;
							data[i] = item;
						}
						mCurSelectedFingerLockUser.setmFingerLockKey(data);

						/*
						 * 指纹ID
						 */
						FingerLockKey[] data2 = new FingerLockKey[5];
						for (int i = 0; i < data2.length; i++) {
							FingerLockKey item = new FingerLockKey();
							if(isAlarmUser)
								item.bTypeID = 1;
							else
								item.bTypeID = 2;
							data2[i] = item;
						}
						mCurSelectedFingerLockUser.setmFingerLockID(data2);
						mCurSelectedFingerLockUser
								.setName(mNewfingerLockUserName);
						mCurSelectedFingerLockUser.setmSecret(finger_pwd_et.getText().toString());
						// The outcome arrives through editFingerLockUser in the callback, as
						// message 1113 or 1114.
						CPPPPIPCChannelManagement.getInstance()
								.editFingerLockUser(mDeviceInfo.UID,
										mCurSelectedFingerLockUser);
					}
				} else {
					FingerLockKey[] data = new FingerLockKey[3];
					for (int i = 0; i < data.length; i++) {
						FingerLockKey item = new FingerLockKey();
						item.cKey = finger_pwd_et.getText().toString();
						if(isAlarmUser)
							item.bTypeKey = 1;
						else
							item.bTypeKey = 2;
						data[i] = item;
					}
					mCurSelectedFingerLockUser.setmFingerLockKey(data);

					/*
					 * 指纹ID
					 */
					FingerLockKey[] data2 = new FingerLockKey[5];
					for (int i = 0; i < data2.length; i++) {
						FingerLockKey item = new FingerLockKey();
						if (isAlarmUser) {
							item.bTypeID = 1;
						} else {
							item.bTypeID = 2;
						}
						data2[i] = item;

					}
					mCurSelectedFingerLockUser.setmFingerLockID(data2);
					mCurSelectedFingerLockUser.setName(mNewfingerLockUserName);
					mCurSelectedFingerLockUser.setmSecret(finger_pwd_et .getText().toString());
					// The outcome arrives through addFingerLockUser, as message 1111 with the new
					// index or 1112.
					CPPPPIPCChannelManagement.getInstance().addFingerLockUser(
							mDeviceInfo.UID, mCurSelectedFingerLockUser);
				}
				// The dialog closes right after the request is sent and does not wait for the
				// result. Its dismiss listener resets isEdit.
				mAlertDialog.dismiss();
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// Only cancel clears the field; OK leaves the closed dialog in place until the
				// next showNameDialo replaces it.
				mAlertDialog = null;
			}
		});
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isEdit = false;
			}
		});
		mAlertDialog.show();
	}
	/**
	 * Listener for the swipe-list adapter. Item taps and edit both open the detail screen with the
	 * same two extras; the registration hook does nothing.
	 */
	SmartLockAddUserAdapter.FingerLockUserInterface mSmartLockFingerLockUserInterface = new SmartLockAddUserAdapter.FingerLockUserInterface() {
		
		@Override
		public void registFingerLockUserID(FingerLockBean item) {
			
		}
		
		@Override
		public void onItemClick(FingerLockBean item) {
			Intent intent = new Intent(FingerLockUseManagerActivity.this,
					FingerLockUseLockDetailManagerActivity.class);
			intent.putExtra("FingerLockBean", item);
			intent.putExtra("mDeviceInfo", mDeviceInfo);
			startActivity(intent);
		}
		

		@Override
		public void delteFingerLockUser(FingerLockBean item) {
			// The target is stored first so the confirm button, created once, always deletes the
			// most recently chosen user.
			mCurSelectedFingerLockUser = item;
			if (popupWindow_group_d != null && !popupWindow_group_d.isShowing()) {
				popupWindow_group_d.showAtLocation(
						(View) findViewById(R.id.root_rel), Gravity.CENTER, 0, 0);
			} else {
				showDelFingerLockUserDialog();
			}
		}

		@Override
		public void editFingerLockUser(FingerLockBean item) {
			Intent intent = new Intent(FingerLockUseManagerActivity.this,
					FingerLockUseLockDetailManagerActivity.class);
			intent.putExtra("FingerLockBean", item);
			intent.putExtra("mDeviceInfo", mDeviceInfo);
			startActivity(intent);
		}
	};
	/**
	 * Listener for the plain ListView adapter. It shares the delete and edit behaviour of the
	 * swipe-list listener but has no item-click hook.
	 */
	FingerLockUserAdapter.FingerLockUserInterface mFingerLockUserInterface = new FingerLockUserAdapter.FingerLockUserInterface() {

		@Override
		public void registFingerLockUserID(FingerLockBean item) {

		}

		@Override
		public void delteFingerLockUser(FingerLockBean item) {
			mCurSelectedFingerLockUser = item;
			if (popupWindow_group_d != null && !popupWindow_group_d.isShowing()) {
				popupWindow_group_d.showAtLocation(
						(View) findViewById(R.id.root_rel), Gravity.CENTER, 0, 0);
			} else {
				showDelFingerLockUserDialog();
			}

		}

		@Override
		public void editFingerLockUser(FingerLockBean item) {
			Intent intent = new Intent(FingerLockUseManagerActivity.this,
					FingerLockUseLockDetailManagerActivity.class);
			intent.putExtra("FingerLockBean", item);
			intent.putExtra("mDeviceInfo", mDeviceInfo);
			startActivity(intent);
		}
	};
	/**
	 * Builds the full-screen delete confirmation. The backdrop image and cancel only dismiss it,
	 * while confirm sends delFingerLockUser, whose result returns as message 1115 or 1116.
	 */
	public void showDelFingerLockUserDialog() {
		View contentview = LayoutInflater.from(FingerLockUseManagerActivity.this).inflate(
				R.layout.popup_create_group_d, null);
		TextView text = (TextView)contentview.findViewById(R.id.delsonsertxt);
		text.setText(R.string.ShanChuZhiWenSuoYongH);
		Button popup_create_group_cancel = (Button) contentview
				.findViewById(R.id.popup_create_group_cancel_d);
		Button popup_create_group_create = (Button) contentview
				.findViewById(R.id.popup_create_group_create_d);
		popupWindow_group_d = new PopupWindow(contentview,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable with input-method resizing, so the popup takes touches and key events while it
		// is shown.
		popupWindow_group_d.setFocusable(true);
		popupWindow_group_d.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		contentview.findViewById(R.id.tran_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow_group_d.dismiss();
					}
				});
		popup_create_group_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless both the device and a target user are set; the popup is
				// dismissed either way.
				if (mDeviceInfo != null && mCurSelectedFingerLockUser != null) {
					CPPPPIPCChannelManagement.getInstance().delFingerLockUser(
							mDeviceInfo.UID, mCurSelectedFingerLockUser.getuIndicator());
				}
				popupWindow_group_d.dismiss();
			}
		});
		popup_create_group_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_group_d.dismiss();
			}
		});
		popupWindow_group_d.showAtLocation((View) findViewById(R.id.root_rel),
				Gravity.CENTER, 0, 0);
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the user at the tapped position from the buffer, then opens the detail screen with
        // the same extras as the adapter listeners.
        FingerLockBean mFingerData = mFingerLockUserList.get(position);
        Intent intent = new Intent(FingerLockUseManagerActivity.this,
                FingerLockUseLockDetailManagerActivity.class);
        intent.putExtra("FingerLockBean", mFingerData);
        intent.putExtra("mDeviceInfo", mDeviceInfo);
        startActivity(intent);
    }
	
}
