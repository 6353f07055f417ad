/*
 * Runs the last step of adding a camera: the user types a new password, the activity opens a
 * peer-to-peer session to the device, and once the session reports status 2 it asks the device to
 * replace its current password with the new one. Status events reach callBackMessageNotify and are
 * reposted to PPPPMsgHandler, which sets the password, retries, logs in again or gives up. The
 * password result comes back through CallBack_SetNewPasswordParamCallback into mHandler. On
 * success addDeviceToLocalDB registers the device on the server or in the local database, and
 * goNext returns result 1114. Message 3333, sent 8 seconds after each connect attempt, opens a
 * popup offering force-add or reconnect. addType picks the manager: 1 uses channelManagement, any
 * other value channelIpcManagement.
 */
package com.sylato;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.LanSerchNVRResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyNewProgressBar;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers itself as both play interface and system-parameter callback on the channel managers.
 * Of the bridge callbacks, only callBackMessageNotify and CallBack_SetNewPasswordParamCallback do
 * any work.
 */
public class AddDeivceLoginCameraActivity extends BaseActivity implements View.OnClickListener,
													BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {
	/**
	 * Bundle keys under which callBackMessageNotify packs the device id and the status parameter
	 * for PPPPMsgHandler.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	private static String TAG = "AddDeivceLoginCameraActivity";
	/**
	 * Process-wide manager singletons; StartPPPP uses one or the other depending on addType, and
	 * onDestroy detaches this activity from both.
	 */
	private CPPPPChannelManagement channelManagement=CPPPPChannelManagement.getInstance();
	private CPPPPIPCChannelManagement channelIpcManagement=CPPPPIPCChannelManagement.getInstance();
	private EditText login_account_et;
	private EditTextDrawable login_pwd_et;
	private ImageView back;
	private TextView title;
	private TextView selectuid_tv;
	private EditText login_camera_name_et;
	private String loginAccount;
	private String loginPwd;
	private String cameraUid;
	private String cameraName;
	/**
	 * When true, onCreate plays a one-shot connection sound.
	 */
	private boolean isOne = false;
	MediaPlayer alarmAudio;
	private TextView device_indicate;
	private LinearLayout root_ll2;
	private String device_name;
	private String device_uid;
	private String device_pwd;
	private String device_nickname;
	private TextView camera_init_pwd;
	/**
	 * Stays -1 only until onCreate reads it; if the primary extra is missing, a second bundle key
	 * is used.
	 */
	private int addType = -1;
	/**
	 * When non-null, its UID, channel count and AP-mode value are used in registration instead of
	 * device_uid.
	 */
	private LanSerchNVRResult deviceInfo;
	/**
	 * Counts password-success messages so the device is added once even if success is reported
	 * more than once.
	 */
	private int count = 0;
	/**
	 * Row id returned by the local database insert and handed back to the caller in goNext.
	 */
	private long db_id;
	private boolean forceAdd = false;
	private ImageView face_horizon_iv,face_down_iv;
	/**
	 * 2 selects the face-down option and 4 the horizontal one; -1 means neither has been chosen.
	 */
	int faceDirection = -1;
	private boolean isVRmode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_login_camera);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		device_uid = getIntent().getStringExtra("device_uid");
		device_name = getIntent().getStringExtra("device_name");
		device_pwd = getIntent().getStringExtra("device_pwd");
		device_nickname = getIntent().getStringExtra("device_nickname");
		faceDirection = getIntent().getIntExtra("faceDirection", -1);
		isVRmode = getIntent().getBooleanExtra("isVRmode", false);
		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null here, because it is dereferenced with no check.
		deviceInfo = (LanSerchNVRResult) bundle.getSerializable("deviceInfo2");
		if(addType == -1){
			addType = bundle.getInt("ENTERCONFIGWAY_CONFIG_STR");
		}
		cameraUid = getIntent().getStringExtra("cameraUid");
		isOne = getIntent().getBooleanExtra("isOne", false);
		initView();
		if (isOne) {
			// The chime language is chosen by the app's region setting; looping is off, so it
			// plays once.
			if(UbiaApplication.isChinaSetting()){
				alarmAudio = MediaPlayer.create(this, R.raw.connection_successful_ch2);
			}else{
				alarmAudio = MediaPlayer.create(this, R.raw.connection_successful);
			}
			alarmAudio.setLooping(false);
			alarmAudio.start();
		}
		face_horizon_iv = (ImageView) this.findViewById(R.id.face_horizon_iv);
		face_down_iv = (ImageView) this.findViewById(R.id.face_down_iv);
		// The row and its icon both listen, so tapping either one sets the direction.
		this.findViewById(R.id.face_down_ll).setOnClickListener(this);
		this.findViewById(R.id.face_horizon_ll).setOnClickListener(this);
		this.findViewById(R.id.face_down_iv).setOnClickListener(this);
		this.findViewById(R.id.face_horizon_iv).setOnClickListener(this);
		// Applies the direction passed in the intent, so a value chosen earlier shows as selected.
		switchFaceDirection();
	}
	
	/**
	 * Only 2 and 4 change the images; any other value, such as the initial -1, leaves the layout's
	 * default icons.
	 */
	protected void switchFaceDirection() {
		if(2== faceDirection){
			face_down_iv.setImageResource(R.drawable.facedown_on);
			face_horizon_iv.setImageResource(R.drawable.facefront);
		}else if(4 == faceDirection){
			face_down_iv.setImageResource(R.drawable.facedown);
			face_horizon_iv.setImageResource(R.drawable.facefront_on);
		}
	}

	/**
	 * Created anew on every showPopWindow call; onDestroy and the give-up path dismiss it if it
	 * exists.
	 */
	private PopupWindow noReciveSoundPopWindow;
	
	/**
	 * Reached from message 3333 when no connected status arrived within 8 seconds. The popup
	 * offers force-add, retry, or an outside tap that also retries.
	 */
	public void showPopWindow() {
		View pview = LayoutInflater.from(this).inflate(R.layout.force_add_device_pop, null);
        noReciveSoundPopWindow = new PopupWindow(pview,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        Button btn_ok = (Button)pview.findViewById(R.id.device_no_connect_add_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//强制添加
				loginPwd = "admin";
				// Cancels any pending watchdog so the popup does not reopen while the device is
				// being added.
				mHandler.removeMessages(3333);
				noReciveSoundPopWindow.dismiss();
				addDeviceToLocalDB();
			}
		});
        Button btn_again = (Button)pview.findViewById(R.id.device_no_connect_try_again);
        btn_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectTimes++ ;
				// connectTimes is never reset, so the progress text shows the total number of
				// manual reconnects made on this screen.
				if(mprogress!=null) mprogress.mTextView.setText(getString(R.string.ZhongXinLianJie) + connectTimes + getString(R.string.Ci));
				mHandler.removeMessages(3333);
				noReciveSoundPopWindow.dismiss();
				// Runs on a worker thread because stopping both sessions and waiting 2 seconds
				// before restarting would otherwise block the UI thread. Both managers are stopped
				// no matter what addType is.
				new Thread(new Runnable() {
					public void run() {
						if(device_uid != null){
							channelManagement.StopPPPP(device_uid);
							channelIpcManagement.StopPPPP(device_uid);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							StartPPPP("admin", device_uid, "admin", device_pwd);
						}
					}
				}).start();
				// Re-arms the 8-second watchdog so the popup comes back if this attempt also stays
				// silent.
				Message msg = mHandler.obtainMessage(3333);
    			mHandler.sendMessageDelayed(msg,1000*8);
			}
		});
        ImageView dismess_outside = (ImageView)pview.findViewById(R.id.dismess_outside);
        dismess_outside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectTimes++ ;
				if(mprogress!=null) mprogress.mTextView.setText(getString(R.string.ZhongXinLianJie) + connectTimes + getString(R.string.Ci));
				mHandler.removeMessages(3333);
				noReciveSoundPopWindow.dismiss();
				// Unlike the retry button, this stops only the manager matching addType, and it
				// stops it on the UI thread; only the 2-second wait and the restart run on the
				// worker thread.
				if(device_uid != null){
					if(addType == 1){
						channelManagement.StopPPPP(device_uid);
					}else{
						channelIpcManagement.StopPPPP(device_uid);
					}
					
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							StartPPPP("admin", device_uid, "admin", device_pwd);
						}
					}).start();
				}
				Message msg = mHandler.obtainMessage(3333);
				mHandler.sendMessageDelayed(msg,1000*8);
			}
		});
        
        // The popup is anchored to root_ll2, so nothing is shown if initView did not find that
        // view.
        if(noReciveSoundPopWindow != null && root_ll2 != null){
        	noReciveSoundPopWindow.showAtLocation(root_ll2,Gravity.CENTER, 0, 0);
        }
	}
	
	@Override
	protected void onDestroy() {
		// Releases the chime player, which exists only when isOne was set.
		if(alarmAudio != null){
			alarmAudio.stop();
			alarmAudio.release();
			alarmAudio = null;
		}
		if(noReciveSoundPopWindow != null){
			noReciveSoundPopWindow.dismiss();
		}
		// Removes pending handler messages so a delayed 3333 cannot open a popup, and 1111/1112
		// cannot add a device or toast, after the activity is gone.
		mHandler.removeMessages(3333);
		mHandler.removeMessages(1111);
		mHandler.removeMessages(1112);
		// Unregisters this activity from both managers so later session events no longer call into
		// it.
		channelIpcManagement.setPlayInterface(null);
		channelManagement.setPlayInterface(null);
		channelManagement.setCallBack_GSetSystemParmCallbackResult(null);
		channelIpcManagement.setCallBack_GSetSystemParmCallbackResult(null);
		super.onDestroy();
	};
	
	/**
	 * Reuses a shared login layout: it hides the UID and name rows, retitles the screen for
	 * changing the initial password, and keeps only the password field active.
	 */
	private void initView() {
		back  = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.XiuGaiChuShiMiMa));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		
		device_indicate = (TextView) findViewById(R.id.device_indicate);
		device_indicate.setText(R.string.NinDeMiMaWeiChuSMMQXGMM);
		findViewById(R.id.device_uid_ll).setVisibility(View.GONE);
		findViewById(R.id.device_uid_div).setVisibility(View.GONE);
		findViewById(R.id.device_name_ll).setVisibility(View.GONE);
		findViewById(R.id.device_name_div).setVisibility(View.GONE);
		root_ll2 = (LinearLayout) findViewById(R.id.root_ll2);
		((TextView)findViewById(R.id.login_pwd)).setText(R.string.XinMiMa);
		findViewById(R.id.finish_bt).setOnClickListener(this);
		login_pwd_et = (EditTextDrawable) findViewById(R.id.login_pwd_et2);
		selectuid_tv = (TextView)findViewById(R.id.selectuid_tv);
		login_camera_name_et = (EditText) findViewById(R.id.login_camera_name_et);
		login_camera_name_et.setVisibility(View.GONE);
		// For addType 65280 the name field, which is hidden anyway, gets the camera icon as its
		// left drawable.
		if(addType == 65280){
			Drawable drawable = getResources().getDrawable(R.drawable.guide_connect_step03_icon_camera);  
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
	        login_camera_name_et.setCompoundDrawables(drawable, null, null, null);
		}
		// deviceInfo's UID takes priority over the cameraUid extra for both the name field and the
		// UID label.
		if(deviceInfo != null){
			login_camera_name_et.setText(StringUtils.substring(deviceInfo.UID, 0 ,3));
			selectuid_tv.setText(deviceInfo.UID);
		}else{
			login_camera_name_et.setText(StringUtils.substring(cameraUid, 0 ,3));
			selectuid_tv.setText(cameraUid);
		}
		
		login_account_et = (EditText) findViewById(R.id.login_account_et);
		findViewById(R.id.camera_login_uid_delete).setOnClickListener(this);
		findViewById(R.id.left_ll).setOnClickListener(this);
		PasswordUnSeeUtil passwordUnSeeUtil = new PasswordUnSeeUtil(this,login_pwd_et);
		passwordUnSeeUtil.pwdUnSee(R.drawable.add_icon_seen_press, R.drawable.add_icon_seen);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_login_uid_delete:
			login_camera_name_et.setText("");
			break;
		// The chosen direction is kept in faceDirection and later stored with the device in the
		// local database.
		case R.id.face_horizon_ll:
		case R.id.face_horizon_iv:
			faceDirection = 4;
			switchFaceDirection();
			break;
		case R.id.face_down_ll:
		case R.id.face_down_iv:
			faceDirection = 2;
			switchFaceDirection();
			break;
		case R.id.finish_bt:
			configureFinish();
			break;
		case R.id.left_ll:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Trimming means a password of only spaces counts as empty. For example, "  " becomes "" and
	 * shows the fill-in toast instead of connecting.
	 */
	private void configureFinish() {
		loginPwd = login_pwd_et.getText().toString().trim();
		if(loginPwd.length() <= 0){
			showToast(R.string.QingWanShanPeiZhiXinX);
		}else{
			loginOk();
		}
	}
	
	/**
	 * Shows a progress dialog created once and reused, opens the session, registers for status
	 * events, then arms the 8-second watchdog.
	 */
	private void loginOk() {
		if(loginPwd.length() == 0){
			getHelper().showMessage(R.string.QingShuRuMiMa);
		}else{
			if(mprogress == null){
				mprogress = new MyNewProgressBar(this);
			}
			mprogress.show();
			// Connects as "admin" with device_pwd, the device's current password from the intent.
			// loginPwd, the new one, is sent only after status 2 arrives.
			StartPPPP(device_nickname, device_uid, "admin", device_pwd);
			channelIpcManagement.setPlayInterface(this);
			channelManagement.setPlayInterface(this);
			Message msg = mHandler.obtainMessage(3333);
			mHandler.sendMessageDelayed(msg,1000*8);
		}
	}
	
	/**
	 * Created as a field, so it runs on the UI thread. 1111 means the password change succeeded,
	 * 1112 that it failed, and 3333 is the connect watchdog.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1111:
				// Trace: the first 1111 takes count from 0 to 1, matches, bumps it to 2 and adds
				// the device. A second 1111 makes it 3 and does nothing.
				count++;
				if(count == 1){
					count++;
					addDeviceToLocalDB();
				}
				break;
			case 1112:
				// A failure is reported only if no success has been counted yet.
				if(count == 0){
					showToast(R.string.MiMaXiuGaiShiBaiTJSBQFWSBHZXTJ);
				} 
				break;
			case 3333:
				showPopWindow();
				break;
			}
		};
	};
	
	/**
	 * 将要添加的设备写入到本地数据库
	 */
	private void addDeviceToLocalDB(){
		// If the UID is already known, only a message is shown; the activity stays open and
		// nothing is written.
		boolean deviceIsExist = MainCameraFragment.getLoaclDevice(device_uid)!= null;
		if(deviceIsExist){
			getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
		}else{
			if(deviceInfo == null){
				// With the logged-in user interface active, the device goes to the server instead
				// of the local database. The network call runs in doWork and its result returns to
				// the UI thread, where the toast and finish must run.
				if(MainCameraFragment.loginUserUI()){
					//新版本登录界面并且为登录状态，将信息提交到服务器
					new MyHttpThread(){
						@Override
						public void doWork() {
							final boolean isSuccess = EyedotRegisteredUtil.addDevice(device_uid, loginPwd, device_nickname);
							AddDeivceLoginCameraActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(isSuccess){
										MiPushClient.setUserAccount(AddDeivceLoginCameraActivity.this, StringUtils.dealUIDData(device_uid), null);
										Toast.makeText(AddDeivceLoginCameraActivity.this, AddDeivceLoginCameraActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(), 0).show(); 
										AddDeivceLoginCameraActivity.this.goNext();
									}else{
										// On failure the server error code is shown and the user
										// stays on this screen, free to try again.
										UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
									}
								}
							});
						}
					}.start();
				}else{
					// Stores user "admin" with the new password. The returned row id is kept in
					// db_id for goNext.
					DatabaseManager DBManager = new DatabaseManager(this);
					db_id = DBManager.addDevice(device_nickname, device_uid, "", "", "admin",
							loginPwd, 3, 0, 0, 0, 0, 4,addType == 1?1:0,faceDirection,isVRmode?1:0);
					// The push account is set to the UID processed by StringUtils.dealUIDData in
					// this branch, but to the raw deviceInfo.UID in the deviceInfo branch.
					MiPushClient.setUserAccount(this, StringUtils.dealUIDData(device_uid), null);
					goNext();
				}
			}else{
				// Same flow as above, but keyed by deviceInfo.UID.
				if(MainCameraFragment.loginUserUI()){
					//新版本登录界面并且为登录状态，将信息提交到服务器
					new MyHttpThread(){
						@Override
						public void doWork() {
							final boolean isSuccess = EyedotRegisteredUtil.addDevice(deviceInfo.UID, loginPwd, device_nickname);
							AddDeivceLoginCameraActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(isSuccess){
										MiPushClient.setUserAccount(AddDeivceLoginCameraActivity.this, deviceInfo.UID, null);
										Toast.makeText(AddDeivceLoginCameraActivity.this, AddDeivceLoginCameraActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(), 0).show(); 
										AddDeivceLoginCameraActivity.this.goNext();
									}else{
										UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
									}
								}
							});
						}
					}.start();
				}else{
					DatabaseManager DBManager = new DatabaseManager(this);
					// This branch also stores the channel count and AP-mode value reported in
					// deviceInfo.
					db_id = DBManager.addDevice(device_nickname, deviceInfo.UID, "", "", "admin",
							loginPwd, 3, 0, 0, deviceInfo.getDwSupportMaxChannelNs(), deviceInfo.getFgSupportApMode(), 4,addType == 1?0:1,faceDirection,isVRmode?1:0);
					MiPushClient.setUserAccount(this, deviceInfo.UID, null);
					goNext();
				}
			}
		}
	}
	
	/**
	 * Sets the global add_mycamera flag and returns 1114 with db_id. After a server registration
	 * db_id keeps its initial 0, because only the local branches assign it.
	 */
	public void goNext(){
		Toast.makeText(this, this.getText(R.string.ChengGongTianJiaSheBei).toString(), 0).show(); 
		UbiaApplication.add_mycamera = true;
		Intent intent = new Intent();
		intent.putExtra("db_id", db_id);
		setResult(1114, intent);
		finish();
	}
	
	/**
	 * Created lazily in loginOk. The popup buttons update its text when it exists.
	 */
	private MyNewProgressBar mprogress;
	private int connectTimes = 0;
	
	/**
	 * strDID must have at least three characters or substring throws, and a null strDID throws
	 * too. The prefix check only logs. The same manager that opens the session also gets this
	 * activity as its system-parameter callback. Besides the UI thread, it is called from worker
	 * threads in the popup and in PPPPMsgHandler.
	 */
	public void StartPPPP(String nickName, String strDID, String user, String pwd) {
		String did = strDID.substring(0, 3);
		if(did.equalsIgnoreCase("XTS") 
				|| did.equalsIgnoreCase("XIP") 
				|| did.equalsIgnoreCase("UID") 
				|| did.equalsIgnoreCase("SID") 
				|| did.equalsIgnoreCase("AID")
				|| did.equalsIgnoreCase("MGW")
				|| did.equalsIgnoreCase("XDB")
				|| did.equalsIgnoreCase("PCS")){
            LogHelper.d("server","server-\u01bd\u0328LNK");
			
		}
        LogHelper.d("test","server:"+did);
		if(addType == 1){
			channelManagement.StartPPPP(nickName, strDID, user, pwd, "AVTDHXIDAULKEHHYPLHUPFSWEEARTAPKPNSTPDPGAOLNHXEISQSXLPPAASEHLQLXARLUSULKLVPEHUSTHWHZEEIAPDIHPHIEAOIFEMSQLNENLRPALOEGEJERIBHYLKEIEPHUHXEKEEEHEOEL-$$");
			channelManagement.setCallBack_GSetSystemParmCallbackResult(this);
		}else{
			channelIpcManagement.StartPPPP(nickName, strDID, user, pwd, "AVTDHXIDAULKEHHYPLHUPFSWEEARTAPKPNSTPDPGAOLNHXEISQSXLPPAASEHLQLXARLUSULKLVPEHUSTHWHZEEIAPDIHPHIEAOIFEMSQLNENLRPALOEGEJERIBHYLKEIEPHUHXEKEEEHEOEL-$$");
			channelIpcManagement.setCallBack_GSetSystemParmCallbackResult(this);
		}
	}
	/**
	 * Counts automatic reconnects after failure statuses; it is never reset, so the limit covers
	 * the whole screen.
	 */
	private int mTryCount = 0;
	/**
	 * Gets the status events reposted by callBackMessageNotify and handles them on the UI thread.
	 * Only msg.what 0 is handled, with the status value read from STR_MSG_PARAM.
	 */
	Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			int id = msg.getData().getInt(STR_MSG_PARAM);
			int MsgType = msg.what;
			Log.i("hu","did=="+ device_uid+"  msgType="+MsgType+"   msgParam ="+id);
				switch (MsgType) {
				case 0:
					// Status 2 cancels the watchdog and asks the device to change its password
					// from device_pwd to loginPwd. The result arrives in
					// CallBack_SetNewPasswordParamCallback.
					if(id == 2){
						mHandler.removeMessages(3333);
						if(addType == 1){
							channelManagement.SetNewPasswordForNvr(device_uid,device_pwd, loginPwd);
						}else{
							channelIpcManagement.SetNewPasswordParam(device_uid,device_pwd, loginPwd);
						}
					}
					// Statuses 3, 5, 6, 7 and 8 stop both sessions on a worker thread and restart
					// them while retries remain.
					if(id == 5 || id == 3 || id == 6 || id == 7 || id == 8){
						// Post-increment: mTryCount values 0 to 4 give five restarts. On the sixth
						// such status it reads 5, so retry is false and the screen gives up.
						final boolean retry = mTryCount++ < 5;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								channelManagement.StopPPPP(device_uid);
					            channelIpcManagement.StopPPPP(device_uid);
								if (retry){
									AddDeivceLoginCameraActivity.this.StartPPPP("admin", device_uid, "admin", device_pwd);
								}
							}
						}).start();
	                	
	                	if (retry){
	                		Log.i("hu",mTryCount+"=====mTryCount");
	                	}else{
	                		// Giving up closes the progress dialog, watchdog and popup, shows a
	                		// connection-failure message and returns 1114 with no db_id.
	                		runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(mprogress != null){
										mprogress.dismiss();
									}
									mHandler.removeMessages(3333);
									if(noReciveSoundPopWindow != null)	noReciveSoundPopWindow.dismiss();
				                	getHelper().showMessage(R.string.LianJieShiBaiWuFaXGMMQQRSBSFZX);
				                	Intent intent = new Intent();
				                	setResult(1114, intent);
									finish();
								}
							});
	                	}
					}
					
					// Status 8 also restarts through the block above; status 9 only stops the
					// sessions, with no restart.
					if(id == 8){
						showToast(R.string.MiMaXiuGaiShiBaiTJSBQFWSBHZXTJ);
					}else if(id == 9){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								channelManagement.StopPPPP(device_uid);
					            channelIpcManagement.StopPPPP(device_uid);
							}
						}).start();
					}
					// Status 10 logs in again with the current device password on the manager
					// matching addType.
					if (id == 10) {
						if(addType == 1)
							channelManagement.Logindevice(device_uid, "admin", device_pwd);
						else
							channelIpcManagement.Logindevice(device_uid, "admin", device_pwd);
					}
					break;
				}
				
		}
	};
	/**
	 * A result code of 0 counts as success and any other value as failure. Posting to mHandler
	 * moves the handling onto the UI thread, whatever thread the manager calls from.
	 */
	public void CallBack_SetNewPasswordParamCallback(String did, int resultCode,int param1) {
		if(resultCode == 0){
			mHandler.sendEmptyMessage(1111);
		}else{
			mHandler.sendEmptyMessage(1112);
		}
	}

	/**
	 * Left empty; this screen reacts only to status events and the password-change result.
	 */
	@Override
	public void playStartError(int initPPPPStatus) {
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] report_Info,
			int msgType, int i3, int i4, int i5, int i6, int i7, int i8) {
	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int rowCount,
			int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
	}

	@Override
	public void callBackRecordFileSearchResult(String did, byte[] sFileName,
			int size, long longObj, int resultID, int fileType, int i6, int i7) {	
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int quality, int flip, int mode, int framerate, int brightness,
			int i6) {	
	}

	@Override
	public void callBackCameraParamInfo(String did, String strSsid,
			String strPwd, int i3, int i4, int i5, int i6, int i7, int i8,
			int i9, int i10, int i11, int i12, int i13, int i14) {	
	}

	@Override
	public void callBack_PlayBackControlResult(String did, int controlID, int controlResult) {
		
	}

	@Override
	public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int length,
			int width, int height, int timestamp) {
	}


	@Override
	public void callBackMessageNotify(String did, int msgType, int msgParam) {
        LogHelper.i("MainCameraFragment", "MainCameraFragment>>>>>>>>>>>>>callBackMessageNotify" + "   did =" + did + "   type:" + msgType + " param:" + msgParam);
        // Events for other devices, and events with a null id, are dropped. The match ignores
        // case, so "abc123" matches "ABC123".
        if (did != null && did.equalsIgnoreCase(device_uid)) {
            Bundle data = new Bundle();
            // Reposting hands the work to PPPPMsgHandler on the UI thread, so it may update views
            // and start dialogs.
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msgType;
            data.putInt(STR_MSG_PARAM, msgParam);
            data.putString(STR_DID, did);
            msg.setData(data);
            PPPPMsgHandler.sendMessage(msg);
        }
    }

	@Override
	public void callBackAudioData(byte[] pcm, int size, int type, long timestamp) {
	}

	@Override
	public void callBackH264Data(String did,byte[] h264Frame, int size, int type, int timestamp, int flag,int nWidth, AVFrame avFrame) {
	}

	/**
	 * Ignored; the password outcome is reported through CallBack_SetNewPasswordParamCallback
	 * instead.
	 */
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		
	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType, int result) {
		
	}

	@Override
	public void callBackCameraAdvanceInfo(String did, String channel, String ipaddr,int dhcp, int ddns_status, int p2p_status, int AlarmParam, int led_mode,int pir, int md, int analog_bright, int md_sen, int pir_sen, int md_alarm,int temp, int humi, int disable_motion, int swhelf, int action_level, int ptz_center_onstart, int cds, int cruise_on, int auto_patrol_interval,int auto_patrol_action, int disable_preset, int preset_times, int GPIO, int close_buzzer, int extra, byte[] cruisemap, String ddnsUser,String ddnsPwd, String mailbox_server, String mailbox_user, String mailbox_pwd, int mail_port) {
		
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String sSupportStreamNumber,
			String sSupportIOAlarmNumber, int iSupportAudoRecord,
			int iSupportCloneStream, int iWifiDefine, int iSupportZoom,
			int iOSD, int iLowDB, int iSupportUpnp, int iSupportDDNS,
			int iSyslogError, int iSupportWeb, int iSupportFTP, int iSupportIR,
			int iSupportAudioIn, int iSupportAudioOut,
			int iSupportExternalAlarm, int iSupportLocalAlarm, int param11,
			int iSupportEmail, int iSupportPTZPreset, int iSupportPTZPatrol,
			int iSupportSMTP, int iSupportSDCard, int iSupportSocket,
			int iSupportFocus, int param20, int iSupportWifiQuality, int extra) {
		
	}

	@Override
	public void callBackGetWIFIList(String did, byte[] sIdentify, int length) {
	}

	@Override
	public void Callback_GetPresetList(String did, int channel, boolean success_flag) {

	}

	@Override
	public void callback_presetAddSuccess(boolean success_flag) {

	}

	@Override
	public void callback_presetDelOneSuccess(boolean success_flag) {

	}

	@Override
	public void callback_presetReSuccess(boolean success_flag) {

	}
	@Override
	public void callback_GetPresetGuradsInfo(String did, String sN, int index, int id, int duration) {

	}

	@Override
	public void callBack433Data(String did, byte[] senID, int senType,
			int notifyType, int para1, int para2, int gwEvnt, int gwAlarm,
			int gwState) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType updateType) {

	}


	@Override
	public void CallBackGetWIFIList(String did, byte[] sIdentify, int length) {

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] time, int channel) {

	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String channel, String ipaddr, int dhcp,
			int ddns_status, int p2p_status, int AlarmParam, int led_mode,
			int pir, int md, int analog_bright, int md_sen, int pir_sen,
			int md_alarm, int temp, int humi, int disable_motion,
			int swhelf, int action_level, int ptz_center_onstart, int cds,
			int cruise_on, int auto_patrol_interval, int auto_patrol_action,
			int disable_preset, int preset_times, int GPIO, int close_buzzer,
			int extra, byte[] cruisemap, String ddnsUser, String ddnsPwd,
			String mailbox_server, String mailbox_user, String mailbox_pwd,
			int mail_port) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int resultCode, int param1) {

	}
	
	@Override
	public void CallBack_SetIRLedParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int resultCode, int param1) {

	}


	@Override
	public void CallBack_SetWifiParamCallback(String did, int nSetType, int nResult) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int resultCode, int param1) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean success_flag) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean success_flag) {

	}

	@Override
	public void getWifiState(String did, int id, int state) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String Model,
			String Manufacturer, String Version, String AlarmIn, String AlarmOut,
			String Channels, byte[] cpDeviceName) {

	}

	@Override
	public void callBackIpcAllConfiguration(boolean flag) {

	}

	/**
	 * Like the other empty overrides, this exists only to satisfy the callback interfaces and has
	 * no effect on adding the device.
	 */
	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo disk) {

	}
}
