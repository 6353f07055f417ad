/*
 * Lists the users of one device, lets the user add or delete users, and opens an invitation screen
 * for a chosen user. Each request goes out through CPPPPChannelManagement with the device UID. The
 * answers come back through a GetHaichLogbackInterface callback registered in onResume. That
 * callback only collects list entries and forwards outcomes as message codes 1 to 5 to mHandler.
 * The handler shows toasts, refreshes the adapter, and re-requests the list after a successful add
 * or delete, clearing the list field first so the next batch replaces the old one.
 */
package com.sylato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.GetHaichLogCallback_Manager;
import com.baidu.push.GetHaichLogbackInterface;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.adapter.HaichUserAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.HaichDeviceLogBean;
import com.sylato.bean.HaichUserBean;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.LoadingProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class HaichUserManagermentActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private LinearLayout new_user_ll;
	private ImageView left_iv;
	private ListView online_user_lv;
	/**
	 * The new-user dialog is kept after its OK button hides it, so reopening shows the same typed
	 * text. It is set to null after cancel or after an add succeeds, which makes the next open
	 * build a fresh one.
	 */
	private Dialog mAlertDialog;
	private HaichUserAdapter mUserOnlineUserManagerAdapter;
	private DeviceInfo mDeviceInfo;
	/**
	 * Loading indicator shown while the first list request is outstanding; message code 3
	 * dismisses it.
	 */
	private LoadingProgressBar dialog ;
	/**
	 * Receives one bean per list entry from the callback until the finishing call arrives;
	 * ListView positions below its size index into it.
	 */
	private List<HaichUserBean> mHaichUserList=new ArrayList<HaichUserBean>();
	/**
	 * Name and password last submitted from the dialog, read again by message code 1 to fill the
	 * invitation screen after the device confirms the add.
	 */
	private String gatewayNewName;
	private String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_haichi_user_managerment);
		// The starting intent must carry a serializable DeviceInfo under "mDeviceInfo"; its UID is
		// used by every device request on this screen.
		mDeviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("mDeviceInfo");
		dialog = new LoadingProgressBar(this);
		dialog.show();
		dialog.setText(getText(R.string.ZhengZaiShuaXinLieBiao)+"");
		// The list request is sent before the views exist; results only reach the adapter once
		// message code 3 arrives.
		CPPPPChannelManagement.getInstance().getHaichUserList(mDeviceInfo.UID);
		initView();
	}
	
	public void initView(){
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(getString(R.string.FenXiangYongHu));
		findViewById(R.id.title_line).setVisibility(View.GONE);
		left_iv = (ImageView) findViewById(R.id.back);
		left_iv.setImageResource(R.drawable.selector_back_img);
		left_iv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		online_user_lv = (ListView) findViewById(R.id.online_user_lv);
		mUserOnlineUserManagerAdapter= new HaichUserAdapter(this);
		online_user_lv.setOnItemClickListener(this);
		online_user_lv.setDividerHeight(0);
		// Row actions in the adapter route back here: one opens the invitation screen, the other
		// asks for confirmation before deleting.
		mUserOnlineUserManagerAdapter.setUserItemInterface(mUserItemInterface);
		online_user_lv.setAdapter(mUserOnlineUserManagerAdapter);
	}
	HaichUserAdapter.UserItemInterface mUserItemInterface=new HaichUserAdapter.UserItemInterface() {
		
		@Override
		public void seeQRCode(HaichUserBean bean) {
			showAddQRCode(bean);
		}
		
		@Override
		public void delHaichUser(int id) {
			showDelDialog(id);
		}
	};
	/**
	 * Only the positive button sends the delete; the outcome arrives later through the
	 * delHaichUser callback as code 4 or 5.
	 */
	private void showDelDialog(final int id) {
		new AlertDialog.Builder(HaichUserManagermentActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(getText(R.string.QueRenShanChuCiYongH))
				.setPositiveButton(getText(R.string.QueDing),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doDeleteMyNVR(id);
							}
						})
				.setNegativeButton(getText(R.string.QuXiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	 public void doDeleteMyNVR(int id){
		 CPPPPChannelManagement.getInstance().delHaichUser(mDeviceInfo.UID,id);
	 }
	 
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume puts this screen's callback on the shared manager again each
		// time the screen returns to the front.
		setCallBack();
	}
	
	public void setCallBack() {
		GetHaichLogCallback_Manager.getInstance().setmCallback(
				new GetHaichLogbackInterface() {
					@Override
					public void GetLoginBeancallback(HaichDeviceLogBean bean,
							boolean isFinish) {

					}

					@Override
					public void getAllHaichLog(byte[] data, boolean isFinish) {

					}

					@Override
					public void addHaichUser(boolean isOk) {
						// The callbacks only post message codes, so toasts, adapter updates and
						// new activities all run on the thread that owns mHandler.
						if(isOk){
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(2);
						}
						
					}

					@Override
					public void getHaichUserList(HaichUserBean bean,
							boolean isFinish) {
						// Entries arrive one call at a time; the call with isFinish true has its
						// bean ignored and only triggers the adapter refresh through code 3.
						if(isFinish){
							mHandler.sendEmptyMessage(3);
						}else{
							mHaichUserList.add(bean);
						}
						
					}

					@Override
					public void delHaichUser(boolean isOk) {
						if(isOk){
							mHandler.sendEmptyMessage(4);
						}else{
							mHandler.sendEmptyMessage(5);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.new_user_ll:	
			// A hidden existing dialog is shown again with its earlier input; otherwise, including
			// when it is already showing, a new one is built.
			if (mAlertDialog != null && !mAlertDialog.isShowing())
				mAlertDialog.show();
			else
				showNameDialo();
			break;
		case R.id.left_ll:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showNameDialo() {
		 mAlertDialog = new Dialog(HaichUserManagermentActivity.this,
				R.style.Theme_Transparent);
		final LayoutInflater factory = mAlertDialog.getLayoutInflater();
		final View layout = factory.inflate(
				R.layout.item_gateway_name_change, null);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setContentView(layout);
		TextView name_TextView = (TextView) layout.findViewById(R.id.setting_title_tv);
		name_TextView.setText(getString(R.string.XinJianYongHuMing));
		final EditText camera_name_et = (EditText) layout.findViewById(R.id.gateway_name_et);
		final EditText finger_pwd_et = (EditText) layout.findViewById(R.id.finger_pwd_et);
		finger_pwd_et.setVisibility(View.VISIBLE);
		TextView textView = (TextView) layout.findViewById(R.id.name_change_cancel);
		TextView name_change_ok= (TextView) layout.findViewById(R.id.name_change_ok);
		name_change_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gatewayNewName = camera_name_et.getText().toString().trim();
				pwd = finger_pwd_et.getText().toString().trim();
				// Checks run in order and stop at the first failure: both fields non-empty after
				// trimming, neither containing "=", the name under 24 bytes, then the password at
				// least 6 characters and at most 24 bytes. For example, a 5-character password
				// fails, and a name of eight characters of three UTF-8 bytes each is 24 bytes and
				// is rejected.
				if (StringUtils.isEmpty(pwd)
						|| StringUtils.isEmpty(gatewayNewName)) {
					getHelper().showMessage(R.string.QingWanShanPeiZhiXinX);
				} else {
					if (gatewayNewName.contains("=")|| pwd.contains("=")) {
						getHelper().showMessage(R.string.BuNengBaoHan);
					} else {
						if (gatewayNewName.getBytes().length >= 24) {
							getHelper().showMessage(
									R.string.MingZiGuoZhangQingZhongXSR);
						} else {
							if (pwd.length() < 6
									|| pwd.getBytes().length > 24) {
								getHelper().showMessage(
										R.string.MiMaZhangDuCuoWu6_24W);
							} else {
								CPPPPChannelManagement.getInstance().addHaichUser(mDeviceInfo.UID, gatewayNewName, pwd);
								// The dialog is only hidden here, not cleared, so after a failed
								// add (code 2) the same input can be submitted again.
								mAlertDialog.dismiss();
								
							}
						}
					}
				}

			}
		});
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View cancelView) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		});
		mAlertDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the list size is one past the last user and opens the new-user
		// dialog; any other position opens that user's invitation screen.
		if(position==mHaichUserList.size()){
			if (mAlertDialog != null && !mAlertDialog.isShowing())
				mAlertDialog.show();
			else
				showNameDialo();
		}else{
			showAddQRCode(mHaichUserList.get(position));
		}
	}
	
	/**
	 * Created as a field, this Handler posts to the looper of the thread that builds the activity.
	 * Codes 1 and 2 report an add, 3 the end of a list batch, and 4 and 5 a delete.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtils.show(HaichUserManagermentActivity.this,getString(R.string.TianJiaChengGong),Toast.LENGTH_SHORT );	
				// Clearing before the new request keeps the refreshed list from holding both old
				// and new entries.
				mHaichUserList.clear();
				CPPPPChannelManagement.getInstance().getHaichUserList(mDeviceInfo.UID);
				Intent intent = new Intent(HaichUserManagermentActivity.this,NewUserInvitationActivity.class);
				intent.putExtra("haichiNVR", true);
				intent.putExtra("nikeName", gatewayNewName);
				// The password goes under the key "gatewayNewName" and the name under "nikeName",
				// the same keys showAddQRCode uses.
				intent.putExtra("gatewayNewName", pwd);
				intent.putExtra("dev_uid", mDeviceInfo.UID);
				startActivity(intent);
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
				break;
			case 2:
				ToastUtils.show(HaichUserManagermentActivity.this,getString(R.string.TianJiaShiBai),Toast.LENGTH_SHORT );	
				break;
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();

				}
				// The adapter receives the same list object that the callback keeps filling and
				// this handler clears.
				mUserOnlineUserManagerAdapter.setData(mHaichUserList);
				
				break;
			case 4:
				ToastUtils.show(HaichUserManagermentActivity.this,getString(R.string.ShanChuChengGong),Toast.LENGTH_SHORT );	
				mHaichUserList.clear();
				CPPPPChannelManagement.getInstance().getHaichUserList(mDeviceInfo.UID);
				break;
			case 5:
				ToastUtils.show(HaichUserManagermentActivity.this,getString(R.string.ShanChuShiBai),Toast.LENGTH_SHORT );	
				break;
			}
		}
		
	};
	/**
	 * Opens the invitation screen for an existing user from its stored name and password, and also
	 * closes any new-user dialog so it is not left open behind it.
	 */
	public void showAddQRCode(HaichUserBean bean) {
		Intent intent = new Intent(HaichUserManagermentActivity.this,
				NewUserInvitationActivity.class);
		intent.putExtra("haichiNVR", true);
		intent.putExtra("nikeName", bean.name);
		intent.putExtra("gatewayNewName",bean.pwd);
		intent.putExtra("dev_uid",  mDeviceInfo.UID);
		startActivity(intent);
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}
	
}
