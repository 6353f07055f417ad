/*
 * Shows which phones hold login keys for one camera and lets the admin phone enable or revoke
 * them. onResume registers callbacks with three callback managers, clears the list and asks the
 * channel for the camera's login log. Log callbacks with a false flag each carry one entry, which
 * is merged into dataList; a true flag triggers the request for the key list. Key entries are
 * matched to log rows by "mac&name", and the entry at list index 0 is held aside as the admin.
 * Every callback result is posted to mHandler, and toggling a row in the adapter reaches
 * changeOnePro.
 */
package com.sylato;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.push.GetLoginLogCallback_Manager;
import com.baidu.push.GetLoginLogbackInterface;
import com.baidu.push.GetPushNoteStateCallback_Manager;
import com.baidu.push.GetPushNoteStatebackInterface;
import com.baidu.push.UserInfoCallbackManager;
import com.baidu.push.UserInfoInterface;
import com.g.a.a.LoginAuthorizationAdapter;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.LoginBean;
import com.sylato.bean.NoteInfoData;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class UserKeyManagementInIpcActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private boolean isGetUserSuccess;
	/**
	 * Admin key entry, the one saved at list index 0; changeOnePro does nothing while this is
	 * null.
	 */
	SmartHomeUserInfo mSmartHomeUserInfoAdmimn;
	private String dev_uid;
	private LoginAuthorizationAdapter mAdapter;
	/**
	 * Rows handed to the adapter; emptied on every resume, then filled by messages 2 and 995.
	 */
	private List<LoginBean> dataList = new ArrayList<LoginBean>();
	private MyCamera mMyCamera;
	private GetPushNoteStateCallback_Manager mGetPushNoteStateCallback_Manager = GetPushNoteStateCallback_Manager.getInstance();
	private ImageView infrared_notify_img, Remote_control_img, motion_notify_img;
	private ListView push_management_msg_lv;
	private boolean isOpenInfrared, isOpenRemote, isOpenMotion;
	/**
	 * Row most recently toggled through changeOnePro.
	 */
	private LoginBean mLoginBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_management);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCallBack();
		// The list is refilled from scratch on each resume; message 995 appends without a
		// duplicate check, so stale rows would otherwise repeat.
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		// Callbacks are registered first so that the replies to this request reach this activity.
		CPPPPIPCChannelManagement.getInstance().getLoginLog(dev_uid);
	}

	private void initView() {
		dev_uid = getIntent().getStringExtra("uid");
		// The uid extra names the camera for every channel call made by this screen.
		mMyCamera = CPPPPChannelManagement.getInstance().getexistCamera(dev_uid);
		back = (ImageView) this.findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.title);
		title.setText(getString(R.string.YongHuShouQuanGuanLi));
		back.setVisibility(View.VISIBLE);
		push_management_msg_lv = (ListView) findViewById(R.id.push_management_msg_lv);
		// The adapter also gets the uid; row toggles come back through mChangePro.
		mAdapter = new LoginAuthorizationAdapter(this, dev_uid);
		mAdapter.setOnChangeListener(mChangePro);
		push_management_msg_lv.setAdapter(mAdapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void setCallBack() {
		GetLoginLogCallback_Manager.getInstance().setmCallback(new GetLoginLogbackInterface() {
			@Override
			public void SetLoginBeancallback(boolean isSucess) {
			}

			@Override
			public void GetLoginBeancallback(LoginBean mLoginBean, boolean isSucess) {
				if (isSucess) {
					// A true flag publishes the collected rows and then asks for the key list, so
					// keys can be matched against the log rows.
					mHandler.sendEmptyMessage(1);
					if (mMyCamera != null && mMyCamera.mBIpcType == 1) {
						CPPPPIPCChannelManagement.getInstance().getUserLoginKey(dev_uid);
					} else {
						CPPPPIPCChannelManagement.getInstance().getUserLoginKey(dev_uid);
					}
				} else {

					// A false flag carries one log entry, posted as message 2 so the duplicate
					// check and insert run on the handler's thread.
					Message msg = mHandler.obtainMessage();
					msg.obj = mLoginBean;
					msg.what = 2;
					mHandler.sendMessage(msg);
					Log.i("oop", mLoginBean.getLogMac() + "=====" + mLoginBean.getLogDeviceName());
				}
			}
		});
		UserInfoCallbackManager.getInstance().setmCallback(new UserInfoInterface() {

			@Override
			public void getUserListback(SmartHomeUserInfo smartHomeUserInfo, boolean isSucess) {
				// True posts 996 to show the merged list; false posts one key entry as 995 to be
				// merged.
				if (isSucess) {
					isGetUserSuccess = true;
					mHandler.sendEmptyMessage(996);
				}else{
					Message msg = new Message();
					msg.what = 995;
					msg.obj = smartHomeUserInfo;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void exitUser(boolean isSucess) {
				if (isSucess) {
					// 993 reports a successful exit and 992 a failure.
					mHandler.sendEmptyMessage(993);
				} else {
					mHandler.sendEmptyMessage(992);
				}
			}

			@Override
			public void editUserback(boolean isSucess) {
				if (isSucess) {
					
					if (isSucess) {
						// 991 re-reads the key list and shows a success toast; 992 shows a failure
						// toast.
						mHandler.sendEmptyMessage(991);
					} else {
						mHandler.sendEmptyMessage(992);
					}
				}
			}

			@Override
			public void delUserback(boolean isSucess) {
				if (isSucess) {
					mHandler.sendEmptyMessage(991);
				} else {
					mHandler.sendEmptyMessage(992);
				}
			}

			@Override
			public void createUserback(boolean isSucess) {

			}

			@Override
			public void createTempUserback(tempUser mtempUser) {
				

			}

			@Override
			public void applyforLoginback(boolean isSucess) {
				
			}

			@Override
			public void applyforLoginback(tempUser mtempUser, boolean isSucess) {
				
			}

			@Override
			public void qrCodeTimeOut(boolean isSucess) {
				
			}

			@Override
			public void applicationCovered() {
				
			}

			@Override
			public void temporaryAuthenticationCode(String code, int time) {
				
			}

			@Override
			public void newUserLoginSuccess() {
				
			}

			@Override
			public void applyforLoginbackSHUI(SmartHomeUserInfo mSmartHomeUserInfo) {
				
			}

		});
		mGetPushNoteStateCallback_Manager.setmCallback(new GetPushNoteStatebackInterface() {

			@Override
			public void GetPushNoteStatecallback(NoteInfoData mNoteInfoData, boolean isSucess) {
				if (isSucess) {
					mHandler.sendEmptyMessage(1);
				} else {

					Message msg = mHandler.obtainMessage();
					msg.obj = mNoteInfoData;
					msg.what = 2;
					mHandler.sendMessage(msg);
					Log.i("oop", mNoteInfoData.cSensorName + "=====" + (int) mNoteInfoData.fgDisplayPush);
				}
			}

			@Override
			public void SetPushNoteStatecallback(boolean isSucess) {
				// 999 and 1000 report the result of setting the push note state.
				Log.i("oop", "SetPushNoteStatecallback========" + isSucess);
				if (isSucess) {
					mHandler.sendEmptyMessage(999);
				} else {
					mHandler.sendEmptyMessage(1000);
				}
			}

		});

	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so dataList
	 * and the adapter are changed only from that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 991:
				// Keys are fetched again after an edit or delete so that the rows show the
				// device's current state.
				CPPPPIPCChannelManagement.getInstance().getUserLoginKey(dev_uid);
				ToastUtils.showShort(UserKeyManagementInIpcActivity.this, R.string.CaoZuoChengGong);
				break;
			case 992:
				ToastUtils.showShort(UserKeyManagementInIpcActivity.this, R.string.CaoZuoShiBai);
				break;
			case 995:
				// Worked example: a key named "AA:BB&Phone" with index 3 marks the matching row
				// enabled with key index 3. With index 0 the row is removed and kept as the admin
				// instead.
				SmartHomeUserInfo smartHomeUserInfo = (SmartHomeUserInfo) msg.obj;
				boolean isHadGet = false;
				for (LoginBean	mLoginBean :dataList) {
					// A log row is matched to a key when its mac and device name, joined by "&",
					// equal the key's user name.
					if ((mLoginBean.getLogMac()+"&"+mLoginBean.getLogDeviceName()).equals(smartHomeUserInfo.getcUserName())) {
						isHadGet = true;
						mLoginBean.setbEnable(1);
						mLoginBean.setKeyIndex(smartHomeUserInfo.getSaveInListIndex());
						// key index 0 belongs to the admin, which is not listed
						if (mLoginBean.getKeyIndex() ==0 ) {
							dataList.remove(mLoginBean);
							mSmartHomeUserInfoAdmimn = smartHomeUserInfo;
						}
						
						// The break directly after the removal stops the for-each before it can
						// step over the modified list.
						break;
					}
				}
				if (!isHadGet) {
					// Unmatched keys become new rows. A name without "&" splits into one part and
					// is skipped.
					String[] macAndName = smartHomeUserInfo.getcUserName().split("&");
					if(macAndName.length > 1)
					{
						LoginBean mLoginBean = new LoginBean();
						mLoginBean.setbEnable(1);
						mLoginBean.setLogMac(macAndName[0]);
						mLoginBean.setLogDeviceName(macAndName[1]);
						mLoginBean.setKeyIndex(smartHomeUserInfo.getSaveInListIndex());
						// Index 0 again means the admin, which is stored but not listed.
						if (smartHomeUserInfo.getSaveInListIndex() != 0) {
							dataList.add(mLoginBean);
						} else {
							mSmartHomeUserInfoAdmimn = smartHomeUserInfo;
					}
					}
				}
				break;
			case 996:
				// 996 also calls notifyDataSetChanged, while message 1 only hands over the list.
				mAdapter.setData(dataList);
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				mAdapter.setData(dataList);
				break;
			case 2:
				LoginBean mLoginBean = (LoginBean) msg.obj;
				for (LoginBean bean : dataList) {
					// Log rows are de-duplicated by device name alone; a repeat returns without
					// adding anything.
					if (bean.getLogDeviceName().equals(mLoginBean.getLogDeviceName())) {
						return;
					}
				}
				dataList.add(mLoginBean);
				break;
			}
		}
	};
 private LoginAuthorizationAdapter.OnChangeListener mChangePro = new LoginAuthorizationAdapter.OnChangeListener()
	{
		@Override
		public void changeOnePro(String mac,LoginBean mLoginBean) {
			Log.i("oop", "changeOnePro========" + mLoginBean.getbEnable() );
			// Changes are ignored until the admin entry is known.
			if(mSmartHomeUserInfoAdmimn == null  || mLoginBean == null)
				return;
			UserKeyManagementInIpcActivity.this.mLoginBean = mLoginBean;
			String equitString = UserKeyManagementInIpcActivity.this.mLoginBean.getLogMac() + "&" + UserKeyManagementInIpcActivity.this.mLoginBean.getLogDeviceName();
			CPPPPIPCChannelManagement.getInstance();
			// Only the admin phone may change keys: this phone's own mac and device name, joined
			// by "&", must equal the admin's user name.
			if(!(CPPPPIPCChannelManagement.getMac() + "&"  +CPPPPIPCChannelManagement.getInstance().GetDeviceName()).equals(mSmartHomeUserInfoAdmimn.getcUserName()))
			{
				Log.i("oop", "changeOnePro========" + mLoginBean.getbEnable() + "  equitString Key："+equitString+"你不是管理员>>>>");
				ToastUtils.showShort(UserKeyManagementInIpcActivity.this, R.string.NiBuShiGuanLiYuanMYXGDQX);
				return;
			}
			Log.i("oop", "changeOnePro========" + mLoginBean.getbEnable() + "  equitString Key："+equitString);
			// An enabled row is marked 0 and its key is deleted by key index. Any other row is
			// marked 1 and a key named "mac&name" is added. A successful delete posts 991, which
			// reloads the keys.
			if(mLoginBean.getbEnable() == 1)
			{
				UserKeyManagementInIpcActivity.this.mLoginBean.setbEnable(0);
				CPPPPIPCChannelManagement.getInstance().delUserLoginKey(mac,mLoginBean.getKeyIndex());
			}else
			{
				UserKeyManagementInIpcActivity.this.mLoginBean.setbEnable(1);
				CPPPPIPCChannelManagement.getInstance().addUserLoginKey(mac, equitString);
			}
		}
		
	};
}
