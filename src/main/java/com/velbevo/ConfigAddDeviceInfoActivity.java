/*
 * Collects a name and password for a device found by QR scan or LAN search, and registers it
 * either through the account service or in the local database. onCreate reads the scanned UID, the
 * add type and an optional LanSerchNVRResult from the intent, and initView builds the form and
 * pre-fills the name through setDeviceName. onClick routes every tap: it toggles the NVR, VR and
 * face-direction state and, on the finish button, reads the fields and calls addDeviceToLocalDB. A
 * successful add and a duplicate both finish with result code 1114, the same code onActivityResult
 * forwards for request 1113.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.LanSerchNVRResult;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.DeviceTypeName;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.MyHttpThread;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;

public class ConfigAddDeviceInfoActivity extends BaseActivity implements
		View.OnClickListener { 
	/* Head Part */
	private ImageView back;
	private TextView title;
	private RelativeLayout title_rel; 
	private View title_line;
	/**
	 * Read from the intent; 1 selects the LuXiangJi naming and a salecode of 0, and 0xff00 enables
	 * the face-direction and VR controls. On version "13" it is rewritten from isNVR before
	 * saving.
	 */
	private int addType = -1;
	/* Content Part */
	private String scanResult;
	private EditText login_camera_name_et;
	private EditTextDrawable login_pwd_et2;
	private TextView selectuid_tv;
	private ImageView camera_login_uid_delete2;
	private RelativeLayout nvr_rel;
	private CheckBox nvr_radiobtn;
	/* End Content Part */
	private RelativeLayout pwd_rel;
	private ImageView ipc_nvr_img;
	private ImageView device_pwd_div ;
	private TextView device_name2;
	private Button finish_bt;
	private String name ="admin";
	private String pwd ="admin"; 
	private String device_name;
	private String device_pwd;
	/**
	 * Set only by an advanced LAN search; when non-null, its UID replaces the scanned one and its
	 * channel count and AP flag go into the local record.
	 */
	private LanSerchNVRResult deviceInfo;
	private boolean hasAdd ;
	private long db_id;

	private ImageView face_down_iv;
	private ImageView face_horizon_iv;
	private ImageView vrmode_mark_iv;
	/**
	 * Stays -1 until a direction is tapped; onClick sets 4 for horizontal and 2 for downward, and
	 * both the saved record and the VR guard read it.
	 */
	private int faceDirection=-1;
	/**
	 * While true, addDeviceToLocalDB refuses to go on until faceDirection has been chosen.
	 */
	private boolean isVRmode=false;
	private LinearLayout vrmode_mark_change_ll;
	/**
	 * Toggled by the NVR switch; read when the name is rebuilt and, on version "13", to rewrite
	 * addType before saving.
	 */
	private boolean isNVR;
	private String nickName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same version check is repeated in initView and addDeviceToLocalDB, so all three must
		// agree on which layout and behaviour apply.
		if(UbiaApplication.getInstance().getVersionNameSub().equals("13") ){
			setContentView(R.layout.keerper_add_device_login_camera);
		}else{
			setContentView(R.layout.activity_add_device_login_camera);
		} 
		// SCANRESULT_STR must be present, since toUpperCase is called on the extra directly and a
		// missing value throws here.
		scanResult = getIntent().getStringExtra("SCANRESULT_STR").toUpperCase();
		hasAdd = getIntent().getBooleanExtra("hasAdd", false);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		// getExtras is non-null whenever SCANRESULT_STR was passed; deviceInfo2 is optional, and
		// deviceInfo then stays null.
		deviceInfo = (LanSerchNVRResult) getIntent().getExtras().getSerializable("deviceInfo2");
		initView();
	} 
	private void initView() {
		/* Head Part */
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.SheBeiZaiXian));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);  
		// Only this branch binds and wires the NVR row and switch; otherwise ipc_nvr_img stays
		// null and switchCameraType is reachable only through these listeners.
		if(UbiaApplication.getInstance().getVersionNameSub().equals("13") ){
			title_rel = (RelativeLayout) findViewById(R.id.title_father);
			if(!UIFuntionUtil.isKeeperplus()){
			title_rel
					.setBackgroundColor(getResources().getColor(
							R.color.ap_titile_color));
			}
			title_line = findViewById(R.id.title_line);
			title_line.setVisibility(View.GONE);
			title.setText(R.string.TianJiaSheBei);

			nvr_rel = (RelativeLayout) findViewById(R.id.nvr_rel);
			ipc_nvr_img = (ImageView) findViewById(R.id.ipc_nvr_img);
			ipc_nvr_img.setOnClickListener(this); 
			nvr_rel.setOnClickListener(this);
		}

		selectuid_tv = (TextView) findViewById(R.id.selectuid_tv);
		device_name2 = (TextView) findViewById(R.id.device_name2);
		if(UIFuntionUtil.showHAICHUI()){
			if(addType==1){
			device_name2.setText(R.string.JingShiZhuJiMingCheng);
			} 
		}
		
		/* Content Part */
		login_camera_name_et = (EditText) findViewById(R.id.login_camera_name_et);
		login_pwd_et2 = (EditTextDrawable) findViewById(R.id.login_pwd_et2);
		finish_bt = (Button) findViewById(R.id.finish_bt); 
		selectuid_tv.setText(scanResult);
		login_camera_name_et.setText(name);
		finish_bt.setText(R.string.XiaYiBu);
		finish_bt.setOnClickListener(this);
        pwd_rel=(RelativeLayout)findViewById(R.id.pwd_rel); 
        device_pwd_div =(ImageView)findViewById(R.id.device_pwd_div);
        device_pwd_div.setVisibility(View.GONE);
        findViewById(R.id.left_ll).setOnClickListener(this); 
        findViewById(R.id.device_name_div).setVisibility(View.GONE);
        findViewById(R.id.device_name_div2).setVisibility(View.VISIBLE);
        pwd_rel.setVisibility(View.VISIBLE);
        login_pwd_et2.setText(pwd); 
        device_pwd_div.setVisibility(View.VISIBLE);
        finish_bt.setText(R.string.WanCheng);
        findViewById(R.id.device_name_div).setVisibility(View.VISIBLE);
        findViewById(R.id.device_name_div2).setVisibility(View.GONE);
        PasswordUnSeeUtil pu = new PasswordUnSeeUtil(this, login_pwd_et2); 
    	pu.pwdUnSee(R.drawable.add_icon_seen_press,R.drawable.add_icon_seen);
    	// Runs after the fields are bound and pre-filled, so the generated name replaces the
    	// "admin" text set just above.
    	setDeviceName(AddDeviceDrawableHelper.getDeviceMode());
    
    	//vr mode
    	if(addType==0xff00){
    		face_horizon_iv = (ImageView) findViewById(R.id.face_horizon_iv);
    		face_down_iv = (ImageView) findViewById(R.id.face_down_iv);
    		vrmode_mark_iv = (ImageView) findViewById(R.id.vrmode_mark_iv);
    		vrmode_mark_change_ll = (LinearLayout) findViewById(R.id.vrmode_mark_change_ll);
    		findViewById(R.id.face_down_ll).setOnClickListener(this);
    		findViewById(R.id.face_horizon_ll).setOnClickListener(this);
    		findViewById(R.id.face_down_iv).setOnClickListener(this);
    		findViewById(R.id.face_horizon_iv).setOnClickListener(this);
    		findViewById(R.id.vrmode_mark_change_rl).setOnClickListener(this);
    		findViewById(R.id.vrmode_mark_change_rl).setVisibility(View.VISIBLE);
    		findViewById(R.id.vrmode_mark_change_ll).setVisibility(View.VISIBLE);
    		findViewById(R.id.vrmode_mark_change_rl).setVisibility(View.GONE);
    		findViewById(R.id.vrmode_mark_change_ll).setVisibility(View.GONE);
    		// Syncs the icons with the starting state: faceDirection is -1, so neither image
    		// changes, and isVRmode is false, so the switch shows off and the direction row is
    		// hidden.
    		switchFaceDirection();
    		switchVRmode();
    	}else{
    		findViewById(R.id.vrmode_mark_change_rl).setVisibility(View.GONE);
    		findViewById(R.id.vrmode_mark_change_ll).setVisibility(View.GONE);
    	}
    }


	/**
	 * Builds the name from a label plus the first three UID characters cut by
	 * StringUtils.substring. With deviceInfo present, the isNVR and iscamera checks come before
	 * the addType branch, so that branch sets the final text: addType 1 gives the LuXiangJi label,
	 * and any other value gives the DeviceTypeName model name. The UID label shows deviceInfo.UID
	 * in that case and scanResult otherwise.
	 */
	private void setDeviceName(String deviceMode) {
		String devicename=DeviceTypeName.getDeviceModeName(deviceMode);
		if(deviceInfo!=null){//advanced lan Search
			if(deviceInfo.isNVR){
				login_camera_name_et.setText(getString(R.string.LuXiangJi)+" "+StringUtils.substring(deviceInfo.UID, 0, 3));
	    	}
			if(deviceInfo.iscamera){
	    		login_camera_name_et.setText(devicename+" "+StringUtils.substring(deviceInfo.UID, 0, 3));
	    	}
			if(addType==1){//nvr
				login_camera_name_et.setText(getString(R.string.LuXiangJi)+" "+StringUtils.substring(deviceInfo.UID, 0, 3));
			}else{
				login_camera_name_et.setText(devicename+" "+StringUtils.substring(deviceInfo.UID, 0, 3));
			}
			selectuid_tv.setText(deviceInfo.UID);
		}else{//simple lan Search  || QRCode 
			if(addType==1){//nvr
				login_camera_name_et.setText(getString(R.string.LuXiangJi)+" "+StringUtils.substring(scanResult, 0, 3));
			}else{
				login_camera_name_et.setText(devicename+" "+StringUtils.substring(scanResult, 0, 3));
			}
			selectuid_tv.setText(scanResult);
		} 
	}
	 /**
	  * Sets the two direction icons from faceDirection: 2 highlights the downward one, 4 the
	  * horizontal one, and any other value, such as the starting -1, leaves both images as they
	  * are.
	  */
	 protected void switchFaceDirection() {
		 if(2 == faceDirection){ 
			 face_down_iv.setImageResource(R.drawable.facedown_on);
			 face_horizon_iv.setImageResource(R.drawable.facefront);
		 } else if(4 == faceDirection) { 
			 face_down_iv.setImageResource(R.drawable.facedown);
			 face_horizon_iv.setImageResource(R.drawable.facefront_on);
		 } 
	 }
	 
	 /**
	  * Refreshes the switch image and rebuilds the name from scanResult, so a name the user typed
	  * is replaced on each toggle. When isSineojiName holds, the switch stays off and the name
	  * takes a fixed literal prefix, whatever isNVR is.
	  */
	 public void switchCameraType() {
		 if(UIFuntionUtil.isSineojiName()){
			 ipc_nvr_img.setImageResource(R.drawable.setting_switch_off); 
			 ipc_nvr_img.setImageResource(R.drawable.setting_switch_off);
			 login_camera_name_et.setText("Sineoji"+StringUtils.substring(scanResult, 0, 3));

		 }else{

			 if(isNVR){
				 login_camera_name_et.setText(getString(R.string.LuXiangJi)+" "+StringUtils.substring(scanResult, 0, 3));
				 ipc_nvr_img.setImageResource(R.drawable.setting_switch_on); 
				 ipc_nvr_img.setImageResource(R.drawable.setting_switch_on); 
			 }else{

				 ipc_nvr_img.setImageResource(R.drawable.setting_switch_off); 
				 ipc_nvr_img.setImageResource(R.drawable.setting_switch_off);

				 login_camera_name_et.setText(getString(R.string.SheXiangJi)+" "+StringUtils.substring(scanResult, 0, 3));
			 }
		 } 
	 }
	 
	 /**
	  * Shows the VR switch state and shows the direction row only while VR mode is on.
	  */
	 protected void switchVRmode() {
		if(isVRmode){
			vrmode_mark_iv.setImageResource(R.drawable.setting_switch_on);
			vrmode_mark_iv.setImageResource(R.drawable.setting_switch_on);
		} else {
			vrmode_mark_iv.setImageResource(R.drawable.setting_switch_off);
			vrmode_mark_iv.setImageResource(R.drawable.setting_switch_off);
		}
		if(isVRmode){
			vrmode_mark_change_ll.setVisibility(View.VISIBLE);
		} else {
			vrmode_mark_change_ll.setVisibility(View.GONE);
		}
	}
	 
	@Override
	public void onClick(View v) {
		// Each pair of cases covers a row and its icon, so tapping either one has the same effect.
		switch (v.getId()) {
		case  R.id.vrmode_mark_change_rl:
		case  R.id.vrmode_mark_iv:
			isVRmode=isVRmode?false:true;
			switchVRmode();
			break;
		case  R.id.nvr_rel:
		case  R.id.ipc_nvr_img:
			// Flips the flag; the name and switch image then follow from switchCameraType.
			isNVR=isNVR?false:true;
			switchCameraType();
			break;
		case R.id.face_horizon_ll:
		case R.id.face_horizon_iv:
			faceDirection=4;
			switchFaceDirection();
			break; 
		case R.id.face_down_ll:
		case R.id.face_down_iv:
			faceDirection=2;
			switchFaceDirection();
			break;
		case R.id.finish_bt:
			// The fields are read here, before addDeviceToLocalDB, so text it later writes into
			// the name field does not change what is saved.
			device_name = login_camera_name_et.getText().toString();
			device_pwd = login_pwd_et2.getText().toString();
			// Both fields must be non-empty; otherwise a toast asks for the missing details and
			// nothing is saved.
			if(!StringUtils.isEmpty(device_name)&&!StringUtils.isEmpty(device_pwd)){ 
			addDeviceToLocalDB();
			}else{
				this.showToast(R.string.QingWanShanPeiZhiXinX);
			} 
			break;
		case R.id.left_ll:
			finish();
			break; 
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Passes a 1114 result for request 1113 unchanged to this screen's caller and closes, so
		// the caller sees the same code as for a direct add.
		if(requestCode==1113){ 
			if(resultCode==1114){ 
				setResult(1114, data);
				finish();
			}
		}
	} 
	/* Add a device to the localDB */
	private void addDeviceToLocalDB() {

		boolean isExist = false;
		// A non-null result from getLoaclDevice for the cleaned scanResult counts as already
		// added.
		if(MainCameraFragment.getLoaclDevice(StringUtils.dealUIDData(scanResult))!=null){
			isExist = true;
		} 
		// This check comes first: with VR on and no direction chosen, only a message is shown and
		// the screen stays open, even for a duplicate.
		if(isVRmode&&faceDirection==-1){
			this.getHelper().showMessage(R.string.QingXuanZeSheXiangJiAZFX);
		} else
		if (isExist) {
			// A duplicate still returns 1114, but with an empty intent, so the caller gets no
			// db_id extra.
			this.getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
			setResult(1114, new Intent());
			finish();
		} else{  
			// On version "13", addType comes from the NVR switch (1 for NVR, 0xff00 otherwise)
			// before salecode reads it; setDeviceName then only refreshes the displayed name.
			if(UbiaApplication.getInstance().getVersionNameSub().equals("13") ){
				if(isNVR){
					addType = 1;
				} else {
					addType = 0xff00;
				}
				setDeviceName(AddDeviceDrawableHelper.getDeviceMode());
			} 
			if (deviceInfo == null) {
				//quick Add
				if(MainCameraFragment.loginUserUI()){
					// Logged-in users register through EyedotRegisteredUtil.addDevice inside the
					// started thread's doWork; otherwise the record is written straight to
					// DatabaseManager.
					new MyHttpThread(){
						@Override
						public void doWork() {
							final boolean isSuccess = EyedotRegisteredUtil.addDevice(StringUtils.dealUIDData(scanResult), device_pwd, device_name);
							// The result is posted back with runOnUiThread so the toast and
							// goNext's finish run on the UI thread; on failure errorMsg reports
							// EyedotRegisteredUtil.errorCode and the screen stays open.
							ConfigAddDeviceInfoActivity.this.runOnUiThread(new Runnable() { 
								@Override
								public void run() {
									if(isSuccess){
										MiPushClient.setUserAccount(ConfigAddDeviceInfoActivity.this,StringUtils.dealUIDData(scanResult), null);
										Toast.makeText(ConfigAddDeviceInfoActivity.this,
												ConfigAddDeviceInfoActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(),
												Toast.LENGTH_SHORT).show();
										goNext();
									}else{
										UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
									}
								}
							});
						}
					}.start();
				}else{
					DatabaseManager db = new DatabaseManager(ConfigAddDeviceInfoActivity.this);
					// Quick add stores zero for the channel count and AP flag; salecode is 0 for
					// addType 1 and 1 for any other type, so 0xff00 gives 1.
					db_id = db.addDevice(device_name, 
							StringUtils.dealUIDData(scanResult), //UID
							"", // ip is "";
							"", // type is "";
							"admin", // name
							device_pwd, // pwd
							3, // level
							0, // headindex
							0, // camera_id
							0, // nvrmax channel
							0, // isAp
							4,// wifi set No
							addType==1?0:1,// salecode
							faceDirection,
							isVRmode?1:0
							);
					// The cleaned UID is set as the push account before goNext returns db_id to
					// the caller.
					MiPushClient.setUserAccount(ConfigAddDeviceInfoActivity.this,StringUtils.dealUIDData(scanResult), null);
					goNext();
					}
			}
			else {// advanced Add
				// Same two paths as quick add, but using deviceInfo.UID and, in the local record,
				// the channel count and AP flag reported by the search.
				if(MainCameraFragment.loginUserUI()){
					new MyHttpThread(){ 
						@Override
						public void doWork() {
							final boolean isSuccess=EyedotRegisteredUtil.addDevice(deviceInfo.UID, device_pwd, device_name);
							ConfigAddDeviceInfoActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
										if(isSuccess){
											MiPushClient.setUserAccount(ConfigAddDeviceInfoActivity.this, deviceInfo.UID, null);  
											Toast.makeText(ConfigAddDeviceInfoActivity.this,
													ConfigAddDeviceInfoActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(),
													Toast.LENGTH_SHORT).show();
											goNext();
										}else{
											UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
										}
									}
							});
						}
					}.start();
				}else{
					DatabaseManager db = new DatabaseManager(ConfigAddDeviceInfoActivity.this);
					db_id = db.addDevice(device_name, 
							deviceInfo.UID, //UID
							"", // ip is "";
							"", // type is "";
							"admin", // name
							device_pwd, // pwd
							3, // level
							0, // headindex
							0, // camera_id
							deviceInfo.getDwSupportMaxChannelNs(),
							deviceInfo.getFgSupportApMode(),//add for Ap   
							4,// wifi set No
							addType==1?0:1,// salecode
							faceDirection,
							isVRmode?1:0
							);
					MiPushClient.setUserAccount(ConfigAddDeviceInfoActivity.this,deviceInfo.UID, null);
					goNext();
				}
			
			}
		}
	} 
	/**
	 * Ends a successful add: shows the success toast, sets UbiaApplication.add_mycamera and
	 * returns db_id under result code 1114. Only the local-database branch assigns db_id, so on
	 * the account path the extra is 0.
	 */
	public void goNext(){
		Toast.makeText(ConfigAddDeviceInfoActivity.this,
				ConfigAddDeviceInfoActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(),
				Toast.LENGTH_SHORT).show();
		UbiaApplication.add_mycamera = true;

		Intent returnIntent = new Intent();
		returnIntent.putExtra("db_id", db_id);
		setResult(1114,returnIntent); 
		finish();
	}

}
