/*
 * Takes a security password for one camera and, once the device accepts it, turns the camera's
 * privacy mode off and closes. When PasswordView reports the input is finished, the typed password
 * goes to checkSecurityPassword for the device. Each onResume registers a LoginDeviceCallback with
 * LoginDeviceCallback_Manager. The callback turns each result into a message code for mHandler,
 * which shows toasts or acts on the main thread.
 */
package com.sylato;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.LoginDeviceCallback_Manager;
import com.sylato.manager.callbackif.LoginDeviceCallback;
import com.sylato.util.ToastUtils;
import com.sylato.widget.PasswordView;
import com.wise.brasalix.R;

//隐私保护输入密码界面
public class PrivacyPwdActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	private DeviceInfo mDeviceInfo;
	private PasswordView privacy_pwd_view;
	private boolean isPrivateMode;//是否是隐藏模式
	private boolean isCheckPwdSuccess;//是否成功校验密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_pwd2);
		// The launching intent must carry a DeviceInfo under "deviceInfo", since the password
		// check and setPrivateMode both read its UID.
		mDeviceInfo=(DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		initView();
		
	}

	public void initView(){
		back=(ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setOnClickListener(this);
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.ShuRuMiMa);
		back.setVisibility(View.VISIBLE);
		RelativeLayout pwd_rel=(RelativeLayout) findViewById(R.id.pwd_rel);
		pwd_rel.setBackgroundColor(getResources().getColor(R.color.bt_bg));
		privacy_pwd_view=(PasswordView) findViewById(R.id.privacy_pwd_view);
		privacy_pwd_view.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
			
			@Override
			public void inputFinish() {
				//输入完密码，向设备发送指令，判断用户是否输入的密码正确
				CPPPPIPCChannelManagement.getInstance().checkSecurityPassword(mDeviceInfo.UID,privacy_pwd_view.getStrPassword());
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so that this screen receives the password results while it is
		// in front.
		setPrivacyPwdCallback();
	}

	public void setPrivacyPwdCallback(){
		LoginDeviceCallback_Manager.getInstance().setmCallback(new LoginDeviceCallback() {
			
			@Override
			public void resetPrivateModePassword(String UID, boolean ret) {
				if(ret){
					mHandler.sendEmptyMessage(998);
				}else{
					mHandler.sendEmptyMessage(997);
				}
			}
			
			@Override
			public void CallBack_SetNewSecurityPassword(String UID, boolean ret) {
				if(ret){
					mHandler.sendEmptyMessage(998);
				}else{
					mHandler.sendEmptyMessage(997);
				}
			}
			
			@Override
			public void charmPassword(String UID, boolean ret) {
				// Records the outcome in isCheckPwdSuccess; code 990 leads to privacy mode being
				// switched off, and 1111 shows the wrong-password toast.
				if(ret){
					isCheckPwdSuccess=true;
					mHandler.sendEmptyMessage(990);
				}else{
					isCheckPwdSuccess=false;
					mHandler.sendEmptyMessage(1111);
				}
			}

			@Override
			public void checkPrivateModePassword(String uid, int result,
					boolean success) {
				
			}
		});
	}
	
	
	
	
	
	/**
	 * Carries callback results onto the thread that built the activity. Codes 998 and 997 report a
	 * password change, 1111 a wrong password, and 990 an accepted password.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 998://   密码修改成功	  
				ToastUtils.showShort(PrivacyPwdActivity.this, R.string.MiMaXiuGaiChengGong);
				break;
			case 997://  密码修改失败	
				ToastUtils.showShort(PrivacyPwdActivity.this, R.string.MiMaXiuGaiShiBai);
			break;
			case 1111:
			//密码错误	
				ToastUtils.showShort(PrivacyPwdActivity.this, R.string.MiMaCuoWu);
				break;
				
			case 990:
				// Clearing the flag first makes setPrivacyModeSwitch send mode 0, which turns
				// privacy off, before the screen closes.
				isPrivateMode=false;
				setPrivacyModeSwitch();
				finish();
				
				break;
			default:
				break;
			}
		};
	};
	

	// 设置隐私保护开关
		private void setPrivacyModeSwitch(){
				// Maps the flag to the mode value sent to the device: 2 when it is true and 0 when
				// it is false.
				if(isPrivateMode){
					CPPPPIPCChannelManagement.getInstance().setPrivateMode(mDeviceInfo.UID, 2);//开启隐私模式
				}else{
					CPPPPIPCChannelManagement.getInstance().setPrivateMode(mDeviceInfo.UID, 0);//关闭隐私模式
				}
		}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
