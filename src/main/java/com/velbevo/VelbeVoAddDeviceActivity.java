/*
 * Lets the user pick one of four ways to add a device: sound-wave Wi-Fi setup, AP setup, LAN
 * search, or typing the UID by hand. onCreate reads the caller's extras, and initView decides
 * which rows stay visible and clickable. onClick starts the matching screen with request code
 * 1113. onActivityResult passes a 1114 result and its data back to this screen's caller and then
 * closes, so a 1114 from any child unwinds this screen too.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.AddDeivceIpcLanSearchActivity;
import com.sylato.AddDeivceLanSearchActivity;
import com.sylato.AddDeivceMatch_UID_Activity;
import com.sylato.base.BaseActivity;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.UIFuntionUtil;
import com.sylato.yilianap.VelbeVoApResetActivity;
import com.sylato.yilianap.VelbeVoVoiceWaveActivity;
import com.wise.brasalix.R;

/**
 * 选择添加易联设备的方式
 */

public class VelbeVoAddDeviceActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView back;
	private TextView title;
	private RelativeLayout wifi_config_rel,hand_input_uid_rel,lan_search_rel;
	private RelativeLayout ap_config_rel;
	private int addType;//添加类型：IPC还是门铃
	private boolean hasAdd,isLowPowerDevice;
	/**
	 * Entry-way value from the caller; only the manual UID screen receives it unchanged.
	 */
	private int enterType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velbevo_add_device_activity);
		
		// A missing extra gives -1, which fails every addType == 1 test below, so the Wi-Fi and AP
		// rows stay active and LAN search opens the IPC search screen.
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR",-1);
		hasAdd = getIntent().getBooleanExtra("hasAdd", false);
		isLowPowerDevice = getIntent().getBooleanExtra("isLowPowerDevice", false);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		initView();
	}
	
	public void initView(){
		back = (ImageView) findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.TianJiaSheBei));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		
		wifi_config_rel = (RelativeLayout) findViewById(R.id.wifi_config_rel);
		ap_config_rel = (RelativeLayout) findViewById(R.id.ap_config_rel);
		lan_search_rel = (RelativeLayout) findViewById(R.id.lan_search_rel);
		hand_input_uid_rel = (RelativeLayout) findViewById(R.id.hand_input_uid_rel);
		
		// With addType 1 and this flag set, the Wi-Fi and AP rows and their labels are hidden and
		// get no listeners, so only LAN search and manual UID entry can be reached.
		if(addType == 1 && UIFuntionUtil.eyedotNVR()){
			wifi_config_rel.setVisibility(View.GONE);
			ap_config_rel.setVisibility(View.GONE);
			findViewById(R.id.ap_tv).setVisibility(View.GONE);
			findViewById(R.id.device_uid_div).setVisibility(View.GONE);
			findViewById(R.id.device_name_div).setVisibility(View.GONE);
			findViewById(R.id.device_indicate).setVisibility(View.GONE);
		}else{
			wifi_config_rel.setOnClickListener(this);
			ap_config_rel.setOnClickListener(this);
		}
		
		lan_search_rel.setOnClickListener(this);
		hand_input_uid_rel.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the shared static scan result every time this screen comes back to the
		// foreground, so a value left by an earlier scan does not reach the next add flow.
		AddDeviceDrawableHelper.scanResult = "";
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.wifi_config_rel:
				Intent voice_wave_intent = new Intent(VelbeVoAddDeviceActivity.this, VelbeVoVoiceWaveActivity.class);
				// The sound-wave path always sends hasAdd as true, whatever value this screen
				// received.
				voice_wave_intent.putExtra("hasAdd", true);
				voice_wave_intent.putExtra("ADDTYPE_CONFIG_STR", addType);
				voice_wave_intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 240);
				startActivityForResult(voice_wave_intent,1113);
				break;
			case R.id.ap_config_rel:
				Intent intentAp = new Intent(VelbeVoAddDeviceActivity.this, VelbeVoApResetActivity.class);
				intentAp.putExtra("ADDTYPE_CONFIG_STR", addType);
				intentAp.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
				startActivityForResult(intentAp,1113);
				break;
			case R.id.lan_search_rel:
				// For type 1 the door bell LAN search gets the literal 1; any other type opens the
				// IPC search with the fixed value 65280 in place of addType.
				if(addType == 1){
					Intent addDoorBellIntent = new Intent(VelbeVoAddDeviceActivity.this, AddDeivceLanSearchActivity.class);
					addDoorBellIntent.putExtra("ADDTYPE_CONFIG_STR", 1);
					startActivityForResult(addDoorBellIntent,1113);
				}else{
					Intent intentLan = new Intent(VelbeVoAddDeviceActivity.this, AddDeivceIpcLanSearchActivity.class);
					intentLan.putExtra("ADDTYPE_CONFIG_STR", 65280);
					startActivityForResult(intentLan,1113);
				}
				break;
			case R.id.hand_input_uid_rel:
				// Only this path forwards enterType and hasAdd exactly as this screen received
				// them.
				Intent intentHand = new Intent(VelbeVoAddDeviceActivity.this, AddDeivceMatch_UID_Activity.class);
				intentHand.putExtra("ADDTYPE_CONFIG_STR", addType);
				intentHand.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
				intentHand.putExtra("hasAdd", hasAdd);
				startActivityForResult(intentHand,1113);
				break;
			default :
				break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 1114 result for request 1113 is forwarded and closes this screen; any other
		// result leaves it open, and super runs in every case.
		if(requestCode == 1113){
			if(resultCode == 1114){
				setResult(resultCode, data);
				finish();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
