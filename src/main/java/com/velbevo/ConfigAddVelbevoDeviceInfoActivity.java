/*
 * Collects a name and password for one device, named by a scanned UID or a LAN search result, and
 * registers it through the account service or in the local database. onCreate reads the add type,
 * the cleaned scanned UID and an optional deviceInfo, and initView binds the form. The next button
 * fills in a default name, checks the UID length and calls addDeviceToLocalDB, whose success path
 * ends in goNext returning db_id with result code 1114.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.LanSerchNVRResult;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.DeviceTypeName;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.MyHttpThread;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;

public class ConfigAddVelbevoDeviceInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/* Head Part */
	private ImageView back;
	private TextView title; 
	/**
	 * Stays -1 when the intent has no ADDTYPE_CONFIG_STR; 0xff00 selects the model-name default,
	 * and 1 gives salecode 0 when saving.
	 */
	private int addType = -1;
	/* Content Part */
	private String scanResult;
	private EditText device_name_edit, device_pwd_edit;
	private TextView camera_reset_next;
	private String device_name;
	private String device_pwd;
	private long db_id;

	private int faceDirection=-1;
	private boolean isVRmode=false;
	private int enterTyp=-1;

	private LanSerchNVRResult deviceInfo;
	private boolean hasAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velbevo_device_add_activity);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		enterTyp = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		scanResult = getIntent().getStringExtra("SCANRESULT_STR");
		// The UID is cleaned on arrival; later calls apply dealUIDData again to the already
		// cleaned value.
		scanResult = StringUtils.dealUIDData(scanResult);
		hasAdd = getIntent().getBooleanExtra("hasAdd", false);
		Bundle b = getIntent().getExtras();
		// Extras must be non-null, since b is used directly; deviceInfo2 is optional.
		deviceInfo = (LanSerchNVRResult) b.getSerializable("deviceInfo2");
		// If the int extra is missing, getIntExtra returned -1 and b.getInt falls back to 0 for
		// the same key, so addType ends up 0 and hasAdd false.
		if(addType==-1){
			addType = b.getInt("ADDTYPE_CONFIG_STR");
			hasAdd = b.getBoolean("hasAdd");
		}
		initView();
	}

	private void initView() {
		/* Head Part */
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.TianJiaSheBei));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		device_name_edit = (EditText) findViewById(R.id.device_name_edit);
		device_pwd_edit = (EditText) findViewById(R.id.device_pwd_edit);
		camera_reset_next=(TextView) findViewById(R.id.camera_reset_next);
		camera_reset_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_reset_next:

			device_name = device_name_edit.getText().toString();
			device_pwd = device_pwd_edit.getText().toString();
			// Only the password is required; an empty name is filled in below.
			if(StringUtils.isEmpty(device_pwd)){
				this.showToast(R.string.QingShuRuMiMa);
				break;
			}
			// A search result's UID takes priority over the scanned one for naming and for the
			// length check.
			String uid="";
			if(deviceInfo!=null){
				uid = StringUtils.dealUIDData(deviceInfo.UID);
			}else{
				uid = StringUtils.dealUIDData(scanResult);
			}
			// The default name is the label plus the first three UID characters with no space. For
			// example, addType 0xff00 and UID "ABCDEFGHIJK" give the model name followed by "ABC".
			// A length above 4 keeps substring(0, 3) in range.
			if(StringUtils.isEmpty(device_name) && uid.length()>4  ){
				if(addType==0xff00){
					device_name = DeviceTypeName.getDeviceModeName(AddDeviceDrawableHelper.getDeviceMode())+uid.substring(0, 3);

				}else{
					device_name = this.getString(R.string.LuXiangJi)+uid.substring(0, 3);
				}
			}
			// UIDs of 10 characters or fewer are dropped silently: no message is shown and nothing
			// is saved.
			if(uid.length()>10){
				addDeviceToLocalDB();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.left_ll:
			finish();
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Passes a 1114 result for request 1113 on to this screen's caller and closes.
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

		// Checked before the duplicate test; with VR on and no direction chosen, only the message
		// appears and the screen stays open.
		if(isVRmode&&faceDirection==-1){
			this.getHelper().showMessage(R.string.QingXuanZeSheXiangJiAZFX);
		}else

		if (!isExist) {
			if (deviceInfo == null) {
				//quick Add
				if(MainCameraFragment.loginUserUI()){
					// Logged-in users register through EyedotRegisteredUtil.addDevice in the
					// started thread and get the result back on the UI thread; otherwise the
					// record goes straight to DatabaseManager.
					new MyHttpThread(){
						@Override
						public void doWork() {
							final boolean isSuccess=EyedotRegisteredUtil.addDevice(StringUtils.dealUIDData(scanResult), device_pwd, device_name);
							ConfigAddVelbevoDeviceInfoActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(isSuccess){
										// On success the UID is added as a notification tag before
										// goNext closes the screen; on failure errorMsg reports
										// the error code and the screen stays open.
										NotificationTagManager.getInstance().addTag(StringUtils.dealUIDData(scanResult));
										Toast.makeText(ConfigAddVelbevoDeviceInfoActivity.this,
												ConfigAddVelbevoDeviceInfoActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(),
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
					DatabaseManager db = new DatabaseManager(ConfigAddVelbevoDeviceInfoActivity.this);
					// Quick add stores zero for the channel count and AP flag; salecode is 0 only
					// for addType 1.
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
							0,// isAp
							4,// wifi set No
							addType==1?0:1,// salecode  
							faceDirection,
							isVRmode?1:0
							);
					NotificationTagManager.getInstance().addTag(StringUtils.dealUIDData(scanResult));
					goNext();
				} 
			}
			else {// advanced Add
				// Advanced add uses deviceInfo.UID and, in the local record, the channel count and
				// AP flag from the search.
				if(MainCameraFragment.loginUserUI()){
					new MyHttpThread(){ 
						@Override
						public void doWork() {
							final boolean isSuccess=EyedotRegisteredUtil.addDevice(deviceInfo.UID, device_pwd, device_name);
							ConfigAddVelbevoDeviceInfoActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(isSuccess){
										NotificationTagManager.getInstance().addTag(deviceInfo.UID);
										Toast.makeText(ConfigAddVelbevoDeviceInfoActivity.this,
												ConfigAddVelbevoDeviceInfoActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(),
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

					DatabaseManager db = new DatabaseManager(ConfigAddVelbevoDeviceInfoActivity.this);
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
					NotificationTagManager.getInstance().addTag(deviceInfo.UID);
					goNext();
				} 
			}
		}
		else { 
			// A duplicate returns 1114 with an empty intent, so no db_id extra reaches the caller.
			this.getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
			setResult(1114, new Intent());
			finish();
		}
	}
	/**
	 * Shows the success toast, sets add_mycamera and returns db_id, which stays 0 on the account
	 * path because only the local branch assigns it.
	 */
	public void goNext(){
		Toast.makeText(ConfigAddVelbevoDeviceInfoActivity.this,
				ConfigAddVelbevoDeviceInfoActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(),
				Toast.LENGTH_SHORT).show();
		UbiaApplication.add_mycamera = true;
		Intent returnIntent = new Intent();
		returnIntent.putExtra("db_id", db_id);
		setResult(1114,returnIntent); 
		finish();
	}

}
