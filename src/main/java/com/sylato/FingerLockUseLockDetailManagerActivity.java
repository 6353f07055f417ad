/*
 * Shows and edits one fingerprint-lock user of one device: its name, its fingerprint and password
 * entries, and the weekday and time window in which it applies. The DeviceInfo and FingerLockBean
 * come from the launching Intent; onResume registers listeners on several singleton callback
 * managers and then asks CPPPPIPCChannelManagement for the user list. Replies become mHandler
 * message codes, except the list reply, which is matched by uIndicator and applied on the UI
 * thread. Add, edit and delete go out through dialogs and the channel manager, and each success
 * re-requests the list, which refreshes both adapters and the add rows through setViewState. The
 * time window is built from the bean's bWeek bits and minute fields into the shared sb buffer, and
 * a second activity returns new values through onActivityResult.
 */
package com.sylato;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.ErrorCodeRegisterControl;
import com.tutk.IOTC.JSONCMDIO;
import com.sylato.adapter.FingerLockUserAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.bean.Fixation;
import com.sylato.manager.FingerLockUserManagerCallback;
import com.sylato.manager.JsonCmdResultCallbackImp;
import com.sylato.manager.Push_ErrorMessageCallback_Manager;
import com.sylato.manager.RegistFingerLockUserIDCallback;
import com.sylato.manager.callbackif.FingerLockUserManagerInterface;
import com.sylato.manager.callbackif.JsonCmdResultInterface;
import com.sylato.manager.callbackif.Push_ErrorMessageInterface;
import com.sylato.manager.callbackif.RegistFingerLockIDInterface;
import com.sylato.util.DateUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.dpUtils;
import com.sylato.widget.RegistUserIDDialog;
import com.sylato.widget.RegistUserPasswordDialog;
import com.sylato.widget.ScrollViewOfListView;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class FingerLockUseLockDetailManagerActivity extends BaseActivity implements View.OnClickListener {
	private DeviceInfo mDeviceInfo;
	/**
	 * The user being shown; replaced whole by the matching bean each time a list reply arrives, so
	 * other code must not keep an older reference to it.
	 */
	private FingerLockBean mCurSelectedFingerLockUser;
	private String mNewfingerLockUserName;
	private List<FingerLockBean> mFingerLockUserList = new ArrayList<FingerLockBean>();
	private ScrollViewOfListView list;
	private ScrollViewOfListView listpassword;
	private boolean isEdit;
	private FingerLockUserAdapter mFingerLockUserAdapter;
	private FingerLockUserAdapter mFingerLockPasswordAdapter;
	private ImageView left_iv;
	/**
	 * Negative registration results share the mHandler switch with the small push codes 0 to 6 and
	 * the 1110 to 1116 result codes, so these values must stay distinct from those.
	 */
	private static final int SYS_ERROR_FINGERPRINT_REGISTER_BUSY = -400;
	private static final int SYS_ERROR_FINGERPRINT_ALREADY_REGISTER = -401;

	private TextView smartlock_name_edit;
	private PopupWindow popupWindow_group_d;
	private ProgressBar ListprogressBar;
	private LinearLayout new_normallock_ll;
	private LinearLayout new_alarmlock_ll;
	private RegistUserIDDialog mRegistUserIDDialog;
	private RegistUserPasswordDialog mRegistUserPasswordDialog;
	private RelativeLayout new_user_rel;
	private LinearLayout new_password_ll;

	private RelativeLayout timeallow_ll;
	private String[] mStrArray;
	private Dialog mAlertDialog;
	private TextView finish_commit_tv;

	/**
	 * Labels in week_zhou_time order, filled once in getWeekArrary; initRepeatTime expects at
	 * least seven entries and keeps Sunday's label at index 6.
	 */
	private List<Fixation> mRepeatTimeList = new ArrayList<Fixation>();
	private TextView timeallowdetail_tv;
	private String startTime;
	private String endTime;
	private boolean isTimePick;
	private boolean isAlarmUser;
	/**
	 * Shared text buffer for the weekday summary; initRepeatTime clears it, setWeekText and the
	 * bit loop append to it, and setTimeText reads it.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Holds the Sunday label apart so it can be appended after the other days.
	 */
	private StringBuilder mSundaySB = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_lock_detail);
		// Both extras are required: getExtras() and the casts have no fallback, and
		// mDeviceInfo.UID is read on the next line.
		mDeviceInfo = (DeviceInfo) this.getIntent().getExtras().getSerializable("mDeviceInfo");
		mCurSelectedFingerLockUser = (FingerLockBean) this.getIntent().getExtras().getSerializable("FingerLockBean");
		// Sets 200 for this UID here; onResume later raises it to 20000 for the same UID.
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDeviceInfo.UID, 200);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are registered before the list request below so the reply has a receiver.
		setCallback();
		setPushRegitUserIDCallback();
		setJsonCmdCallback();
		CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(mDeviceInfo.UID);
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDeviceInfo.UID, 20000);
		// Runs on the bean from the Intent; it runs again once the fresh list reply has been
		// applied.
		setViewState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration listener and drops queued messages and delayed runnables, so
		// nothing reaches this activity's views after destroy.
		RegistFingerLockUserIDCallback.getInstance().setCallback(null);
		mHandler.removeCallbacksAndMessages(null);
	}

	public void setPushRegitUserIDCallback() {
		// Each registration result type is forwarded unchanged as the message code, so type 0 to
		// 6, -400 and -401 map directly onto the handler cases.
		RegistFingerLockUserIDCallback.getInstance().setCallback(new RegistFingerLockIDInterface() {

			@Override
			public void registType(int type) {
				mHandler.sendEmptyMessage(type);
			}
		});
	}
	
	public void setErrorCodeCallback(){
		Push_ErrorMessageCallback_Manager.getInstance().setmCallback(new Push_ErrorMessageInterface() {
			
			@Override
			public void push_ErrorMessage(final String uid,final int ErrorCode) {
				// Errors for other devices are ignored; matching ones are shown 500 ms later as a
				// long toast, and only when ErrorCodeRegisterControl returns a non-null tip.
				if(mDeviceInfo.UID.equals(uid)){
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							String tip = ErrorCodeRegisterControl.getErrorTipByErrorCode(ErrorCode);
								if(tip!=null){
									ToastUtils.showLong(FingerLockUseLockDetailManagerActivity.this, "  "+tip);
								}
						}
					}, 500);
				}
			}
		});
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity;
	 * callbacks send codes here and toasts and dialog changes run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Registration codes 0 to 6 and the two negative codes each show their own toast and
			// close any open registration dialog; only case 0 also reloads the list.
			case 0:// 录入成功
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.LuRuChengGong,
						Toast.LENGTH_SHORT);
				registDialogDismiss();
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(mDeviceInfo.UID);
				break;
			case 1:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.LuRuChaoShi, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 2:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.YouXiangTongZhiWen,
						Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 3:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.WeiZhiCuoWu, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 4:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.YongHuQuXiaoLuRu,
						Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 5:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.LuRuZhong, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case 6:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.YongHuYiCunZai, Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case SYS_ERROR_FINGERPRINT_REGISTER_BUSY:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.ZhiWenSuoZhengZaiLuRZ,
						Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;
			case SYS_ERROR_FINGERPRINT_ALREADY_REGISTER:
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.ZhiWenYiCunZai,
						Toast.LENGTH_SHORT);
				registDialogDismiss();
				break;

			// Only hides the list progress bar; no list reload follows.
			case 1110:
				ListprogressBar.setVisibility(View.GONE);
				break;
			// The success cases 1111, 1113 and 1115 all reload the list, whose reply then updates
			// the views; failure cases only toast and leave any dialog open.
			case 1111:// 添加成功
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.TianJiaChengGong, Toast.LENGTH_SHORT);
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(mDeviceInfo.UID);
				registDialogDismiss();
				break;
			case 1112:// 添加失败
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.TianJiaShiBai, Toast.LENGTH_SHORT);
				break;
			case 1113:// 编辑回调成功
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.XiuGaiChengGong, Toast.LENGTH_SHORT);
				registDialogDismiss();
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(mDeviceInfo.UID);
				break;
			case 1114:// 编辑回调失败
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.XiuGaiShiBai, Toast.LENGTH_SHORT);
				break;
			case 1115:// 删除回调成功
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.ShanChuChengGong, Toast.LENGTH_SHORT);
				CPPPPIPCChannelManagement.getInstance().getFingerLockUsersList(mDeviceInfo.UID);
				registDialogDismiss();
				break;
			case 1116:// 删除回调失败
				ToastUtils.show(FingerLockUseLockDetailManagerActivity.this, R.string.ShanChuShiBai, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Listener for the fingerprint list: only edit does work, opening the rename dialog for the
	 * tapped entry.
	 */
	FingerLockUserAdapter.FingerLockUserInterface mFingerLockUserInterface = new FingerLockUserAdapter.FingerLockUserInterface() {

		@Override
		public void registFingerLockUserID(FingerLockBean mFingerLockUser) {

		}

		@Override
		public void editFingerLockUser(FingerLockBean mFingerLockUser) {
			isEdit = true;
			mCurSelectedFingerLockUser = mFingerLockUser;
			showNameDialo();
		}

		@Override
		public void delteFingerLockUser(FingerLockBean mFingerLockUser) {
		}
	};
	/**
	 * Same edit behaviour for the password list, so renaming works from either list.
	 */
	FingerLockUserAdapter.FingerLockUserInterface mEditpassowrd = new FingerLockUserAdapter.FingerLockUserInterface() {

		@Override
		public void registFingerLockUserID(FingerLockBean mFingerLockUser) {

		}

		@Override
		public void editFingerLockUser(FingerLockBean mFingerLockUser) {
			isEdit = true;
			mCurSelectedFingerLockUser = mFingerLockUser;
			showNameDialo();
		}

		@Override
		public void delteFingerLockUser(FingerLockBean mFingerLockUser) {

		}
	};

	/** 拿到 FingerLockUserList */
	public void setCallback() {
		// Replaces any listener held by the singleton, so the most recently resumed screen
		// receives the replies.
		FingerLockUserManagerCallback.getInstance().setCallback(new FingerLockUserManagerInterface() {

			@Override
			public void openLockCallback(boolean isSuccess) {
			}

			@Override
			public void getFingerLockUsersList(boolean isSuccess,final FingerLockBean mFingerLockUser) {

				// The list arrives one bean per call; only the bean whose uIndicator equals the
				// current user's is kept, all others are dropped.
				if (mFingerLockUser != null && mFingerLockUser.getuIndicator() == mCurSelectedFingerLockUser
						.getuIndicator()) {
					mCurSelectedFingerLockUser = mFingerLockUser;
					// View updates are posted with runOnUiThread, because views may only be
					// changed on the main thread.
					FingerLockUseLockDetailManagerActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							smartlock_name_edit.setText("" + mCurSelectedFingerLockUser.getName());
							// The same bean feeds both adapters, with mode 2 for the fingerprint
							// list and 1 for the password list, matching the values passed in
							// initView.
							mFingerLockUserAdapter.setData(mCurSelectedFingerLockUser, 2, mDeviceInfo.UID);
							mFingerLockPasswordAdapter.setData(mCurSelectedFingerLockUser, 1, mDeviceInfo.UID);
							ListprogressBar.setVisibility(View.GONE);
							setViewState();
						}
					});
				}

			}

			@Override
			public void delFingerLockUser(boolean isSuccess) {
				// Delete, add and edit results are only translated to handler codes, so all UI
				// work happens in handleMessage.
				if (isSuccess) {
					mHandler.sendEmptyMessage(1115);
				} else {
					mHandler.sendEmptyMessage(1116);
				}
			}

			@Override
			public void addFingerLockUser(boolean isSuccess, int index) {
				if (isSuccess) {
					mHandler.sendEmptyMessage(1111);
				} else {
					mHandler.sendEmptyMessage(1112);
				}
			}

			@Override
			public void editFingerLockUser(boolean isSuccess) {
				if (isSuccess) {
					mHandler.sendEmptyMessage(1113);
				} else {
					mHandler.sendEmptyMessage(1114);
				}
			}

		});
	}

	public void initView() {
		findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		left_iv = (ImageView) findViewById(R.id.back);
		left_iv.setImageResource(R.drawable.selector_back_img);

		left_iv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);

		// The title is set once from the Intent bean and is not updated after a rename; the name
		// field below is.
		if (mCurSelectedFingerLockUser != null) {
			((TextView) findViewById(R.id.title)).setText(mCurSelectedFingerLockUser.getName());
		}

		ListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
		list = (ScrollViewOfListView) findViewById(R.id.list);
		listpassword = (ScrollViewOfListView) findViewById(R.id.listpassword);
		mFingerLockUserAdapter = new FingerLockUserAdapter(this);
		mFingerLockUserAdapter.setFingerLockUserInterface(mFingerLockUserInterface);
		mFingerLockPasswordAdapter = new FingerLockUserAdapter(this);
		mFingerLockPasswordAdapter.setFingerLockUserInterface(mEditpassowrd);
		list.setAdapter(mFingerLockUserAdapter);
		listpassword.setAdapter(mFingerLockPasswordAdapter);
		findViewById(R.id.new_normallock_ll).setOnClickListener(this);
		findViewById(R.id.new_alarmlock_ll).setOnClickListener(this);
		findViewById(R.id.new_password_rel).setOnClickListener(this);
		smartlock_name_edit = (TextView) findViewById(R.id.smartlock_name_edit);
		if (smartlock_name_edit != null) {
			smartlock_name_edit.setText("" + mCurSelectedFingerLockUser.getName());
		}
		finish_commit_tv = (TextView) findViewById(R.id.finish_commit_tv);
		finish_commit_tv.setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		// First fill from the Intent bean so the lists show before the device answers.
		mFingerLockUserAdapter.setData(mCurSelectedFingerLockUser, 2, mDeviceInfo.UID);
		mFingerLockPasswordAdapter.setData(mCurSelectedFingerLockUser, 1, mDeviceInfo.UID);

		// 添加时间限制

		timeallow_ll = (RelativeLayout) findViewById(R.id.timeallow_ll);
		timeallow_ll.setOnClickListener(this);
		timeallowdetail_tv = (TextView) findViewById(R.id.timeallowdetail_tv);
		// Must run before setTimeText, because initRepeatTime reads mRepeatTimeList by index.
		getWeekArrary();
		setTimeText();
		
		
		//设置控件显示隐藏 
		
		 new_user_rel = (RelativeLayout)findViewById(R.id.new_user_rel);
		 new_password_ll = (LinearLayout)findViewById(R.id.new_password_ll);
		 

	}

	// 获取星期字符串数组
	public void getWeekArrary() {
		// Appends without clearing, so calling this more than once would add duplicate labels;
		// initView calls it once.
		mStrArray = getResources().getStringArray(R.array.week_zhou_time);
		for (int i = 0; i < mStrArray.length; i++) {
			Fixation mFixation = new Fixation();
			mFixation.time = mStrArray[i];
			mRepeatTimeList.add(mFixation);
		}
	}

	/**
	 * A window of 0 to 1440 minutes counts as all day, which turns off isTimePick. Minutes are
	 * multiplied by 60 to give seconds for DateUtils, e.g. 480 becomes 28800.
	 */
	public void initTimePickData() {
		initRepeatTime();
		if (mCurSelectedFingerLockUser.uStartTimeMin == 0 && mCurSelectedFingerLockUser.uEndTimeMin == 24 * 60) {
			isTimePick = false;
		} else {
			isTimePick = true;
		}
		startTime = DateUtils.localSecToTimeNoSec(mCurSelectedFingerLockUser.uStartTimeMin * 60);
		endTime = DateUtils.localSecToTimeNoSec(mCurSelectedFingerLockUser.uEndTimeMin * 60);
	}

	/**
	 * Appends the Monday-to-Sunday text and returns true when every day is set. 0x7f has all seven
	 * bits; 0xFFFFFFFF is int -1, so a bWeek of -1 also matches. Any other value returns false and
	 * appends nothing.
	 */
	public boolean setWeekText(int bWeek) {
		boolean isTime = false;
		switch (bWeek) {
		case 0x7f:
		case 0xFFFFFFFF:
			sb.append(getResources().getString(R.string.ZhouYi) + getResources().getString(R.string.Zhi)
					+ getResources().getString(R.string.ZhouRi));
			isTime = true;
			break;
		default:
			break;

		}
		return isTime;
	}

	public void initRepeatTime() {
		// Both buffers are cleared first, otherwise each call would add to the previous text.
		sb.delete(0, sb.length());
		mSundaySB.delete(0, mSundaySB.length());
		// When not every day is set, each of the seven bits updates isSelect on its label and
		// appends the selected labels, with Sunday last.
		if (!setWeekText(mCurSelectedFingerLockUser.bWeek)) {
			// 第0位是星期天，1到6位是星期一到星期六
			for (int i = 0; i <= 6; i++) {
				// Example: bWeek 0x03 has bits 0 and 1 set, so sb becomes mRepeatTimeList[0] label
				// plus a space, and the Sunday label at index 6 is added after the loop.
				int isSelect = (mCurSelectedFingerLockUser.bWeek >> i) & 1;
				if (i == 0) {
					Fixation mFixation = mRepeatTimeList.get(6);
					mFixation.isSelect = false;
					if (isSelect == 1) {
						mFixation.isSelect = true;
						mSundaySB.append(mFixation.time);
					}
				} else {
					Fixation mFixation = mRepeatTimeList.get(i - 1);
					mFixation.isSelect = false;
					if (isSelect == 1) {
						mFixation.isSelect = true;
						sb.append(mFixation.time + " ");
					}
				}
			}

			sb.append(mSundaySB);
		}

	}

	/**
	 * Safe to call with no dialog ever created; each dialog is dismissed only when it exists and
	 * is showing.
	 */
	public void registDialogDismiss() {
		if (mRegistUserIDDialog != null && mRegistUserIDDialog.isShowing()) {
			mRegistUserIDDialog.dismiss();
		}
		if (mRegistUserPasswordDialog != null && mRegistUserPasswordDialog.isShowing()) {
			mRegistUserPasswordDialog.dismiss();
		}
	}

	/**
	 * Scans five fingerprint slots, skips null ones, and returns the highest index whose wId is 0,
	 * or -1 when none is free. Example: wIds 7,0,3,0,9 give 3.
	 */
	private int checkFpNum() {
		int index = -1;
		for (int i = 0; i < 5; i++) {
			if (mCurSelectedFingerLockUser.getmFingerLockID()[i] != null) {
				if (mCurSelectedFingerLockUser.getmFingerLockID()[i].wId == 0) {
					index = i;
				}
			}
		}
		return index;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the rename dialog and shows finish_commit_tv; finish_commit_tv and the back area
		// both end the activity.
		case R.id.btn_edit:
			showNameDialo();
			
			finish_commit_tv.setVisibility(View.VISIBLE);
			break;
		case R.id.new_normallock_ll:
			// Opens registration only when a free slot exists; the dialog's result comes back
			// through RegistFingerLockUserIDCallback to mHandler.
			if (checkFpNum() != -1) {
				mRegistUserIDDialog = new RegistUserIDDialog(FingerLockUseLockDetailManagerActivity.this, mDeviceInfo,
						mCurSelectedFingerLockUser, 2,getResources().getString(R.string.TianJiaKaiSuoZhiWen));
				mRegistUserIDDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// removeMessage runs on every dismissal, whether from a handler result or
						// from the user.
						mRegistUserIDDialog.removeMessage();
					}
				});
				mRegistUserIDDialog.show();
				finish_commit_tv.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showShort(this, getString(R.string.ZhiWenShuLiangYiDaSX));
			}
			break;
		case R.id.new_alarmlock_ll:
			if (checkFpNum() != -1) {
				// Same flow as the previous case, but with mode 1 instead of 2 and a different
				// title.
				mRegistUserIDDialog = new RegistUserIDDialog(this, mDeviceInfo, mCurSelectedFingerLockUser, 1,getResources().getString(R.string.TianJiaXieChiBaoJingZW));
				mRegistUserIDDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mRegistUserIDDialog.removeMessage();
					}
				});
				mRegistUserIDDialog.show();
				finish_commit_tv.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showShort(this, getString(R.string.ZhiWenShuLiangYiDaSX));
			}
			break;
		case R.id.new_password_rel:

			// Takes the first of three key slots with an empty cKey; assumes all three entries and
			// their cKey are non-null.
			int indexRegistPw = -1;
			for (int i = 0; i < 3; i++) {
				if (mCurSelectedFingerLockUser.getmFingerLockKey()[i].cKey.isEmpty()) {

					indexRegistPw = i;
					break;
				}
			}

			if (indexRegistPw != -1) {

				mRegistUserPasswordDialog = new RegistUserPasswordDialog(this, mDeviceInfo, mCurSelectedFingerLockUser, indexRegistPw,getResources().getString(R.string.TianJiaMiMa));
				mRegistUserPasswordDialog.show();
				finish_commit_tv.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showShort(this, getString(R.string.MiMaShuLiangYiDaSX));
			}
			break;

		case R.id.timeallow_ll:
			Intent mIntent = new Intent(this, SmartLockSelectFingerLockAgingTimeActivity.class);
			mIntent.putExtra("FingerLockBean", mCurSelectedFingerLockUser);
			mIntent.putExtra("mDeviceInfo", mDeviceInfo);
			// Request code 111 is paired with result code 112 in onActivityResult.
			startActivityForResult(mIntent, 111);
			finish_commit_tv.setVisibility(View.VISIBLE);
			break;
		case R.id.finish_commit_tv:
			finish();
			break;
		case R.id.left_ll:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh rename dialog on each call and stores it in mAlertDialog for the button
	 * handlers; the password and alarm-user parts of the shared layout are hidden.
	 */
	private void showNameDialo() {
		mAlertDialog = new Dialog(this, R.style.Theme_Transparent);
		LayoutInflater inflaterDl = mAlertDialog.getLayoutInflater();
		View dialo = inflaterDl.inflate(R.layout.item_gateway_name_change, null);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setContentView(dialo);
		TextView mName = (TextView) dialo.findViewById(R.id.setting_title_tv);
		final EditText camera_name_et = (EditText) dialo.findViewById(R.id.gateway_name_et);
		RelativeLayout mAlarm_user_rel = (RelativeLayout) dialo.findViewById(R.id.alarm_user_rel);
		ImageView mAlarm_user_img = (ImageView) dialo.findViewById(R.id.alarm_user_img);
		ImageView mImg_space = (ImageView) dialo.findViewById(R.id.img_space);
		LinearLayout.LayoutParams mLayoutParams = (android.widget.LinearLayout.LayoutParams) mImg_space
				.getLayoutParams();
		mLayoutParams.topMargin = dpUtils.dp2px(this, 10);
		EditText finger_pwd_et = (EditText) dialo.findViewById(R.id.finger_pwd_et);
		TextView camera_name_cancel = (TextView) dialo.findViewById(R.id.name_change_cancel);
		TextView camera_name_ok = (TextView) dialo.findViewById(R.id.name_change_ok);
		finger_pwd_et.setVisibility(View.GONE);
		mAlarm_user_rel.setVisibility(View.GONE);
		camera_name_et.setText("" + mCurSelectedFingerLockUser.getName());
		mName.setText(getString(R.string.XiuGaiZhiWenSuoYongHMC));
		camera_name_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The name is trimmed, then rejected when empty; otherwise it must stay under 32
				// bytes in the default charset.
				mNewfingerLockUserName = camera_name_et.getText().toString().trim();
				if (mNewfingerLockUserName.length() == 0 || StringUtils.isEmpty(mNewfingerLockUserName)) {
					getHelper().showMessage(R.string.QingShuRuMingCheng);
					return;
				}

				// Example: eleven characters of three UTF-8 bytes each make 33 bytes and are
				// rejected, while the dialog stays open.
				if (mNewfingerLockUserName.getBytes().length >= 32) {
					getHelper().showMessage(R.string.MingZiGuoZhangQingZhongXSR);
				} else {
					if (mCurSelectedFingerLockUser != null) {
						mCurSelectedFingerLockUser.editNameBytesMore4Finger(mNewfingerLockUserName);
						// Sends the whole updated bean; the result returns as 1113 or 1114 through
						// either the user-manager or the JSON command callback.
						CPPPPIPCChannelManagement.getInstance().editFingerLockUser(mDeviceInfo.UID,
								mCurSelectedFingerLockUser);
					}
					mAlertDialog.dismiss();
				}

			}
		});
		camera_name_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// Only cancel clears the field; the OK path dismisses without clearing it.
				mAlertDialog = null;
			}
		});
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every way of closing the dialog resets isEdit.
				isEdit = false;
			}
		});
		mAlertDialog.show();
	}

	/** 显示删除指纹锁用户对话框 */
	public void showDelFingerLockUserDialog() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_create_group_d, null);
		((TextView) contentView.findViewById(R.id.delsonsertxt)).setText(R.string.ShanChuZhiWenSuoYongH);
		Button Popup_create_group_d_cancel_btn = (Button) contentView.findViewById(R.id.popup_create_group_cancel_d);
		Button Popup_create_group_d_ok_btn = (Button) contentView.findViewById(R.id.popup_create_group_create_d);
		// -1 for width and height is MATCH_PARENT, so the popup covers the window and tapping
		// tran_img outside the box dismisses it.
		popupWindow_group_d = new PopupWindow(contentView, -1, -1);
		popupWindow_group_d.setFocusable(true);
		popupWindow_group_d.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);

		contentView.findViewById(R.id.tran_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_group_d.dismiss();
			}
		});
		Popup_create_group_d_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDeviceInfo != null && mCurSelectedFingerLockUser != null) {
					// Deletes by uIndicator; the result comes back as handler code 1115 or 1116.
					CPPPPIPCChannelManagement.getInstance().delFingerLockUser(mDeviceInfo.UID,
							mCurSelectedFingerLockUser.getuIndicator());
				}
				popupWindow_group_d.dismiss();
			}
		});
		Popup_create_group_d_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_group_d.dismiss();
			}
		});

		popupWindow_group_d.showAtLocation((View) findViewById(R.id.root_rel), Gravity.CENTER, 0, 0);
	}

	private void setJsonCmdCallback() {
		JsonCmdResultCallbackImp.getInstance().setCallback(new JsonCmdResultInterface() {

			@Override
			public void setJsonCmdResultCallback(String UID, int cmd, boolean isSuccess) {
				// Success matters only for command 1027, which is turned into 1113; a failure for
				// any command becomes 1114.
				if (isSuccess) {
					if (cmd == 1027) {
						mHandler.sendEmptyMessage(1113);
					}
				} else {
					mHandler.sendEmptyMessage(1114);
				}

			}

			@Override
			public void getJsonCmdResultCallback(String UID, int cmd, boolean isSuccess, int value,
					JSONCMDIO message) {
			}
		});
	}

	/**
	 * initTimePickData already fills startTime and endTime, so the next two lines yield the same
	 * values; the text is the weekday summary plus either the time range or the all-day label.
	 */
	public void setTimeText() {
		initTimePickData();
		startTime = DateUtils.localSecToTimeNoSec(mCurSelectedFingerLockUser.uStartTimeMin * 60);
		endTime = DateUtils.localSecToTimeNoSec(mCurSelectedFingerLockUser.uEndTimeMin * 60);
		if (isTimePick) {
			timeallowdetail_tv.setText(sb + " " + startTime + "-" + endTime);
		} else {
			timeallowdetail_tv.setText(sb + " " + getResources().getString(R.string.QuanTianHou));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 112 from request 111 is applied. Missing extras give bWeek 0 and times of
		// -1, and the values go into the current bean, which the next list reply replaces.
		if (requestCode == 111 && resultCode == 112) {
			mCurSelectedFingerLockUser.bWeek = data.getByteExtra("bWeek", (byte) 0);
			mCurSelectedFingerLockUser.uStartTimeMin = data.getIntExtra("startTime", -1);
			mCurSelectedFingerLockUser.uEndTimeMin = data.getIntExtra("endTime", -1);
			setTimeText();
		}
	}
	
	/**
	 * Hides the add-fingerprint row when checkFpNum finds no free slot, and the add-password row
	 * when none of the three keys is empty; both views are null-checked.
	 */
	private void setViewState(){
			if (checkFpNum() == -1) {
				if(new_user_rel!=null){
					new_user_rel.setVisibility(View.GONE);
				}
			} else {
				if(new_user_rel!=null){
					new_user_rel.setVisibility(View.VISIBLE);
				}
			}

			int indexRegistPw = -1;
			for (int i = 0; i < 3; i++) {
				if (mCurSelectedFingerLockUser.getmFingerLockKey()[i].cKey.isEmpty()) {
					indexRegistPw = i;
					break;
				}
			}

			if (indexRegistPw == -1) {
				if(new_password_ll!=null){
					new_password_ll.setVisibility(View.GONE);
				}
			} else {
				if(new_password_ll!=null){
					new_password_ll.setVisibility(View.VISIBLE);
				}
			}
	}

}
