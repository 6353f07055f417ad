/*
 * Lets the user pick a Wi-Fi network reported by a camera and enter its password, then hands both
 * to FastConfigureKeeperCameraActivity. onCreate reads the intent extras and, when an IP string is
 * given, starts a helper that gets mHandler; GET_WIFI_SUCCESS messages carry the camera's raw
 * reply, which getWifiData parses into mWifiNameList and the adapter. nextStep takes the selected
 * entry, stores or clears the password saved under its SSID, and either asks for confirmation on
 * an empty password or calls goNext. A connectivity receiver, live between onResume and onPause,
 * shows a prompt whenever the phone is not connected to WifiSettingsHolder.apSsid. Result 1114,
 * from that prompt or from the child activity, closes this screen with the same result.
 */
package com.sylato.yilianap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.KeeperApWifiInfo;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.KeerperAPWiFiHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.KeerperApWifiAdapter;
import com.sylato.widget.ScrollViewOfListView;
import com.wise.brasalix.R;
import com.velbevo.FastConfigureKeeperCameraActivity;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.data.WifiSettingsHolder;

/**
 * APSS模式，wifi配置界面
 */
public class VelbeVoSelectWifiActivity extends BaseActivity implements OnClickListener {
	/**
	 * The only message code mHandler acts on; the message's obj must be the raw byte[] reply.
	 */
	private static final int GET_WIFI_SUCCESS = 1111;
	private View view_line;
	private ImageView back, ap_offconnectted;
	private TextView title, change_wifi_tv, camera_reset_next;
	private RelativeLayout title_rel,list_ll, change_wifi_ll;
	private ImageView save_wifi_pwd_img;
	private LinearLayout save_wifi_pwd_ll;
	private ScrollViewOfListView device_wifi_list;
	private KeerperApWifiAdapter mKeerperApWifiAdapter;
	private KeerperAPWiFiHelper mKeerperAPWiFiHelper;
	/**
	 * Cleared and refilled on each getWifiData call; nextStep scans it for the entry whose
	 * isSelect flag is set.
	 */
	private List<KeeperApWifiInfo> mWifiNameList = new ArrayList<KeeperApWifiInfo>();
	private EditTextDrawable wifi_pwd_edit;
	private EditText wifi_name_tv;
	private View title_line;
	private int ipAddress;
	private String ipstring, ssid;
	/**
	 * isShowWifiList drives the visibility of list_ll; isSavePwd decides whether nextStep stores
	 * the typed password or a blank under the network name.
	 */
	private boolean isShowWifiList = false, isSavePwd;
	/**
	 * Seeded from the SSID extra in onCreate and replaced in nextStep by a selected list entry;
	 * goNext reads its dwEncType, so it must be non-null when goNext runs.
	 */
	public KeeperApWifiInfo mCurSelectKeeperApWifiInfo;
	private int addType, enterType, SECURITY_MODE;
	private String scanResult;
    /**
     * showWifiStatusPromptDialog creates mSwitchWifiPopWindow once, and the receiver reuses it
     * afterwards; mPwdPopWindow is rebuilt on every call to showPwdEmptyDialog.
     */
    private PopupWindow mSwitchWifiPopWindow, mPwdPopWindow;
    private IntentFilter filter;
    private boolean isNetConnect;
    private PreferenceUtil mPreferenceUtil;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.velbevo_select_wifi_activity);
		// Missing int extras fall back to -1, and missing string extras are null.
		ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
		ipstring = getIntent().getStringExtra("STR_IP_STR");
		String ssidExtra = getIntent().getStringExtra("SSID_STR");
		// ssid is trimmed only when non-empty; otherwise it stays null and no seed entry is
		// created below.
		if(!StringUtils.isEmpty(ssidExtra)){
   		ssid = ssidExtra.trim();
   	}
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		SECURITY_MODE = getIntent().getIntExtra("SECURITY_MODE", -1);
		scanResult = getIntent().getStringExtra("SCANRESULT_STR");
		mPreferenceUtil = PreferenceUtil.getInstance();
		mPreferenceUtil.init(this);
		
		// The helper needs the camera IP. The IP and handler are set before startWork so that
		// replies can reach mHandler. Without an IP nothing is fetched and only a toast is shown.
		if (ipstring != null) {
			
			mKeerperAPWiFiHelper = new KeerperAPWiFiHelper();
			mKeerperAPWiFiHelper.ipString = ipstring;
			mKeerperAPWiFiHelper.setmHandler(mHandler);
			mKeerperAPWiFiHelper.startWork();
		} else
			ToastUtils.show(VelbeVoSelectWifiActivity.this, getString(R.string.QingZhongXinLianJieSheB), Toast.LENGTH_SHORT);
		
		// The seed entry lets the user go on without choosing from the list; it uses the security
		// mode from the intent, which is -1 when that extra is absent.
		if(!StringUtils.isEmpty(ssid)){
   			mCurSelectKeeperApWifiInfo = new KeeperApWifiInfo();
   			mCurSelectKeeperApWifiInfo.mWifiName = ssid;
   			mCurSelectKeeperApWifiInfo.dwEncType = SECURITY_MODE;
   		}
		// initView uses ssid to prefill the name field and to look up a saved password, so it runs
		// after the extras are read.
		initView();
	}

	/**
	 * 解析摄像机返回的wifi列表数据
	 */
	public void getWifiData(byte[] buf) {
		// Clearing first means a failed status leaves the list empty rather than stale.
		mWifiNameList.clear();
		int status, wifinum;
		// Reply layout as read here: a little-endian short at offset 2 is the status and one at
		// offset 16 is the count. Entries start at offset 20 and are 36 bytes each: encryption
		// type short at 0, signal short at 2, then a 32-byte SSID at 4.
		status = Packet.byteArrayToShort_Little(buf, 2);
		if (status <= 0) {
			// The toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					ToastUtils.show(VelbeVoSelectWifiActivity.this, R.string.SheXiangJiWuFaSouSDWiFiQZS, Toast.LENGTH_SHORT);
				}
			});
		} else if (buf.length > 16) {
			wifinum = Packet.byteArrayToShort_Little(buf, 16);
			byte[] wifi_info = new byte[36];
			byte[] ssid_buf = new byte[32];
			// Caps the count to entries that fully fit. For example, a 200-byte reply gives
			// (200-20)/36 = 5 entries even if the count field says 8, and the integer division
			// drops a partial trailing entry.
			int maxWifiNum = (buf.length - 20) / 36;
			if (wifinum > maxWifiNum) {
				wifinum = maxWifiNum;
			}
			for (int i = 0; i < wifinum; i++) {
				System.arraycopy(buf, 20 + i * 36, wifi_info, 0, 36);// 获取每一项的数据
				// ssid_buf is reused, but each copy overwrites all 32 bytes, so no bytes carry
				// over from the previous SSID.
				System.arraycopy(wifi_info, 4, ssid_buf, 0, 32);
				KeeperApWifiInfo mKeeperApWifiInfo = new KeeperApWifiInfo();
				mKeeperApWifiInfo.mWifiName = StringUtils.getStringFromByte(ssid_buf);
				mKeeperApWifiInfo.dwEncType = Packet.byteArrayToShort_Little(wifi_info, 0);
				mKeeperApWifiInfo.dwSignlLevel = Packet.byteArrayToShort_Little(wifi_info, 2);
				mWifiNameList.add(mKeeperApWifiInfo);
				LogHelper.d("  mKeeperApWifiInfo.mWifiName :"+mKeeperApWifiInfo.mWifiName);
			}
			// Listening stops after the first parsed list, so later replies are not handled;
			// onDestroy stops it as well.
			if (mKeerperAPWiFiHelper != null)
				mKeerperAPWiFiHelper.stopListen();
			// The adapter receives the same list object that nextStep later scans for isSelect.
			mKeerperApWifiAdapter.setData(mWifiNameList);
		}
	}

	@SuppressLint("NewApi")
	public void initView() {
		title_rel = (RelativeLayout) findViewById(R.id.title_father);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ShuRuWIFIMM));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		wifi_name_tv = (EditText) findViewById(R.id.wifi_name_tv);
		change_wifi_ll = (RelativeLayout) findViewById(R.id.change_wifi_ll);
		change_wifi_ll.setOnClickListener(this);
		change_wifi_tv = (TextView) findViewById(R.id.change_wifi_tv);
		change_wifi_tv.setText(""+ getString(R.string.XuanZeWiFi));
		view_line = (View) findViewById(R.id.view_line);
		wifi_pwd_edit = (EditTextDrawable) findViewById(R.id.wifi_pwd_edit);
		list_ll = (RelativeLayout) findViewById(R.id.list_ll);
		device_wifi_list = (ScrollViewOfListView) findViewById(R.id.device_wifi_list);
		save_wifi_pwd_img = (ImageView) findViewById(R.id.save_wifi_pwd_img);
		camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
		camera_reset_next.setOnClickListener(this);
		mKeerperApWifiAdapter = new KeerperApWifiAdapter(VelbeVoSelectWifiActivity.this);
		device_wifi_list.setAdapter(mKeerperApWifiAdapter);
		mKeerperApWifiAdapter.isVelbeVoAP(true);
		// The saved password is keyed by the SSID from the intent; showSavePwd and nextStep use
		// the same name-keyed scheme.
		String wifiPwd = mPreferenceUtil.getString(ssid);
		save_wifi_pwd_ll = (LinearLayout) findViewById(R.id.save_wifi_pwd_ll);
		save_wifi_pwd_ll.setOnClickListener(this);
		// The name field is filled only when an SSID is known and useKannSky returns false;
		// otherwise it starts blank, which nextStep treats as no selection.
		if(!StringUtils.isEmpty(ssid) && !UIFuntionUtil.useKannSky()){			
   			wifi_name_tv.setText(ssid);
		}else{
			wifi_name_tv.setText("");
		}
		// A non-empty saved password prefills the field and switches the save toggle on; otherwise
		// both are reset.
		if (!StringUtils.isEmpty(wifiPwd)) {
			wifi_pwd_edit.setText(wifiPwd);
			isSavePwd = true;
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
		} else {
			isSavePwd = false;
			wifi_pwd_edit.setText("");
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
		}
		
		// Sizes the underline to the measured pixel width of the change-Wi-Fi label text.
		TextPaint titlePaint = change_wifi_tv.getPaint();
		int titleWidth = (int) Layout.getDesiredWidth(change_wifi_tv.getText().toString(), 0, change_wifi_tv.getText().length(), titlePaint);
		view_line.getLayoutParams().width = titleWidth;
		PasswordUnSeeUtil passwordUnSeeUtil = new PasswordUnSeeUtil(VelbeVoSelectWifiActivity.this, wifi_pwd_edit);
		passwordUnSeeUtil.pwdUnSee(R.drawable.add_icon_new_seen, R.drawable.add_icon_new_unseen);
		ap_offconnectted = (ImageView)findViewById(R.id.ap_offconnectted_iv);
		
		ap_offconnectted.setImageResource(AddDeviceDrawableHelper.getAp_connectted());
		// IME Done hides the keyboard and consumes the event; other actions return false so that
		// default handling still applies.
		wifi_pwd_edit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {					
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            if (imm.isActive()) {
		                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		            }
		            return true;
				}else{
					return false;
				}
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * getWifiData runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_WIFI_SUCCESS:
				byte[] buffer = (byte[]) msg.obj;
				getWifiData(buffer);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Applies the current selection to the form: it shows the selection's name, loads the password
	 * saved under it (the key is "" when nothing is selected), sets the toggle to match, then
	 * hides the list.
	 */
	public void showSavePwd() {
		String wifi_name="";
		if(mCurSelectKeeperApWifiInfo!=null){
			wifi_name=mCurSelectKeeperApWifiInfo.mWifiName;
		}
		String wifiPwd = mPreferenceUtil.getString(wifi_name);
		wifi_name_tv.setText(wifi_name);
		if (!StringUtils.isEmpty(wifiPwd)) {
			isSavePwd = true;
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
			wifi_pwd_edit.setText(wifiPwd);
		} else {
			isSavePwd = false;
			wifi_pwd_edit.setText("");
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
		}
		isShowWifiList = false;
		list_ll.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_reset_next://下一步
				nextStep();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.save_wifi_pwd_ll:
			// The toggle only flips the flag and icon; the password is written or cleared in
			// nextStep.
			isSavePwd = isSavePwd ? false : true;
			if (isSavePwd)
				save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
			else
				save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
			break;
		case R.id.change_wifi_ll:	// 选择wifi
			isShowWifiList = isShowWifiList ? false : true;
			if (isShowWifiList)
				list_ll.setVisibility(View.VISIBLE);
			else
				list_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_CHANGE is the same action as ConnectivityManager.CONNECTIVITY_ACTION. It is
        // a sticky broadcast, so registering delivers the current state at once and the check runs
        // on every resume.
        filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, filter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the prompt can only
        // appear while the screen is in the foreground.
        unregisterReceiver(mReceiver);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKeerperAPWiFiHelper != null)
            mKeerperAPWiFiHelper.stopListen();
        if(mSwitchWifiPopWindow != null)
        	mSwitchWifiPopWindow.dismiss();
    }
    
    /**
     * The prompt is shown when there is no active network, when the active network is not
     * connected, or when it is connected to an SSID other than apSsid.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {   
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // connectivity_change
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                WifiAdmin wifiAdmin = new WifiAdmin(VelbeVoSelectWifiActivity.this);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                String currentssid = wifiAdmin.getSSID();
                if(info != null) {
                    if(info.isConnected()) {
                        isNetConnect = true;
                        // Compares the string from wifiAdmin.getSSID() as returned against apSsid.
                        if(!currentssid.equals(WifiSettingsHolder.apSsid)) {
                            if(mSwitchWifiPopWindow != null) {
                                mSwitchWifiPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
                            }
                            else {
                            	showWifiStatusPromptDialog();
                            }
                        }
                    }
                    else {
                        if(mSwitchWifiPopWindow != null)
                            mSwitchWifiPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
                        else
                        	showWifiStatusPromptDialog();
                    }
                }
                else {
                    if(mSwitchWifiPopWindow != null)
                        mSwitchWifiPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
                    else
                    	showWifiStatusPromptDialog();
                }
            }
        }
    };
    
    
    /**
     * "Shi" proceeds with the given password, which nextStep passes as "", while "Fou" only
     * dismisses the popup.
     */
    public void showPwdEmptyDialog(final String ssidStr, final String pwd) {
		View view = getLayoutInflater().inflate(R.layout.dialog_ipc_replace, null);
		mPwdPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.replace_title).setVisibility(View.GONE);
		TextView tv = (TextView) view.findViewById(R.id.replace_tv);
		tv.setText(R.string.MiMaWeiKongShiFouXYB);
		TextView tv_ok = (TextView) view.findViewById(R.id.replace_ok);
		tv_ok.setText(R.string.Shi);
		TextView tv_cancel = (TextView) view.findViewById(R.id.replace_cancel);
		tv_cancel.setText(R.string.Fou);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext(ssidStr, pwd);
				mPwdPopWindow.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdPopWindow.dismiss();
			}
		});
		mPwdPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
	}
    
    /**
     * 下一步
     */
    public void nextStep(){
        // A selected list entry overrides the seed from the intent; with none selected, the
        // previous value is kept.
        for (KeeperApWifiInfo keeperApWifiInfo : mWifiNameList) {
            if (keeperApWifiInfo.isSelect) {
                mCurSelectKeeperApWifiInfo = keeperApWifiInfo;
                break;
            }
        }
        String wifi_name="";
        String wifi_pwd = wifi_pwd_edit.getText().toString().trim();
        if(mCurSelectKeeperApWifiInfo!=null){
        	wifi_name=mCurSelectKeeperApWifiInfo.mWifiName;
        }
        // The password is stored or blanked under the network name before validation, so this also
        // happens when the dialog or the toast follows.
        if (isSavePwd) {
        	mPreferenceUtil.putString(wifi_name, wifi_pwd);
		} else {
			mPreferenceUtil.putString(wifi_name, "");
		}
        
        // Continues only with a selection and a non-blank name field. The name sent on is the
        // selection's, not the field's text.
        if(mCurSelectKeeperApWifiInfo!=null&&(wifi_name_tv==null||!wifi_name_tv.getText().toString().trim().equals("")))
        {
        	// wifi_pwd was trimmed, so a password of only spaces counts as empty and triggers the
        	// confirmation.
        	if (wifi_pwd == null||wifi_pwd.length() == 0||wifi_pwd.isEmpty()) {
        		showPwdEmptyDialog(wifi_name, "");
        	}else {
        		goNext(wifi_name, wifi_pwd);
            }
        }else{
        	ToastUtils.show(VelbeVoSelectWifiActivity.this, R.string.QingXuanZeYaoLianJieDWiFi, Toast.LENGTH_SHORT);
        }
    }
    
    
    /**
     * Forwards the name, key, camera IP (both forms), current selection's encryption type,
     * addType, the fixed value 242 for the enter-way extra, and the processed scan result. Request
     * code 1113 is matched in onActivityResult.
     */
    public void goNext(String ssidStr, String keyStr){
    	  Intent intent = new Intent(VelbeVoSelectWifiActivity.this,FastConfigureKeeperCameraActivity.class);
          Bundle bundle = new Bundle();
          intent.putExtras(bundle);
          intent.putExtra("SSID_STR", ssidStr);
          intent.putExtra("SSID_KEY_STR2", keyStr);
          intent.putExtra("INT_IP_STR", ipAddress);
          intent.putExtra("STR_IP_STR", ipstring);
          intent.putExtra("SECURITY_MODE", mCurSelectKeeperApWifiInfo.dwEncType);
          intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
          intent.putExtra("ADDTYPE_CONFIG_STR", addType);
          
          intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
          
          startActivityForResult(intent, 1113);
    }
    
    
    public void showWifiStatusPromptDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_system_private, null);
        mSwitchWifiPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView private_set_tv = (TextView)view.findViewById(R.id.priavte_set_tv);
        TextView content_tv = (TextView)view.findViewById(R.id.content_tv);
        RelativeLayout control_rel = (RelativeLayout)view.findViewById(R.id.control_rel);
        TextView private_important_tv = (TextView)view.findViewById(R.id.private_important_tv);
        private_important_tv.setText(R.string.TiShi);
        content_tv.setText(R.string.DangQianShouJiWiFiYDKHZMYLJSRDQDJQDZXLJRD);
        private_set_tv.setVisibility(View.VISIBLE);
        private_set_tv.setText(R.string.QueDing);
        control_rel.setVisibility(View.GONE);
        // This listener is replaced on the next line by one on the same view, so only the later
        // one takes effect.
        private_set_tv.setOnClickListener(this);
        view.findViewById(R.id.priavte_set_tv).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mSwitchWifiPopWindow.dismiss();
                // Result 1114 is the same code that onActivityResult passes up from the child
                // activity.
                setResult(1114);
                finish();
            }
        });
        mSwitchWifiPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1114 for request 1113 closes this screen, forwarding the child's data when
        // present; any other result leaves the user here.
        if(resultCode == 1114 && requestCode == 1113)
        {
            if(data!=null)
            {
                setResult(1114,data);
            }
            else{
                setResult(1114);
            }
            finish();
        }
    }
}
