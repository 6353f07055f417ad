/*
 * Shown for a scanned device that is offline, with two ways forward: configure its network, or add
 * it directly without configuration. onCreate reads the scanned UID and the caller's extras, then
 * initView builds the screen and calls getDeviceType. getDeviceType reads a type letter from the
 * UID into uidEndChar. When the user taps next, startConfig reads that letter and opens the AP
 * setup screen for "A" and the sound-wave screen for anything else. Every child is started with
 * request 1113, and a 1114 result is passed back to the caller and closes this screen.
 */
package com.velbevo;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.yilianap.VelbeVoApResetActivity;
import com.sylato.yilianap.VelbeVoVoiceWaveActivity;
import com.wise.brasalix.R;

// A:AP配置,B:一键配置
public class VelbevoDeviceAddWithOfflineActivity extends BaseActivity implements View.OnClickListener{
	private final static String Voice_Wave = "B";
	/**
	 * startConfig compares this value against uidEndChar to choose the AP path.
	 */
	private final static String AP 		  = "A";
	

	private ImageView back,tip_bg_iv3;
	private TextView title,tv22,device_offline_tv;
	private int addType, enterType;
	private String scanResult;
	private TextView direct_tv;
	private View title_line;
	private RelativeLayout title_rel;
	private RelativeLayout ll_layout_anim3;
	private RelativeLayout direct_ll;
	private boolean hasAdd;
	
	private boolean isLowPowerDevice = false;
	private String deviceType = "";
	/**
	 * Starts empty, and an empty value is not "A", so if scanResult is null startConfig takes the
	 * sound-wave path.
	 */
	private String uidEndChar = "";
	private View empty_view;
	private ImageView mIvFrame;
    private AnimationDrawable mIvFrameAnim;
    private TextView camera_reset_next;
    private static final String DOOR_BELL  = "R001";

    //直接添加的离线提示文字的下划线
    private View view_line;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velbevo_add_device_offline);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR",-1);
		// May be null when the caller sends no scan; getDeviceType checks for that, and the other
		// uses pass it to StringUtils.dealUIDData as it is.
		scanResult = getIntent().getStringExtra("SCANRESULT_STR");
		hasAdd = getIntent().getBooleanExtra("hasAdd", false);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		initView();
	}
	
	public void initView(){
		title_rel = (RelativeLayout) findViewById(R.id.title_father);
		if (!UIFuntionUtil.isKeeperplus()) {
			title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
		}
		title_line = findViewById(R.id.title_line);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		
		title.setText(getResources().getString(R.string.TianJiaSheBei));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
		camera_reset_next.setOnClickListener(this);
		device_offline_tv = (TextView) findViewById(R.id.device_offline_tv);
		device_offline_tv.setVisibility(View.VISIBLE);
		direct_tv = (TextView) findViewById(R.id.direct_tv);
		direct_tv.setText(R.string.BuXuYaoPeiZhiZhiJTJSB);
		
		view_line = findViewById(R.id.view_line);
		// Measures the unwrapped width of the direct-add text with that view's own paint and gives
		// the underline the same width. The cast drops the fraction, so 183.6 px becomes 183. This
		// runs from onCreate, before the first layout, so the new width is used when the view is
		// first measured.
		TextPaint tp = direct_tv.getPaint(); 
		int lineWidth = (int) Layout.getDesiredWidth(direct_tv.getText().toString(), 0, direct_tv.getText().length(), tp);
		view_line.getLayoutParams().width = lineWidth;
		
		ll_layout_anim3 = (RelativeLayout) findViewById(R.id.ll_layout_anim3);
		direct_ll = (RelativeLayout) findViewById(R.id.direct_ll);
		direct_ll.setVisibility(View.VISIBLE);
		direct_ll.setOnClickListener(this);

		tip_bg_iv3 = (ImageView)findViewById(R.id.tip_bg_iv3);
		tip_bg_iv3.setImageResource(AddDeviceDrawableHelper.getDeviceAddWithOfflineDrawable());
		getDeviceType();
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.camera_reset_next:
			startConfig();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.direct_ll:
			Intent intentD;
			// Direct add skips network setup; a flag picks one of two info screens, and both get
			// the same cleaned UID, type, entry way and hasAdd.
			if(!UIFuntionUtil.showKaanskySetUpDev()){
				intentD = new Intent(this, ConfigAddDeviceInfoActivity.class);
			}else {
				intentD = new Intent(this, ConfigAddVelbevoDeviceInfoActivity.class);
			}			
			intentD.putExtra("SCANRESULT_STR",StringUtils.dealUIDData(scanResult));
			intentD.putExtra("ADDTYPE_CONFIG_STR",addType);
			intentD.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			intentD.putExtra("hasAdd", hasAdd);
			startActivityForResult(intentD, 1113);
			break;
		}
	}

	private String getStringUID(String qrCodeStr) {
		String[] split = qrCodeStr.split(":");
		if(split != null){
			if(split.length > 1){
				return split[0];
			} else {
				return scanResult;
			}
		} else {
			return scanResult;
		}
	}
	
	/**
	 * The character at index 20, the 21st, is used as the type letter. A UID of 22 or more
	 * characters whose index-20 character is "A" gives "A" and leads to AP setup. A UID of 20
	 * characters or fewer gives "S", and so does a 21-character UID ending in "S"; both lead to
	 * sound-wave setup.
	 */
	private void getDeviceType() {
		if(scanResult != null){
			if (scanResult.length() == 20) {
				uidEndChar = "S";
			} else if (scanResult.length() >= 21) {
				uidEndChar = scanResult.substring(20, 21);
			} else {
				uidEndChar = "S";
			}
			tip_bg_iv3.setImageResource(AddDeviceDrawableHelper.getDeviceAddWithOfflineDrawable());
		}
	}

	public void startConfig() {
		// The AP screen gets no hasAdd extra; every value other than "A", including "S" and the
		// empty default, falls through to sound-wave setup.
		if(uidEndChar.equals(AP)){
			Intent apIntent = new Intent(this, VelbeVoApResetActivity.class);
			apIntent.putExtra("isLowPowerDevice", isLowPowerDevice);
			apIntent.putExtra("ADDTYPE_CONFIG_STR", addType);
			apIntent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			apIntent.putExtra("SCANRESULT_STR",	StringUtils.dealUIDData(scanResult));
			startActivityForResult(apIntent,1113);
		}else {
			Intent intent = new Intent(this,VelbeVoVoiceWaveActivity.class);
			// Like the device picker screen, the sound-wave path always sends hasAdd as true.
			intent.putExtra("hasAdd", true);
			intent.putExtra("ADDTYPE_CONFIG_STR", addType);
			intent.putExtra("isLowPowerDevice", isLowPowerDevice);
			intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			intent.putExtra("SCANRESULT_STR",StringUtils.dealUIDData(scanResult));
			startActivityForResult(intent, 1113);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike the picker screen, super runs first here; then a 1114 result for request 1113 is
		// passed back and this screen closes.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1113){
			if(resultCode == 1114){
				setResult(resultCode, data);
				finish();
			}
		}
	}
}
